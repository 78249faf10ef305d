/*
 * Builds a PageTransform from four image-space corners of a document. The output size is the
 * largest with the requested aspect ratio that fits within maxWidth by maxHeight. The homography
 * that sends the corners to the output rectangle's corners is solved by least squares and stored
 * inverted, so it maps output pixels back to image points.
 */
package app.capture

import app.document.capture.Matrix3
import app.document.capture.Point2
import app.document.capture.Quadrilateral

internal object PageTransformFactory {

    fun createTransform(
        outputAspectRatio: Double,
        leftTop: Point2, rightTop: Point2, rightBottom: Point2, leftBottom: Point2,
        maxWidth: Int, maxHeight: Int
    ): PageTransform {
        var outWidth: Float
        var outHeight: Float
        // A limit box wider than the target ratio is bounded by its height: 1000x500 at ratio 1.5
        // gives 750x500, while at ratio 3 the width limits it to 1000x333.
        if (1.0 * maxWidth / maxHeight > outputAspectRatio) {
            outHeight = maxHeight.toFloat()
            outWidth = outputAspectRatio.toFloat() * outHeight
        } else {
            outWidth = maxWidth.toFloat()
            outHeight = outWidth / outputAspectRatio.toFloat()
        }
        // Eight equations, two per corner, solve for the unknowns h11 through h32 with h33 fixed
        // at 1. The perspective columns are zero wherever the target coordinate is 0, as for the
        // left-top corner mapped to (0, 0).
        val A = Matrix3.zeros(8, 8)
        A.setRow(0, doubleArrayOf(leftTop.x.toDouble(), leftTop.y.toDouble(), 1.0, 0.0, 0.0, 0.0, 0.0, 0.0))
        A.setRow(1, doubleArrayOf(0.0, 0.0, 0.0, leftTop.x.toDouble(), leftTop.y.toDouble(), 1.0, 0.0, 0.0))
        A.setRow(
            2,
            doubleArrayOf(
                rightTop.x.toDouble(), rightTop.y.toDouble(), 1.0,
                0.0, 0.0, 0.0,
                (-outWidth * rightTop.x).toDouble(), (-outWidth * rightTop.y).toDouble()
            )
        )
        A.setRow(3, doubleArrayOf(0.0, 0.0, 0.0, rightTop.x.toDouble(), rightTop.y.toDouble(), 1.0, 0.0, 0.0))
        A.setRow(
            4,
            doubleArrayOf(
                rightBottom.x.toDouble(), rightBottom.y.toDouble(), 1.0,
                0.0, 0.0, 0.0,
                (-outWidth * rightBottom.x).toDouble(), (-outWidth * rightBottom.y).toDouble()
            )
        )
        A.setRow(
            5,
            doubleArrayOf(
                0.0, 0.0, 0.0,
                rightBottom.x.toDouble(), rightBottom.y.toDouble(), 1.0,
                (-outHeight * rightBottom.x).toDouble(), (-outHeight * rightBottom.y).toDouble()
            )
        )
        A.setRow(6, doubleArrayOf(leftBottom.x.toDouble(), leftBottom.y.toDouble(), 1.0, 0.0, 0.0, 0.0, 0.0, 0.0))
        A.setRow(
            7,
            doubleArrayOf(
                0.0, 0.0, 0.0,
                leftBottom.x.toDouble(), leftBottom.y.toDouble(), 1.0,
                (-outHeight * leftBottom.x).toDouble(), (-outHeight * leftBottom.y).toDouble()
            )
        )
        val b = Matrix3.wrap(
            8, 1, doubleArrayOf(
                0.0, 0.0,
                outWidth.toDouble(), 0.0,
                outWidth.toDouble(), outHeight.toDouble(),
                0.0, outHeight.toDouble()
            )
        )
        // Solves the normal equations (AᵀA)⁻¹Aᵀb. If inverse returns null, requireNotNull throws
        // IllegalArgumentException.
        val hh = requireNotNull(A.transpose().multiply(A).inverse()?.multiply(A.transpose().multiply(b))) {
            "matrix 'hh' should not be null"
        }
        // Appending 1 as the ninth entry turns the eight solved values into the row-major 3x3
        // matrix.
        val h = Matrix3.wrap(3, 3, hh.data.copyOf(hh.data.size + 1).also { it[hh.data.size] = 1.0 })

        // The !! throws NullPointerException when h has no inverse.
        return PageTransform(h.inverse()!!, outWidth.toInt(), outHeight.toInt())
    }

    fun createTransformFromBorder(
        outputAspectRatio: Double,
        documentBorder: Quadrilateral,
        maxWidth: Int, maxHeight: Int
    ): PageTransform {
        return createTransform(
            outputAspectRatio,
            documentBorder.leftTop, documentBorder.rightTop, documentBorder.rightBottom, documentBorder.leftBottom,
            maxWidth, maxHeight
        )
    }
}
