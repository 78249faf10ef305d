/*
 * Describes a four-corner region in image coordinates and computes geometry on it: a
 * perspective-corrected width/height estimate, area, edge lengths, scaled or centroid-grown
 * copies, point containment, pixel walks along the border, and packing into floats or a
 * RenderScript Allocation. Corner names define the edges, the containment triangles and the
 * centroid split, so each corner must sit where its name says.
 */
package app.document.capture

import android.graphics.RectF
import android.renderscript.Allocation
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

class Quadrilateral(
    val leftTop: Point2,
    val rightTop: Point2,
    val leftBottom: Point2,
    val rightBottom: Point2
) {

    // Estimates the width/height ratio of the rectangle seen in perspective, with the corners taken relative to the image centre
    fun aspectRatio(imageWidth: Int, imageHeight: Int): Double {
        val a = leftTop.translate(-imageWidth / 2f, -imageHeight / 2f).toHomogeneous()
        val b = rightTop.translate(-imageWidth / 2f, -imageHeight / 2f).toHomogeneous()
        val c = leftBottom.translate(-imageWidth / 2f, -imageHeight / 2f).toHomogeneous()
        val d = rightBottom.translate(-imageWidth / 2f, -imageHeight / 2f).toHomogeneous()

        // Each is a ratio of two scalar triple products of the centred corners; a zero denominator
        // yields infinity or NaN.
        val x = VectorMath.dot(VectorMath.cross(a, d), c) / VectorMath.dot(VectorMath.cross(b, d), c)
        val y = VectorMath.dot(VectorMath.cross(a, d), b) / VectorMath.dot(VectorMath.cross(c, d), b)

        // Without noticeable perspective the plain edge lengths are used
        if (abs(x - 1) < 1e-4 || abs(y - 1) < 1e-4) {
            // Top edge over left edge: top (0,0)-(4,0) and left (0,0)-(0,2) give 4/2 = 2.0.
            val widthT = sqrt((rightTop.x - leftTop.x).toDouble().pow(2) + (rightTop.y - leftTop.y).toDouble().pow(2))
            val widthB = sqrt((leftBottom.x - leftTop.x).toDouble().pow(2) + (leftBottom.y - leftTop.y).toDouble().pow(2))
            return widthT / widthB
        }

        // In place, b becomes x·b − a and c becomes y·c − a, the two edge vectors from leftTop
        // used below.
        VectorMath.scaleInPlace(b, x)
        VectorMath.subtractInPlace(b, a)

        VectorMath.scaleInPlace(c, y)
        VectorMath.subtractInPlace(c, a)

        // f2 is the squared scale put on K's diagonal; abs keeps sqrt real when noise makes f2
        // negative.
        val f2 = -1.0 / (b[2] * c[2]) * (b[0] * c[0] + b[1] * c[1])

        val f = sqrt(abs(f2))
        val K = Matrix3.Factory.fromRows(
            doubleArrayOf(f, 0.0, 0.0),
            doubleArrayOf(0.0, f, 0.0),
            doubleArrayOf(0.0, 0.0, 1.0)
        )

        val f2Vector = Matrix3.Factory.columnVector(b)
        val f3Vector = Matrix3.Factory.columnVector(c)
        val f2VectorT = Matrix3.Factory.rowVector(b)
        val f3VectorT = Matrix3.Factory.rowVector(c)

        val KInv = K.inverse()
        val KTInv = K.transpose().inverse()

        if (KInv == null) throw IllegalArgumentException("Expected matrix mAInv to be non-null.")
        if (KTInv == null) throw IllegalArgumentException("Expected matrix mATranspInv to be non-null.")
        // K is diag(f, f, 1), so both inverses are diag(1/f, 1/f, 1); the two 1x1 results divide
        // to give the top edge length squared over the left edge length squared.
        val a3 = f2VectorT.multiply(KTInv).multiply(KInv).multiply(f2Vector)
        val b3 = f3VectorT.multiply(KTInv).multiply(KInv).multiply(f3Vector)

        return sqrt(a3.getValue(0, 0) / b3.getValue(0, 0))
    }

    /**
     * Each corner is moved by extendTowards against the centroid with the same f; shrinkFromCenter
     * passes -f.
     */
    fun expandFromCenter(f: Float): Quadrilateral {
        val intersection = diagonalIntersection()
        return Quadrilateral(
            leftTop.extendTowards(intersection, f),
            rightTop.extendTowards(intersection, f),
            leftBottom.extendTowards(intersection, f),
            rightBottom.extendTowards(intersection, f)
        )
    }

    fun shrinkFromCenter(f: Float) = expandFromCenter(-f)

    /**
     * Shoelace area, absolute so winding doesn't matter: unit square LT(0,0), RT(1,0), LB(0,1),
     * RB(1,1) sums to -2, giving 1.0.
     */
    val area: Double
        get() = 1.0 / 2.0 * abs(
            0.0 + (leftBottom.x + leftTop.x) * (leftBottom.y - leftTop.y) +
                    (leftTop.x + rightTop.x) * (leftTop.y - rightTop.y) +
                    (rightTop.x + rightBottom.x) * (rightTop.y - rightBottom.y) +
                    (rightBottom.x + leftBottom.x) * (rightBottom.y - leftBottom.y)
        )

    fun maxWidth() =
        max(leftTop.distanceTo(leftBottom), rightTop.distanceTo(rightBottom))

    fun maxHeight() =
        max(leftTop.distanceTo(rightTop), leftBottom.distanceTo(rightBottom))

    // Bresenham line walk, summing the closure's result for every pixel on the segment
    private fun rasterLine(f: Point2, f2: Point2, closure: (Int, Int) -> PixelSum): PixelSum {
        // Endpoints are truncated to Int and both are visited; (0,0) to (3,1) starts with err 2
        // and visits (0,0), (1,0), (2,1), (3,1).
        val sum = PixelSum(0, 0)
        var x = f.x.toInt()
        var y = f.y.toInt()
        val x2 = f2.x.toInt()
        val y2 = f2.y.toInt()
        val dx = abs(x2 - x)
        val dy = -abs(y2 - y)
        val sx = if (x < x2) 1 else -1
        val sy = if (y < y2) 1 else -1
        var err = dx + dy

        while (true) {
            sum.add(closure(x, y))
            if (x == x2 && y == y2) break
            val e2 = 2 * err
            if (e2 >= dy) {
                err += dy
                x += sx
            }
            if (e2 <= dx) {
                err += dx
                y += sy
            }
        }
        return sum
    }

    fun scaled(f: Float) =
        Quadrilateral(
            leftTop.scale(f),
            rightTop.scale(f),
            leftBottom.scale(f),
            rightBottom.scale(f)
        )

    operator fun contains(point2: Point2) = isInside(point2)

    /**
     * Each corner ends one edge and starts the next, so corner pixels reach the closure twice.
     */
    fun boundaryPoints(closure: (Int, Int) -> PixelSum): PixelSum {
        val sum = PixelSum(0, 0)
        sum.add(rasterLine(leftTop, rightTop, closure))
        sum.add(rasterLine(rightTop, rightBottom, closure))
        sum.add(rasterLine(rightBottom, leftBottom, closure))
        sum.add(rasterLine(leftBottom, leftTop, closure))
        return sum
    }

    /**
     * Twice the signed area of the triangle: the sign gives the side of the line through point3
     * and point4 that point2 is on, zero meaning on it.
     */
    private fun edgeSign(point2: Point2, point3: Point2, point4: Point2) =
        (point2.x - point4.x) * (point3.y - point4.y) - (point3.x - point4.x) * (point2.y - point4.y)

    // Inside when the point lies in one of the two triangles the quadrilateral is split into
    private fun isInside(point2: Point2): Boolean {
        val f = edgeSign(point2, leftTop, rightTop)
        val f2 = edgeSign(point2, rightTop, leftBottom)
        val f3 = edgeSign(point2, leftBottom, leftTop)
        val f4 = edgeSign(point2, rightTop, rightBottom)
        val f5 = edgeSign(point2, rightBottom, leftBottom)
        val f6 = edgeSign(point2, leftBottom, rightTop)

        // All three signs non-negative or all non-positive means inside that triangle for either
        // winding, and edge points count as inside. The split is along the leftBottom–rightTop
        // diagonal.
        return !(f < 0.0f || f2 < 0.0f || f3 < 0.0f) || !(f > 0.0f || f2 > 0.0f || f3 > 0.0f) || !(f4 < 0.0f || f5 < 0.0f || f6 < 0.0f) || !(f4 > 0.0f || f5 > 0.0f || f6 > 0.0f)
    }

    fun fitsIn(rectF: RectF) =
        rectF.contains(leftTop.x,
            leftTop.y
        ) && rectF.contains(rightTop.x,
            rightTop.y
        ) && rectF.contains(leftBottom.x,
            leftBottom.y
        ) && rectF.contains(rightBottom.x,
            rightBottom.y
        )

    private fun cross(f: Float, f2: Float, f3: Float, f4: Float) = f * f4 - f2 * f3

    /**
     * Each line joins the centroids of the two triangles on either side of one diagonal; they
     * cross at the quadrilateral's area centroid, with the origin as fallback.
     */
    private fun diagonalIntersection() =
        intersectLines(Triangle(leftTop, rightTop, leftBottom).centroid(), Triangle(rightTop, rightBottom, leftBottom).centroid(), Triangle(leftTop, rightTop, rightBottom).centroid(), Triangle(leftTop, rightBottom, leftBottom).centroid()) ?: Point2(0.0, 0.0)

    /**
     * Crossing of line point2–point3 with line point4–point5 by determinants: (0,0)-(2,2) with
     * (0,2)-(2,0) gives b5 = b4 = b = -8, so (1,1); parallel lines give b = 0 and null.
     */
    private fun intersectLines(point2: Point2, point3: Point2, point4: Point2, point5: Point2): Point2? {
        val b2 = cross(point2.x, point2.y, point3.x, point3.y)
        val b3 = cross(point4.x, point4.y, point5.x, point5.y)
        val f2 = point2.x - point3.x
        val f3 = point4.x - point5.x
        val f4 = point2.y - point3.y
        val f5 = point4.y - point5.y
        val b5 = cross(b2, f2, b3, f3)
        val b4 = cross(b2, f4, b3, f5)
        val b = cross(f2, f4, f3, f5)
        if (b == 0.0f) {
            return null
        }
        val x = b5 / b
        val y = b4 / b
        return if (x.isInfinite() || y.isInfinite()) {
            null
        } else
            Point2(x, y)
    }

    /**
     * Ring order leftTop, rightTop, rightBottom, leftBottom as x,y pairs, not constructor order.
     */
    fun toFloatArray() = floatArrayOf(leftTop.x, leftTop.y, rightTop.x, rightTop.y, rightBottom.x, rightBottom.y, leftBottom.x, leftBottom.y)

    fun copyToAllocation(allocation: Allocation) {
        allocation.copyFrom(toFloatArray())
    }

    override fun toString() = "Quadrilateral{ " +
            "leftTop=" + this.leftTop +
            " , rightTop=" + this.rightTop +
            ", leftBottom=" + this.leftBottom +
            ", rightBottom=" + this.rightBottom +
            '}'.toString()
}
