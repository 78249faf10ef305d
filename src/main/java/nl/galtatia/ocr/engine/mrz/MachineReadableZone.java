package nl.galtatia.ocr.engine.mrz;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

/**
 * The text lines of a machine readable zone, all of equal width, with the images they were read
 * from where there are any.
 */
@Keep
public interface MachineReadableZone {
   String[] getLines();

   int getLineCount();

   int getLineWidth();

   /** Image of the characters x..x+width-1 on lines y..y+height-1, or null without an image. */
   Bitmap getCrop(int x, int y, int width, int height);

   Bitmap getMRZBitmap();

   Bitmap getVIZImage();

   /** Per-character scores, one row per line; null when the zone carries none. */
   @Deprecated
   default float[][] getScores() {
      // Without scores MRZData keeps none, so its score comparisons never prefer other data and
      // isScoreHigh always holds.
      return null;
   }
}
