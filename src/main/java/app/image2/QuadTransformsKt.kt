/*
 * Maps quadrilaterals between coordinate frames. rotate turns all four corners about a given
 * center in quarter turns, picking which old corner feeds each new slot. scaleToZone picks the
 * sub-quadrilateral that matches a rectangle given in a reference size, by bilinear interpolation
 * between the corners.
 */
package app.image2

import android.graphics.RectF
import android.util.SizeF
import app.document.capture.Point2
import app.document.capture.Quadrilateral

/** Rotate a quadrilateral by x degrees. Only Rotations of 90-degree intervals are supported */
fun Quadrilateral.rotate(rotation: Int, imageCenter: Point2) : Quadrilateral {
    // The remainder keeps its sign, so 450 maps to 90 but -90 stays -90 and reaches the exception.
    return when (rotation % 360) {
        0 -> this
        // Each point (x, y) becomes (2·cy − y, x), and the first corner is built from the old
        // leftBottom.
        90 -> Quadrilateral(
            Point2(imageCenter.y * 2 - leftBottom.y, leftBottom.x),
            Point2(imageCenter.y * 2 - leftTop.y, leftTop.x),
            Point2(imageCenter.y * 2 - rightBottom.y, rightBottom.x),
            Point2(imageCenter.y * 2 - rightTop.y, rightTop.x)
        )
        // This is a point reflection through the center: (x, y) becomes (2·cx − x, 2·cy − y), and
        // opposite corners trade places, so the old rightBottom supplies the first corner.
        180 -> Quadrilateral(
            Point2(imageCenter.x * 2 - rightBottom.x, imageCenter.y * 2 - rightBottom.y),
            Point2(imageCenter.x * 2 - leftBottom.x, imageCenter.y * 2 - leftBottom.y),
            Point2(imageCenter.x * 2 - rightTop.x, imageCenter.y * 2 - rightTop.y),
            Point2(imageCenter.x * 2 - leftTop.x, imageCenter.y * 2 - leftTop.y)
        )
        270 -> Quadrilateral(
            Point2(rightTop.y, imageCenter.x * 2 - rightTop.x),
            Point2(rightBottom.y, imageCenter.x * 2 - rightBottom.x),
            Point2(leftTop.y, imageCenter.x * 2 - leftTop.x),
            Point2(leftBottom.y, imageCenter.x * 2 - leftBottom.x)
        )
        else -> throw IllegalStateException("Invalid rotation degrees")
    }
}

private fun interpolate(a: Point2, b: Point2, value:Float) = Point2(a.x + (b.x - a.x) * value, a.y + (b.y - a.y) * value)

/**
 * Example: size 100×50 and zone (25, 10, 75, 40) give fractions 0.25 and 0.75 across and 0.2 and
 * 0.8 down. On corners (0,0), (200,0), (0,100), (200,100) that yields (50,20), (150,20), (50,80),
 * (150,80).
 */
fun Quadrilateral.scaleToZone(size: SizeF, zone: RectF) : Quadrilateral {
    val leftValue = zone.left / size.width
    val rightValue = zone.right / size.width
    val topValue = zone.top / size.height
    val bottomValue = zone.bottom / size.height

    // Points are placed along the top and bottom edges first, then between each top point and its
    // bottom counterpart, so the inner shape follows a skewed quad.
    val topLeft = interpolate(leftTop, rightTop, leftValue)
    val topRight = interpolate(leftTop, rightTop, rightValue)
    val bottomLeft = interpolate(leftBottom, rightBottom, leftValue)
    val bottomRight = interpolate(leftBottom, rightBottom, rightValue)

    return Quadrilateral(
            interpolate(topLeft, bottomLeft, topValue),
            interpolate(topRight, bottomRight, topValue),
            interpolate(topLeft, bottomLeft, bottomValue),
            interpolate(topRight, bottomRight, bottomValue)
    )
}
