package nl.galtatia.ocr.engine.mrz;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import java.util.Arrays;

import nl.galtatia.ocr.engine.OCRResult;

/**
 * The fields of a machine readable zone. The text is copied from the zone so that assumptions and
 * merges can change characters; images still come from the zone. Subclasses name the fields.
 */
@Keep
public class MRZData {
   /**
    * Weights repeat by position: character i gets WEIGHTS[i % 3], so the fourth character is
    * weighted 7 again.
    */
   private static final int[] WEIGHTS = {7, 3, 1};

   private MachineReadableZone machineReadableZone;
   private final char[][] lines;
   private final float[][] scores;

   public MRZData(MachineReadableZone machineReadableZone) {
      this(machineReadableZone, false);
   }

   /** With assumptions the subclass coerces the fields its layout knows to be numeric. */
   public MRZData(MachineReadableZone machineReadableZone, boolean assumptions) {
      this.machineReadableZone = machineReadableZone;
      // Lines are copied into char arrays so setField and the assumptions edit this data, never
      // the zone's strings.
      String[] zoneLines = machineReadableZone.getLines();
      this.lines = new char[zoneLines.length][];
      for (int i = 0; i < zoneLines.length; i++) {
         this.lines[i] = zoneLines[i].toCharArray();
      }
      float[][] zoneScores = machineReadableZone.getScores();
      // Score rows are cloned so setScores never writes into the zone's arrays; without zone
      // scores the field stays null.
      if (zoneScores != null) {
         this.scores = new float[zoneScores.length][];
         for (int i = 0; i < zoneScores.length; i++) {
            this.scores[i] = zoneScores[i].clone();
         }
      } else {
         this.scores = null;
      }
      if (assumptions) {
         // Runs after lines and scores are copied, since the assumptions rewrite them.
         doAssumptions();
      }
   }

   public MachineReadableZone getMachineReadableZone() {
      return machineReadableZone;
   }

   /** The current text, one string per line. */
   public String[] getLines() {
      String[] result = new String[lines.length];
      for (int i = 0; i < lines.length; i++) {
         result[i] = new String(lines[i]);
      }
      return result;
   }

   /** Name of a validator that accepted the zone outside the standard rules, if any. */
   public String getCustomValidator() {
      return null;
   }

   /** Takes better-read fields over from data of the same layout; true when something changed. */
   public boolean merge(MRZData data) {
      return false;
   }

   public void doAssumptions() {
   }

   public boolean assumptionsCorrect() {
      return true;
   }

   protected void replaceMachineReadableZone(MRZData data) {
      // Only the zone reference changes while text and scores stay, so images then come from the
      // other data's zone.
      this.machineReadableZone = data.machineReadableZone;
   }

   public String getField(MRZField field) {
      // A field reaching past the end of its line throws IndexOutOfBoundsException.
      return new String(lines[field.getLine()], field.getOffset(), field.getLength());
   }

   protected void setField(String value, MRZField field) {
      setField(value, field, false);
   }

   /** Writes value into the field; with pad a shorter value is filled up with '<'. */
   protected void setField(String value, MRZField field, boolean pad) {
      char[] line = lines[field.getLine()];
      // Without pad a longer value is cut and a shorter one leaves the field's tail; e.g. length
      // 5, value "12": pad gives "12<<<", otherwise "12" plus the old three characters.
      int count = pad ? field.getLength() : Math.min(value.length(), field.getLength());
      for (int i = 0; i < count; i++) {
         line[field.getOffset() + i] = i < value.length() ? value.charAt(i) : '<';
      }
   }

   public Bitmap getBitmapFromField(MRZField field) {
      return machineReadableZone.getCrop(field.getOffset(), field.getLine(), field.getLength(), 1);
   }

   public float[] getScores(MRZField field) {
      if (scores == null) {
         return null;
      }
      return Arrays.copyOfRange(scores[field.getLine()], field.getOffset(), field.getOffset() + field.getLength());
   }

   protected void setScores(float[] fieldScores, MRZField field) {
      if (scores != null) {
         // fieldScores needs at least the field's length; without zone scores this does nothing.
         System.arraycopy(fieldScores, 0, scores[field.getLine()], field.getOffset(), field.getLength());
      }
   }

   /** True when data read this field with a higher average score than this data did. */
   protected boolean isNewFieldResultBetter(MRZData data, MRZField field) {
      float[] own = getScores(field);
      float[] other = data.getScores(field);
      // False when either side lacks scores, so the current read is then kept.
      return own != null && other != null && average(other) > average(own);
   }

