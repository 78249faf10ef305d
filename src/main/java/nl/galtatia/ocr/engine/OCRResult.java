/*
 * Holds one OCR pass over a machine-readable zone: equal-width text lines, optional per-character
 * scores, per-character boxes and two bitmaps. The constructor checks that lines and scores form a
 * rectangular grid, then computes the average score and the high-score flag once. getCrop treats
 * the character list as that grid in row-major order and turns a block of cells into a pixel
 * rectangle of the binary bitmap. The bitmap getters hand out copies.
 */
package nl.galtatia.ocr.engine;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

@Deprecated
@Keep
public final class OCRResult implements MachineReadableZone, Serializable {
   /**
    * Same value as the threshold literal in isScoreHigh(float[][]).
    */
   public static final float DEFAULT_MIN_HIGH_SCORE = 0.75f;

   private final String[] lines;
   private final float[][] scores;
   private final List<PositionedCharacter> positionedCharacters;
   /**
    * Transient, so a deserialized instance has null bitmaps and the bitmap getters return null.
    */
   private final transient Bitmap binaryBitmap;
   private final transient Bitmap vizImage;
   private final float averageScore;
   private final boolean isScoreHigh;

   public OCRResult(String[] lines, float[][] scores, List<PositionedCharacter> scoredBoxes, Bitmap binaryBitmap, Bitmap vizImage) {
      // A null lines array fails here with a NullPointerException before any check.
      if(lines.length == 0) {
         throw new IllegalArgumentException("lines and scores may not be empty!");
      } else if(scores != null && lines.length != scores.length) {
         throw new IllegalArgumentException("lines and scores may not have different lengths!");
      } else {
         // Width comes from the first line, so every line and score row must match it; for
         // example, two 44-character lines need two score rows of 44 values each.
         int lineWidth = lines[0].length();
         for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() != lineWidth ||
                (scores != null && scores[i].length != lineWidth)) {
               throw new IllegalArgumentException("All strings in lines and arrays in scores must have the same length!");
            }
         }
      }


      this.lines = lines;
      this.scores = scores;
      // Without scores the result counts as fully confident: the flag is true and the average is
      // 1.0.
      if (scores != null) {
         this.isScoreHigh = this.isScoreHigh(scores);
         this.averageScore = this.getAverageScore(scores);
      } else {
         this.isScoreHigh = true;
         this.averageScore = 1.0f;
      }

      // getCrop reads this list as lineWidth entries per row, so its order must follow the lines.
      this.positionedCharacters = scoredBoxes;
      this.binaryBitmap = binaryBitmap;
      this.vizImage = vizImage;
   }

   public float getAverageScore() {
      return this.averageScore;
   }

   public Bitmap getBinaryBitmap() {
      // Returns a new mutable copy, so callers can draw on it without changing the stored bitmap.
      return this.binaryBitmap != null ? this.binaryBitmap.copy(this.binaryBitmap.getConfig(), true) : null;
   }

   @Override
   public Bitmap getCrop(int x, int y, int dx, int dy) {
      Bitmap binaryBitmap = this.binaryBitmap;
      if (binaryBitmap == null || this.positionedCharacters == null) return null;
      int lineWidth = this.lines[0].length();
      // One past the last index the loops read; for lineWidth 44, x=0, y=1, dx=10, dy=1 it is
      // (1+1-1)*44+0+10 = 54, and the last read is 1*44+9 = 53, so a list of size 54 passes.
      int maxIndex = (y + dy - 1) * lineWidth + x + dx;

      if (positionedCharacters.isEmpty()) {
         throw new IllegalArgumentException("Empty character list");
      } else if (maxIndex > positionedCharacters.size()) {
         throw new IllegalArgumentException("Out of bounds of the bitmap");
      }

      // Origin of the bitmap: the top-left corner over all characters
      int minX = Integer.MAX_VALUE;
      int minY = Integer.MAX_VALUE;
      for(PositionedCharacter bc : positionedCharacters) {
         if(bc == null) { continue; }
         minX = Math.min(minX, bc.getX0());
         minY = Math.min(minY, bc.getY0());
      }

      if (minX == Integer.MAX_VALUE) {
         throw new IllegalStateException("Positioned character list only contains null objects");
      }

      int rectminX = Integer.MAX_VALUE;
      int rectminY = Integer.MAX_VALUE;
      int rectmaxX = 0;
      int rectmaxY = 0;

      // Builds the union of the boxes of the non-null characters in the window.
      for(int ny = y; ny < y + dy; ++ny) {
         for(int nx = x; nx < x + dx; ++nx) {
            PositionedCharacter bc = positionedCharacters.get(ny * lineWidth + nx);
            if(bc == null) continue;

            rectminX = Math.min(rectminX, bc.getX0());
            rectminY = Math.min(rectminY, bc.getY0());
            rectmaxX = Math.max(rectmaxX, bc.getX1());
            rectmaxY = Math.max(rectmaxY, bc.getY1());
         }
      }

      // A window holding only null cells yields a 1x1 empty bitmap instead of a crop.
      if (rectminX == Integer.MAX_VALUE) {
         return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
      }
      // Android's createBitmap rejects a zero-width or zero-height rectangle or one that extends
      // past the source bitmap.
      return Bitmap.createBitmap(binaryBitmap, rectminX - minX, rectminY - minY, rectmaxX - rectminX, rectmaxY - rectminY);
   }

   @Override
   public Bitmap getVIZImage() {
      return this.vizImage != null ? this.vizImage.copy(this.vizImage.getConfig(), true) : null;
   }

   /** @deprecated Use {@link #getAverageScore()} instead */
   @Deprecated
   public boolean isScoreHigh() {
      // True only when the constructor saw no score below 0.75, or got no scores.
      return this.isScoreHigh;
   }

   @Override
   public String toString() {
      StringBuilder output = new StringBuilder();

      for(int i = 0; i < this.lines.length; ++i) {
         if(i > 0) {
            output.append("\n");
         }

         output.append(this.lines[i]);
      }

      return output.toString();
   }

   @Deprecated
   private float getAverageScore(float[][] scores) {
      float sum = 0.0F;
      int numValues = 0;

      for (float[] score : scores) {
         for (float v : score) {
            sum += v;
            ++numValues;
         }
      }

      // If every line is empty, numValues stays 0 and the float division gives NaN.
      return sum / numValues;
   }

   @Deprecated
   private boolean isScoreHigh(float[][] scores) {
      for (float[] score : scores) {
         for (float v : score) {
            if (v < 0.75F) {
               return false;
            }
         }
      }

      return true;
   }

   @Override
   public int getLineCount() {
      return this.lines.length;
   }

   @Override
   public int getLineWidth() {
      // Reading only the first line is enough because the constructor enforces equal widths.
      return this.lines[0].length();
   }

   @Override
   public String[] getLines() {
      // Returns the stored array itself, not a copy.
      return this.lines;
   }

   public List<PositionedCharacter> getPositionedCharacters() {
      return this.positionedCharacters;
   }

   @Override
   public Bitmap getMRZBitmap() {
      return this.getBinaryBitmap();
   }

   /** @deprecated Use {@link #getAverageScore()} instead */
   @Override
   @Deprecated
   public float[][] getScores() {
      // Null when the result was built without scores.
      return this.scores;
   }
}
