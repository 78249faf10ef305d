/*
 * Describes how a page region is cut out of a camera image. As PageTransformFactory builds it,
 * homography maps output page coordinates to source image coordinates; width and height are the
 * output size and bounds a rectangle in output space. Each adjusting method returns a new instance
 * rather than changing this one. withMargin pads or crops about the center, alignToDocument
 * shrinks the output to the part that stays inside the image, and scale rescales both sides of the
 * mapping by one factor.
 */
package app.capture

import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.SizeF
import app.document.capture.Matrix3
import app.document.capture.Line
import app.document.capture.Point2
import app.document.capture.Quadrilateral
import kotlin.math.max
import kotlin.math.min

class PageTransform(val homography: Matrix3, val bounds: Rect, val width: Int, val height: Int) {

    constructor(homography: Matrix3, width: Int, height: Int) :
        this(homography, Rect(0, 0, width, height), width, height)

    private fun toScaledRectF(rect: Rect, scale: SizeF): RectF {
        val rectF = RectF()
        rectF.left = rect.left * scale.width
        rectF.top = rect.top * scale.height
        rectF.right = rectF.left + rect.width() * scale.width
        rectF.bottom = rectF.top + rect.height() * scale.height
        return rectF
    }

    private fun cropTo(rectF: RectF): PageTransform {
        val croppedH = homography.translate(rectF.left.toDouble(), rectF.top.toDouble())
        val croppedBounds = Rect(bounds)
        // The crop origin is truncated when shifting bounds, and the new size is truncated to
        // whole pixels.
        croppedBounds.offset(-rectF.left.toInt(), -rectF.top.toInt())
        return PageTransform(croppedH, croppedBounds, rectF.width().toInt(), rectF.height().toInt())
    }

    private fun intersectionWithinRect(boundary: Line, edge: Line, rectF: RectF): Point2? {
        val point = boundary.intersect(edge)
        val rectFromPoints =
            RectF(min(edge.x1, edge.x2).toFloat(), min(edge.y1, edge.y2).toFloat(), max(edge.x1, edge.x2).toFloat(), max(edge.y1, edge.y2).toFloat())
        return if (rectFromPoints.contains(point.x, point.y) && rectF.contains(point.x, point.y)) {
            point
        } else null
    }

    private fun firstNonNull(first: Point2?, second: Point2?, fallback: Point2) = first ?: second ?: fallback

    private fun projectCorners(rectF: RectF) =
        Quadrilateral(
            Point2(rectF.left, rectF.top).transformBy(homography),
            Point2(rectF.right, rectF.top).transformBy(homography),
            Point2(rectF.left, rectF.bottom).transformBy(homography),
            Point2(rectF.right, rectF.bottom).transformBy(homography)
        )

    private fun toRect(rectF: RectF) = Rect().apply {
        left = rectF.left.toInt()
        top = rectF.top.toInt()
        right = rectF.right.toInt()
        bottom = rectF.bottom.toInt()
    }

    /**
     * Scales the transformation symmetrically around the center to add [margin] pixels of padding on every side.
     *
     * @param margin padding in pixels to add to each side of the output rectangle. Can be negative to crop.
     */
    fun withMargin(margin: Float): PageTransform {
        // For example, 100x50 bounds with margin 10 give a padded 120x70, whose ratio of 1.71 is
        // below 2. The scale is then 70 / 50 = 1.4 and the output about 85x50.
        val adjWidth = bounds.width() + 2 * margin
        val adjHeight = bounds.height() + 2 * margin
        val originalAspectRatio = 1f * bounds.width() / bounds.height()
        val newAspectRatio = adjWidth / adjHeight
        val scale: Float
        val outputWidth: Float
        val outputHeight: Float
        // Each branch keeps one side at its old length and the other no longer than before, so the
        // output size never grows; scale is the factor by which the kept side's padded length
        // exceeds it.
        if (newAspectRatio >= originalAspectRatio) {
            scale = adjWidth / bounds.width()
            outputWidth = bounds.width().toFloat()
            outputHeight = (bounds.width() / newAspectRatio)
        } else {
            scale = adjHeight / bounds.height()
            outputWidth = bounds.height() * newAspectRatio
            outputHeight = bounds.height().toFloat()
        }

        // Move to local coordinate system centered around image center
        val updatedH = homography
            .translate(bounds.width().toDouble() / 2, bounds.height().toDouble() / 2)
            // Scale
            .scale(scale.toDouble())
            // Move back
            .translate(-outputWidth.toDouble() / 2, -outputHeight.toDouble() / 2)

        // The new bounds are the old ones divided by scale and moved in by margin / scale. For
        // example, 100x50 at scale 1.4 with margin 10 gives (7, 7, 78, 42) after truncation.
        val roiRectF = toScaledRectF(bounds, SizeF(1 / scale, 1 / scale))
        roiRectF.offset(margin / scale, margin / scale)

        return PageTransform(updatedH, toRect(roiRectF), outputWidth.toInt(), outputHeight.toInt())
    }

