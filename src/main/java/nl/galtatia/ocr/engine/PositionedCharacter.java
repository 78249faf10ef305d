/*
 * Describes one recognized character: its bounding box, a centre point rotated by the text
 * orientation, confidence, box id and a line tolerance. compareTo puts characters in reading
 * order, first by row using lineSlack as tolerance on the rotated y, then by rotated x. Equality
 * and hashing rely on boxId alone. The visited and member flags are mutable while everything else
 * is fixed at construction.
 */
package nl.galtatia.ocr.engine;

import androidx.annotation.Keep;

import java.io.Serializable;

@Deprecated
@Keep
public final class PositionedCharacter implements Comparable<PositionedCharacter>, Serializable {
   final char character;
   final int x;
   final int y;
   final int w;
   private final int h;
   private final float conf;
   final int boxId;
   private final int x0;
   private final int x1;
   private final int y0;
   private final int y1;
   private final float lineSlack;

   private boolean visited;
   boolean member;

   PositionedCharacter(byte c, int x0, int y0, int x1, int y1, int orientation, float conf, int boxId, float lineSlack) {
      // Java bytes are signed, so zero and values 128 to 255 (negative here) become '?'.
      String str = c > 0 ? new String(Character.toChars(c)) : "?";
      this.character = str.charAt(0);
      // Rotates the box centre by the negated orientation; with orientation 0 the centre, e.g.
      // (15,25) for box (10,20)-(20,30), is unchanged.
      double radAngle = Math.toRadians(-orientation);
      // Box center, rounded to whole pixels before rotating
      double rx = (int) ((x1 + x0) / 2.0d + 0.5d);
      double ry = (int) ((y1 + y0) / 2.0d + 0.5d);
      // Adding 0.5 before the int cast rounds positive coordinates to nearest but truncates
      // negative ones toward zero.
      this.x = (int) (rx * Math.cos(radAngle) - ry * Math.sin(radAngle) + 0.5d);
      this.y = (int) (rx * Math.sin(radAngle) + ry * Math.cos(radAngle) + 0.5d);
      this.w = x1 - x0;
      this.h = y1 - y0;
      this.conf = conf;
      this.boxId = boxId;
      this.x0 = x0;
      this.x1 = x1;
      this.y0 = y0;
      this.y1 = y1;
      this.lineSlack = lineSlack;
   }

   @Override
   public boolean equals(Object o) {
      if(o == null) {
         return false;
      } else if(o instanceof PositionedCharacter) {
         PositionedCharacter bc = (PositionedCharacter)o;
         // Equality compares only boxId, and hashCode uses only boxId too, so equal objects
         // hash alike.
         return bc.boxId == this.boxId;
      } else {
         return false;
      }
   }

   @Override
   public int compareTo(PositionedCharacter other) {
      // With lineSlack 5 and this.y 100, other.y 104 counts as the same row and x decides, while
      // other.y 106 puts this first.
      if ((float) other.y > (float) this.y + this.lineSlack) {
         return -1;
      } else if ((float) other.y < (float) this.y - this.lineSlack) {
         return 1;
      }

      int x = this.x - other.x;
      // Ties in x fall back to the raw y difference.
      return x == 0? this.y - other.y : x;
   }

   /**
    * Builds a character with no source byte: character 63 ('?'), confidence 0 and boxId 0, so all
    * such instances are equal and share one hash.
    */
   PositionedCharacter(int x, int y, int x0, int y0, int x1, int y1, float lineSlack) {
      this.x = x;
      this.y = y;
      this.w = x1 - x0;
      this.h = y1 - y0;
      this.conf = 0.0F;
      this.boxId = 0;
      this.x0 = x0;
      this.x1 = x1;
      this.y0 = y0;
      this.y1 = y1;
      this.character = 63;
      this.lineSlack = lineSlack;
   }

   public int getX0() {
      return this.x0;
   }

   public int getX1() {
      return this.x1;
   }

   public int getY0() {
      return this.y0;
   }

   public int getY1() {
      return this.y1;
   }

   @Override
   public int hashCode() {
      return this.boxId;
   }

   public boolean isVisited() {
      return this.visited;
   }

   boolean sameLineAs(PositionedCharacter pc) {
      // Uses strict bounds, so a y difference of exactly lineSlack is not the same line here,
      // although compareTo still ranks such a pair by x.
      return (float)pc.y < (float)this.y + this.lineSlack && (float)pc.y > (float)this.y - this.lineSlack;
   }

   public void setVisited(boolean visited) {
      this.visited = visited;
   }

   @Override
   public String toString() {
      // Prints the rotated centre, not the box corners.
      return this.character + " (" + this.x + "," + this.y + ")";
   }
}
