/*
 * Geometry helpers for android.graphics rectangles: building one around a center, reading its
 * corners as Point2, rotating it in quarter turns about an image center with the same mapping as
 * Quadrilateral.rotate, insetting it by a percentage, and passing its corners through a Matrix3
 * into a Quadrilateral.
 */
package app.image2

import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import app.document.capture.Matrix3
import app.document.capture.Point2
import app.document.capture.Quadrilateral

fun centeredRect(point: PointF, sizeX: Float, sizeY: Float) = RectF(
    point.x - (sizeX / 2),
    point.y - (sizeY / 2),
    point.x + (sizeX / 2),
    point.y + (sizeY / 2)
)

fun Rect.exactCenter() = PointF(exactCenterX(), exactCenterY())

val Rect.topLeft : Point2 get() = Point2(left.toDouble(), top.toDouble())

val Rect.topRight : Point2 get() = Point2(right.toDouble(), top.toDouble())

val Rect.bottomLeft : Point2 get() = Point2(left.toDouble(), bottom.toDouble())

val Rect.bottomRight : Point2 get() = Point2(right.toDouble(), bottom.toDouble())

/**
 * Left/right and top/bottom are exchanged where needed so the result stays ordered, and doubles
 * from the center arithmetic are truncated toward zero by toInt.
 */
fun Rect.rotate(rotation: Int, imageCenter: Point2) : Rect = when (rotation % 360) {
    0 -> this
    90 -> Rect(
        (imageCenter.y * 2 - bottom).toInt(),
        left,
        (imageCenter.y * 2 - top).toInt(),
        right
    )
    180 -> Rect(
        (imageCenter.x * 2 - right).toInt(),
        (imageCenter.y * 2 - bottom).toInt(),
        (imageCenter.x * 2 - left).toInt(),
        (imageCenter.y * 2 - top).toInt()
    )
    270 -> Rect(
        top,
        (imageCenter.x * 2 - right).toInt(),
        bottom,
        (imageCenter.x * 2 - left).toInt()
    )
    else -> throw IllegalStateException("Invalid rotation degrees")
}

/**
 * Both diffs reduce to size × percentage / 100, split over the two sides. Width 200 at 10 gives
 * xdiff 20, so 10 pixels come off each side, and odd halves are truncated.
 */
fun Rect.shrinkByPercent(percentage: Float) = Rect().also {
    val xdiff = width() - (width().toFloat() - (width().toFloat() * (percentage / 100)))
    val ydiff = height() - (height() - height() * (percentage / 100))

    val xpad = (xdiff / 2).toInt()
    val ypad = (ydiff / 2).toInt()

    it.set(left + xpad, top + ypad, right - xpad, bottom - ypad)
}

fun Rect.applyHomography(homography: Matrix3) = Quadrilateral(
    topLeft.transformBy(homography),
    topRight.transformBy(homography),
    bottomLeft.transformBy(homography),
    bottomRight.transformBy(homography)
)