   /** A check digit field: a correct check on one side only decides, else the scores do. */
   protected boolean isNewFieldResultBetter(MRZData data, MRZField field, boolean currentCorrect, boolean newCorrect) {
      if (currentCorrect != newCorrect) {
         return newCorrect;
      }
      return isNewFieldResultBetter(data, field);
   }

   /**
    * A value with its check digit: a correct check on one side only decides; otherwise the scores
    * of value and check digit together do.
    */
   protected boolean isNewFieldResultBetter(MRZData data, MRZField field, MRZField checkDigitField,
                                            boolean currentCorrect, boolean newCorrect) {
      if (currentCorrect != newCorrect) {
         return newCorrect;
      }
      float[] own = getScores(field);
      float[] ownCheck = getScores(checkDigitField);
      float[] other = data.getScores(field);
      float[] otherCheck = data.getScores(checkDigitField);
      if (own == null || ownCheck == null || other == null || otherCheck == null) {
         return false;
      }
      // Value and check digit count equally whatever their lengths: e.g. value average 0.6 and
      // check 1.0 give 0.8.
      return (average(other) + average(otherCheck)) / 2f > (average(own) + average(ownCheck)) / 2f;
   }

   /** Every character of the field was read with at least the minimum high score; true without scores. */
   protected boolean isScoreHigh(MRZField field) {
      float[] fieldScores = getScores(field);
      if (fieldScores == null) {
         return true;
      }
      for (float score : fieldScores) {
         if (score < OCRResult.DEFAULT_MIN_HIGH_SCORE) {
            return false;
         }
      }
      return true;
   }

   private static float average(float[] values) {
      if (values.length == 0) {
         // An empty field averages 0 instead of the NaN that 0f/0 gives.
         return 0f;
      }
      float sum = 0f;
      for (float v : values) {
         sum += v;
      }
      return sum / values.length;
   }

   /** ICAO 9303 check digit: weights 7, 3, 1 over the character values, modulo 10. */
   public static int computeCheckDigit(String input) {
      int sum = 0;
      for (int i = 0; i < input.length(); i++) {
         int value = characterValue(input.charAt(i));
         // Any character outside 0-9, A-Z and '<' (e.g. lowercase) makes the whole result -1.
         if (value < 0) {
            return -1;
         }
         // Example: "AB2" gives 10·7 + 11·3 + 2·1 = 105, so the check digit is 5.
         sum += value * WEIGHTS[i % 3];
      }
      return sum % 10;
   }

   private static int characterValue(char c) {
      if (c >= '0' && c <= '9') return c - '0';
      if (c >= 'A' && c <= 'Z') return c - 'A' + 10;
      if (c == '<') return 0;
      return -1;
   }

   /** True when checkDigit is the single digit ICAO 9303 gives for input. */
   public static boolean isCorrectCheckDigit(String input, String checkDigit) {
      if (input == null || checkDigit == null || checkDigit.length() != 1) {
         return false;
      }
      char c = checkDigit.charAt(0);
      if (c < '0' || c > '9') {
         return false;
      }
      // A -1 from invalid input never equals a digit, so such input is never correct.
      return computeCheckDigit(input) == c - '0';
   }

   /** Every character is a digit, or a '<' filler when fillers are allowed. */
   protected static boolean isNumeric(String value, boolean allowFiller) {
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         if (!(c >= '0' && c <= '9') && !(allowFiller && c == '<')) {
            return false;
         }
      }
      return true;
   }

   /** Reads OCR look-alike letters as the digits they resemble (O→0, I→1, S→5, B→8…). */
   protected static String interpretAsNumeric(String value, boolean allowFiller) {
      StringBuilder builder = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         switch (c) {
            // The mapping is one-way: a read '0' cannot be told apart from a coerced 'O'.
            case 'O': case 'Q': case 'D': case 'U': c = '0'; break;
            case 'I': case 'L': case 'T': c = '1'; break;
            case 'Z': c = '2'; break;
            case 'A': c = '4'; break;
            case 'S': c = '5'; break;
            case 'G': c = '6'; break;
            case 'B': c = '8'; break;
            // Without fillers '<' becomes '0'; unlisted letters pass through unchanged, so the
            // result may still fail isNumeric.
            case '<': if (!allowFiller) c = '0'; break;
            default: break;
         }
         builder.append(c);
      }
      return builder.toString();
   }

   @Override
   public String toString() {
      return String.join("\n", getLines());
   }
}
