/*
 * Positions the page outline indicator and the optional face image and MRZ placeholders over a
 * camera preview. layout fits the page's physical size into the preview and centers it in the
 * overlay. It derives the face and MRZ rectangles from the page metrics in that same unrotated
 * space. placeView maps each rectangle for the display rotation, writes it into FrameLayout
 * margins and rotates the view itself. The MRZ text is fitted only after its view is sized,
 * because the fitter reads the new layout params.
 */
package app.capture

import android.graphics.Rect
import android.graphics.RectF
import android.util.SizeF
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import pk.OrientationUtils
import kotlin.math.min
import nl.galtatia.ocr.vizcapture.api.MRZSize
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.PageCaptureOption
import nl.galtatia.ocr.vizcapture.api.PageMetrics

internal object PageOverlayLayout {

    /**
     * Maps [rect] to its position for the given display rotation in degrees.
     */
    private fun rotateRect(rect: Rect, rotation: Int, viewWidth: Int, viewHeight: Int): Rect = when (rotation) {
        // On a quarter turn the rect's center (cx, cy) moves to (viewHeight - cy, cx) while width
        // and height stay unrotated, because placeView rotates the view about its center. For
        // example, with viewHeight 800 the rect (100, 200, 300, 300) becomes (450, 150, 650, 250).
        90 -> {
            val left = viewHeight - (rect.bottom + rect.top + rect.width()) / 2
            val top = (rect.left + rect.right - rect.height()) / 2
            Rect(left, top, left + rect.width(), top + rect.height())
        }

        180 -> Rect(viewWidth - rect.right, viewHeight - rect.bottom, viewWidth - rect.left, viewHeight - rect.top)
        // On a three-quarter turn the center (cx, cy) moves to (cy, viewWidth - cx), and the size
        // is unchanged.
        270 -> {
            val left = (rect.bottom + rect.top - rect.width()) / 2
            val top = viewWidth - (rect.left + rect.right + rect.height()) / 2
            Rect(left, top, left + rect.width(), top + rect.height())
        }

        else -> rect
    }

    /**
     * Maps a [RectF] in page coordinates to pixels in the overlay view, scaled by [scale] and
     * shifted by the given origin.
     *
     * @param rectF [RectF] in physical page coordinates to be mapped to screen pixels
     * @param scale scale factor from page coordinates to pixels
     * @param originX horizontal pixel offset added to the result
     * @param originY vertical pixel offset added to the result
     * @return Rect in screen pixels
     */
    private fun toScaledRect(rectF: RectF, scale: Float, originX: Int, originY: Int): Rect {
        // Position and size are each rounded by adding 0.5 before truncating, so the width does
        // not depend on how the left edge rounded. For example, left 10.3 at scale 2 becomes 21.
        val left = (rectF.left * scale + 0.5f).toInt() + originX
        val top = (rectF.top * scale + 0.5f).toInt() + originY
        val width = (rectF.width() * scale + 0.5f).toInt()
        val height = (rectF.height() * scale + 0.5f).toInt()
        return Rect(left, top, left + width, top + height)
    }

    private fun faceImageRect(metrics: PageMetrics, rect: Rect): Rect? {
        val faceImageMetrics = metrics.faceImages.firstOrNull() ?: return null
        // A face area that ends at the page's right and bottom edges gets no placeholder.
        if (faceImageMetrics.area.right == metrics.physicalSize.width &&
            faceImageMetrics.area.bottom == metrics.physicalSize.height
        ) {
            return null
        }
        val frame = faceImageMetrics.size
        val scale = rect.width() / metrics.physicalSize.width
        val outer = toScaledRect(faceImageMetrics.area, scale, rect.left, rect.top)

        val frameW = (frame.width * scale + 0.5f).toInt()
        val frameH = (frame.height * scale + 0.5f).toInt()
        // The scaled face frame is centered inside its scaled area; for example, a 100 px area
        // holding an 80 px frame starts 10 px in.
        val outerX = outer.left + (outer.width() - frameW) / 2
        val outerY = outer.top + (outer.height() - frameH) / 2
        return Rect(outerX, outerY, outerX + frameW, outerY + frameH)
    }

    /**
     * Produces rows lines of columns '<' joined by newlines with none at the end; for example, 2
     * rows of 3 give <<< and <<< on two lines.
     */
    private fun blankMrzText(size: MRZSize): String {
        val line = buildString {
            repeat(size.columns) { append('<') }
        }
        return buildString {
            repeat(size.rows) { i ->
                if (i > 0) append('\n')
                append(line)
            }
        }
    }

    /**
     * Picks the size with the most characters (rows times columns). On a tie the earlier size
     * stays, and an empty or null list gives null.
     */
    private fun largestMrzSize(configuration: PageCaptureConfiguration): MRZSize? {
        val sizes = configuration.pageMetrics.allowedMRZSizes ?: return null
        var largest: MRZSize? = null
        for (size in sizes) {
            if (largest == null) {
                largest = size
            } else if (largest.rows * largest.columns < size.rows * size.columns) {
                largest = size
            }
        }
        return largest
    }

