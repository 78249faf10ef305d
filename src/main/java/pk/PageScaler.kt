/*
 * Derives a scale factor from a reference length divided by a document's top-edge length, adjusted
 * by view or canvas size. View dimensions, swapped when isRotated90 is true, replace canvas ones
 * unless null or zero.
 */
package pk

import android.view.View
import app.document.capture.Quadrilateral

private fun clampAspect(width: Int, height: Int, minAspect: Float): Float {
    val w = width.toFloat()
    val h = height.toFloat()
    val aspect = w / h
    // Example: a 1000x2000 canvas (aspect 0.5) with minAspect 0.75 gives 1500; otherwise the
    // canvas width is returned.
    return if (aspect < minAspect) h * minAspect else w
}
fun computePageScale(
    document: Quadrilateral,
    view: View?,
    orientation: Int,
    sourceLength: Int,
    canvasWidth: Int,
    canvasHeight: Int
): Float {
    val horizontal = OrientationUtils.isRotated90(orientation)

    val widthCandidate = if (horizontal) {
        nonZeroOrDefault(view?.height, canvasWidth)
    } else {
        nonZeroOrDefault(view?.width, canvasWidth)
    }

    val heightCandidate = if (horizontal) {
        nonZeroOrDefault(view?.width, canvasHeight)
    } else {
        nonZeroOrDefault(view?.height, canvasHeight)
    }

    val aspectAdjusted = clampAspect(canvasWidth, canvasHeight, widthCandidate.toFloat() / heightCandidate)

    val scale = aspectAdjusted / widthCandidate

    // Float division, so a zero-length top edge gives infinity rather than an exception.
    return sourceLength / document.leftTop.distanceTo(document.rightTop) * scale
}

private fun nonZeroOrDefault(value: Int?, default: Int): Int {
    return if (value == null || value == 0) {
        default
    } else {
        value
    }
}