    /**
     * Adjusts the transformation to "stick" to a detected [document] by constraining the ROI.
     *
     * @param imageRect the bounds of the source image it will be transformed.
     */
    fun alignToDocument(document: Quadrilateral, imageRect: RectF): PageTransform {
        // Projects the whole output rectangle into the image. If fitsIn reports the projected quad
        // inside imageRect nothing changes, and a homography without an inverse also returns this
        // unchanged.
        val rawLayers = projectCorners(RectF(0f, 0f, width.toFloat(), height.toFloat()))
        if (rawLayers.fitsIn(imageRect)) return this
        val inverse = homography.inverse() ?: return this

        val ltEdge = Line(document.leftTop, rawLayers.leftTop)
        val rtEdge = Line(document.rightTop, rawLayers.rightTop)
        val rbEdge = Line(document.rightBottom, rawLayers.rightBottom)
        val lbEdge = Line(document.leftBottom, rawLayers.leftBottom)

        // Edges of the image; right and bottom are inset slightly.
        val eps = 1 / 100.0
        // The right and bottom lines sit 0.01 inside the image because RectF.contains excludes its
        // right and bottom edges, which would otherwise reject points lying on them.
        val leftLine = Line(imageRect.left.toDouble(), imageRect.top.toDouble(), imageRect.left.toDouble(), imageRect.bottom - eps)
        val rightLine = Line(imageRect.right - eps, imageRect.top.toDouble(), imageRect.right - eps, imageRect.bottom - eps)
        val topLine = Line(imageRect.left.toDouble(), imageRect.top.toDouble(), imageRect.right - eps, imageRect.top.toDouble())
        val bottomLine = Line(imageRect.left.toDouble(), imageRect.bottom - eps, imageRect.right - eps, imageRect.bottom - eps)

        // Each corner takes the first crossing with its two adjacent image borders that lies on
        // the edge segment and inside the image, falling back to the projected corner. It is then
        // mapped back to output coordinates through the inverse.
        val ltIn = firstNonNull(intersectionWithinRect(leftLine, ltEdge, imageRect), intersectionWithinRect(topLine, ltEdge, imageRect), rawLayers.leftTop).transformBy(inverse)
        val rtIn = firstNonNull(intersectionWithinRect(rightLine, rtEdge, imageRect), intersectionWithinRect(topLine, rtEdge, imageRect), rawLayers.rightTop).transformBy(inverse)
        val rbIn = firstNonNull(intersectionWithinRect(rightLine, rbEdge, imageRect), intersectionWithinRect(bottomLine, rbEdge, imageRect), rawLayers.rightBottom).transformBy(inverse)
        val lbIn = firstNonNull(intersectionWithinRect(leftLine, lbEdge, imageRect), intersectionWithinRect(bottomLine, lbEdge, imageRect), rawLayers.leftBottom).transformBy(inverse)

        // The crop is bounded by the inner value of each pair: the larger left and top coordinates
        // and the smaller right and bottom ones among the four mapped corners.
        return cropTo(RectF(max(ltIn.x, lbIn.x), max(ltIn.y, rtIn.y), min(rtIn.x, rbIn.x), min(lbIn.y, rbIn.y)))
    }

    fun scale(factor: Float): PageTransform {
        // Multiplying the translation entries (2 and 5, in the row-major layout wrap uses) and
        // dividing the perspective entries (6 and 7) by factor equals S·H·S⁻¹ with S =
        // diag(factor, factor, 1). That is the same mapping with both page and image coordinates
        // scaled by factor. Bounds and size are scaled and truncated the same way.
        val scaledH = homography.data.copyOf()
        scaledH[2] *= factor.toDouble()
        scaledH[5] *= factor.toDouble()
        scaledH[6] /= factor.toDouble()
        scaledH[7] /= factor.toDouble()
        return PageTransform(
            Matrix3.wrap(3, 3, scaledH),
            Rect((bounds.left * factor).toInt(), (bounds.top * factor).toInt(),
                (bounds.right * factor).toInt(), (bounds.bottom * factor).toInt()),
            (width * factor).toInt(), (height * factor).toInt())
    }

    fun inverse() =
        PageTransform(homography.mirrorAround(PointF(width.toFloat() / 2, height.toFloat() / 2)), bounds, width, height)
}