    /**
     * A null rect hides the view. Otherwise the view must already carry FrameLayout.LayoutParams,
     * or the cast throws ClassCastException.
     */
    private fun placeView(view: View, rect: Rect?, rotation: Int, viewWidth: Int, viewHeight: Int) {
        if (rect == null) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        val params = view.layoutParams as FrameLayout.LayoutParams
        val scaledView = rotateRect(rect, rotation, viewWidth, viewHeight)
        // Top-start gravity makes the margins act as offsets from the overlay's top-left corner.
        params.gravity = Gravity.TOP or Gravity.START
        params.leftMargin = scaledView.left
        params.topMargin = scaledView.top
        params.width = scaledView.width()
        params.height = scaledView.height()
        // The view is sized unrotated and then turned by the display rotation, which rotateRect
        // has already allowed for.
        view.rotation = rotation.toFloat()
        view.layoutParams = params
    }

    private fun placeFaceImage(
        view: View?,
        configuration: PageCaptureConfiguration?,
        rect: Rect,
        rotation: Int,
        viewWidth: Int,
        viewHeight: Int
    ) {
        view ?: return
        // The view is hidden when the configuration lacks a face option, and also, through
        // placeView, when faceImageRect returns null.
        if (configuration != null && configuration.hasPageCaptureOption(PageCaptureOption.HAS_FACE_IMAGE)) {
            placeView(view, faceImageRect(configuration.pageMetrics, rect), rotation, viewWidth, viewHeight)
        } else {
            view.visibility = View.GONE
        }
    }

    private fun fillMrzPlaceholder(configuration: PageCaptureConfiguration, view: TextView) {
        val size = largestMrzSize(configuration) ?: return
        val text = blankMrzText(size)
        TextAutoFitter.autoFitText(view, text, view.layoutParams.width, view.layoutParams.height)
    }

    private fun mrzRect(metrics: PageMetrics, rect: Rect): Rect? {
        val mrz = metrics.mrzLocation ?: return null
        val scale = rect.width() / metrics.physicalSize.width
        return toScaledRect(mrz, scale, rect.left, rect.top)
    }

    private fun placeMrz(
        view: View?,
        configuration: PageCaptureConfiguration?,
        rect: Rect,
        rotation: Int,
        viewWidth: Int,
        viewHeight: Int
    ) {
        view ?: return
        if (configuration == null || !configuration.hasPageCaptureOption(PageCaptureOption.HAS_MRZ)) {
            view.visibility = View.GONE
            return
        }
        val mrzRect = mrzRect(configuration.pageMetrics, rect)
        placeView(view, mrzRect, rotation, viewWidth, viewHeight)
        // placeView hides the view when the metrics have no MRZ location. The placeholder is
        // fitted only into a visible TextView, using the width and height placeView has just set.
        if (view.visibility == View.VISIBLE && view is TextView) {
            fillMrzPlaceholder(configuration, view)
        }
    }

    fun layout(
        indicator: View,
        imageView: View?,
        mrzView: View?,
        overlayWidth: Int,
        overlayHeight: Int,
        previewSizeInPixels: SizeF,
        displayScale: Float,
        displayRotation: Int,
        pageConfiguration: PageCaptureConfiguration
    ) {
        // When isRotated90 is true, the layout and preview sizes are swapped so the page is laid
        // out unrotated; rotateRect then turns each rect back.
        val swapped = OrientationUtils.isRotated90(displayRotation)
        val layoutWidth = if (swapped) overlayHeight else overlayWidth
        val layoutHeight = if (swapped) overlayWidth else overlayHeight
        val previewWidth = if (swapped) previewSizeInPixels.height else previewSizeInPixels.width
        val previewHeight = if (swapped) previewSizeInPixels.width else previewSizeInPixels.height
        val pageWidth = pageConfiguration.pageMetrics.physicalSize.width
        val pageHeight = pageConfiguration.pageMetrics.physicalSize.height
        // The smaller ratio makes the whole page fit the preview. For example, a 1000x600 preview
        // and a 100x50 page give min(10, 12) = 10, and displayScale 0.8 then yields an 800x400
        // rect centered in the layout.
        val fitScale = min(previewWidth / pageWidth, previewHeight / pageHeight)
        val scaledWidth = (pageWidth * displayScale * fitScale).toInt()
        val scaledHeight = (pageHeight * displayScale * fitScale).toInt()
        val left = (layoutWidth - scaledWidth) / 2
        val top = (layoutHeight - scaledHeight) / 2
        val rect = Rect(left, top, left + scaledWidth, top + scaledHeight)
        placeView(indicator, rect, displayRotation, layoutWidth, layoutHeight)
        placeFaceImage(imageView, pageConfiguration, rect, displayRotation, layoutWidth, layoutHeight)
        placeMrz(mrzView, pageConfiguration, rect, displayRotation, layoutWidth, layoutHeight)
    }
}
