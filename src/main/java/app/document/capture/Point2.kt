package app.document.capture

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

class Point2(val x: Float, val y: Float) {
    constructor(
        x: Double,
        y: Double,
    ) : this(
        x.toFloat(),
        y.toFloat(),
    )

    /**
     * Computed in double precision, then narrowed to Float.
     */
    fun distanceTo(p: Point2): Float {
        return hypot((x - p.x).toDouble(), (y - p.y).toDouble()).toFloat()
    }

    fun scale(factor: Float): Point2 {
        return Point2(x * factor, y * factor)
    }

    fun translate(
        dx: Float,
        dy: Float,
    ): Point2 {
        return Point2(x + dx, y + dy)
    }

    /**
     * Divides by the homogeneous w; a w of 0 gives infinite or NaN coordinates.
     */
    fun transformBy(h: Matrix3): Point2 {
        val m = h.multiply(Matrix3.wrap(3, 1, toHomogeneous()))

        return Point2((m.getValue(0, 0) / m.getValue(2, 0)).toFloat(), (m.getValue(1, 0) / m.getValue(2, 0)).toFloat())
    }

    /**
     * Extend the line from this point to an endpoint
     *
     * @param p the point defining the end of the line
     * @param factor the scaling factor to scale the distance by just referencing the dx and dy.
     *                Scale of 0 will be identity and 1 would be double.
     * @return A new Point2
     */
    fun extendTowards(
        p: Point2,
        factor: Float,
    ): Point2 {
        val distance = distanceTo(p)
        // The angle points from p toward this point, so a positive factor moves away from p, not
        // toward it. With this at (0, 0), p at (3, 4) and factor 1 the result is (-3, -4).
        val angle = atan2((y - p.y).toDouble(), (x - p.x).toDouble()).toFloat()
        val dx: Float = (factor * distance * cos(angle))
        val dy: Float = (factor * distance * sin(angle))
        return Point2(x + dx, y + dy)
    }

    /**
     * Homogeneous coordinates are used in Matrices to easily perform projection
     */
    fun toHomogeneous(): DoubleArray {
        return doubleArrayOf(x.toDouble(), y.toDouble(), 1.0)
    }

    override fun toString(): String {
        return "Point{ x= $x, y=$y}"
    }
}
