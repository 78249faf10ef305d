/*
 * Represents the infinite line through two points and finds where two such lines meet. Each Line
 * computes its homogeneous form lazily, once, and intersect divides the cross product of two such
 * forms by its third component.
 */
package app.document.capture

class Line(val x1: Double, val y1: Double, val x2: Double, val y2: Double) {

  constructor(from: Point2, to: Point2) : this(from.x.toDouble(), from.y.toDouble(), to.x.toDouble(), to.y.toDouble())

  private val homogeneousLine: DoubleArray by lazy {
    computeHomogeneousLine(this)
  }

  companion object {
    private fun computeHomogeneousLine(line: Line): DoubleArray {
      return VectorMath.cross(
        doubleArrayOf(line.x1, line.y1, 1.0),
        doubleArrayOf(line.x2, line.y2, 1.0)
      )
    }
  }

  fun intersect(toIntersectWith: Line): Point2 {
    // Swapping the operands only flips the sign of all three components, which cancels out in the
    // division.
    val cross = VectorMath.cross(toIntersectWith.homogeneousLine, homogeneousLine)
    return Point2(
      cross[0] / cross[2],
      cross[1] / cross[2]
    )
  }
}
