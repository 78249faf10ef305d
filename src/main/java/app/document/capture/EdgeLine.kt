/*
 * Models a detected document edge as an angle in degrees plus an offset, and finds the point where
 * two edges cross. Each edge is turned into two end points at the image borders, and
 * VectorMath.cross joins those points into a homogeneous line. Crossing two such lines and
 * dividing by the third component gives the intersection. In these formulas preprocessed acts as
 * the image width and original as the height.
 */
package app.document.capture

import kotlin.math.cos
import kotlin.math.sin

class EdgeLine(
  val side: Side,
  val angle: Double,
  val offset: Int,
  val extent: Int,
  val reversed: Boolean
) {
  // Homogeneous line through two points of this edge at the image borders
  private fun homogeneousLine(preprocessed: Int, original: Int): DoubleArray {
    // Horizontal edges add 90 degrees, so an angle of 0 gives theta = pi/2, sinTheta = 1 and
    // cosTheta = 0.
    val rotationOffset = if (side.orientation == Orientation2.HORIZONTAL) 90.0 else 0.0
    val theta = (angle + rotationOffset) * Math.PI / 180.0
    val sinTheta = sin(theta)
    val cosTheta = cos(theta)
    val (x1, y1, x2, y2) = when (side.orientation) {
      Orientation2.VERTICAL -> {
        // A right edge is shifted by half the width minus one; for example, preprocessed 200 gives
        // dx 99.
        val dx = if (side == Side.RIGHT) preprocessed.toDouble() / 2 - 1 else 0.0
        // End points lie at y=0 and y=original; with angle 0 (sin 0, cos 1), both x values equal
        // dx + offset, which gives an upright line.
        listOf(
          dx + (offset + (original.toDouble() / 2 * sinTheta)) / cosTheta,
          0.0,
          dx + (offset - (original.toDouble() / 2 * sinTheta)) / cosTheta,
          original.toDouble()
        )
      }
      Orientation2.HORIZONTAL -> {
        // A bottom edge is shifted by half the height minus one, mirroring the right edge.
        val dy = if (side == Side.BOTTOM) original.toDouble() / 2 - 1 else 0.0
        listOf(
          0.0,
          dy + (offset + (preprocessed.toDouble() / 2 * cosTheta)) / sinTheta,
          preprocessed.toDouble(),
          dy + (offset - (preprocessed.toDouble() / 2 * cosTheta)) / sinTheta
        )
      }
    }
    return VectorMath.cross(doubleArrayOf(x1, y1, 1.0), doubleArrayOf(x2, y2, 1.0))
  }

  fun intersect(other: EdgeLine, preprocessed: Int, original: Int): Point2 {
    val cross = VectorMath.cross(
      homogeneousLine(preprocessed, original),
      other.homogeneousLine(preprocessed, original)
    )
    return Point2(
      cross[0] / cross[2],
      cross[1] / cross[2]
    )
  }
}
