/*
 * Draws the capture overlay through a native renderer that writes into a Surface built from a
 * TextureView. Surface setup is lazy: ensureSurface creates the Surface the first time a render
 * call finds the view available, and setTextureView resets this so the next call attaches again.
 * An indicator View is drawn into a Bitmap held in OverlayTexture and uploaded only when marked
 * dirty. renderFrame and renderDocument recompute the native overlay variables from the detected
 * document quadrilateral on every call. sendOutput submits work only after a surface has been
 * attached. destroy releases the Surface before the native object.
 */
package nl.galtatia.ocr.vizcapture.gpu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.Surface
import android.view.TextureView
import android.view.View
import app.capture.PageTransformFactory
import app.document.capture.MrzResult
import app.document.capture.Quadrilateral
import pk.computePageScale
import nl.galtatia.ocr.vizcapture.model.OverlaySettings
import app.render.NativeCalls
import app.render.OverlayRenderer

class OverlayRendererVulkan(
    vulkanContext: VulkanContext,
    mrzDetector: MrzDetectorVulkan,
    linesDetector: LinesDetectorVulkan,
    width: Int,
    height: Int,
    private val rotationDegrees: Int
) : OverlayRenderer {
    /**
     * Set only through setTextureView; while it is null or unavailable, ensureSurface returns
     * false and the render calls draw nothing.
     */
    private var textureView: TextureView? = null
    /**
     * True once a Surface has been created for the current textureView; setTextureView sets it
     * back to false.
     */
    private var surfaceAttached = false
    private var surface: Surface? = null
    /**
     * Null until attachIndicator runs; updateOverlayVariables and drawIndicatorTexture return
     * early while it is null.
     */
    private var overlayTexture: OverlayTexture? = null
    /**
     * Set by markCanvasDirty and cleared after the next indicator redraw in renderDocument.
     */
    private var indicatorDirty = false

    private var nativeHandle: Long = NativeCalls.checkHandle(
        nativeInit(
            vulkanContext.nativeHandle, mrzDetector.nativeHandle, linesDetector.nativeHandle,
            width, height, rotationDegrees
        )
    )

    private fun updateOverlayVariables(
        detectedDocument: Quadrilateral, pageScale: Boolean,
        overlaySettings: OverlaySettings, vpWidth: Int, vpHeight: Int
    ) {
        // With no indicator attached, this returns without sending any variables to the native
        // side.
        val ot = overlayTexture ?: return
        // Aspect ratio of the indicator texture. Example: 400x250 gives 1.6, which is passed to
        // the transform factory.
        val documentAr = ot.width.toFloat() / ot.height
        // Builds a transform from the four detected corners to the texture rectangle of ot.width
        // by ot.height.
        val transform = PageTransformFactory.createTransform(
            documentAr.toDouble(), detectedDocument.leftTop, detectedDocument.rightTop,
            detectedDocument.rightBottom, detectedDocument.leftBottom, ot.width, ot.height
        )

        // Example: a guidance corner radius of 16 with a page scale of 0.75 gives 12. With
        // pageScale false the radius is passed unchanged.
        val scale =
            if (pageScale) computePageScale(
                detectedDocument, textureView, rotationDegrees, ot.width, vpWidth, vpHeight
            ) else 1.0f
        val correctedCornerRadius = scale * overlaySettings.guidanceIndicatorCornerRadius
        val maskColor = overlaySettings.backgroundMaskColor

        NativeCalls.checkResult(
            nativeSetUpOverlayVariables(
                nativeHandle, correctedCornerRadius,
                maskColor, ot.width,
                ot.height,
                transform.homography.inverse()!!.toFloatArray()
            )
        )
    }

    private fun createOverlayTexture(overlayView: View): OverlayTexture {
        val targetWidth = overlayView.layoutParams.width
        val targetHeight = overlayView.layoutParams.height
        // If the layout size is unchanged, the existing bitmap is reused inside a new
        // OverlayTexture for the new view, which avoids a fresh allocation.
        overlayTexture?.let { current ->
            if (current.width == targetWidth && current.height == targetHeight) {
                return OverlayTexture(overlayView, current.texture, targetWidth, targetHeight)
            }
        }
        val newBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
        return OverlayTexture(overlayView, newBitmap, targetWidth, targetHeight)
    }

    private fun drawIndicatorTexture() {
        val ot = overlayTexture ?: return
        // The view is drawn into the texture bitmap through a Canvas, and the bitmap is then
        // uploaded to the native renderer.
        val canvas = Canvas(ot.texture)
        ot.view.draw(canvas)
        NativeCalls.checkResult(nativeLoadIndicatorTexture(nativeHandle, ot.texture))
    }

    private fun drawIndicatorIfDirty() {
        // Redraws at most once per markCanvasDirty, so the View is not drawn again on every frame.
        if (indicatorDirty) {
            drawIndicatorTexture()
            indicatorDirty = false
        }
    }

    private fun ensureSurface(): Boolean {
        val tv = textureView
        if (tv == null || !tv.isAvailable) return false
        if (!surfaceAttached) {
            // surfaceAttached is set before the native call, so for each setTextureView the
            // Surface is created and handed over at most once. Later calls return true without
            // calling nativeSetSurface again.
            surfaceAttached = true
            surface = Surface(tv.surfaceTexture)
            return nativeSetSurface(nativeHandle, surface!!)
        }
        return true
    }

    override fun setDimensions(width: Int, height: Int, rotationDegrees: Int) {
        NativeCalls.checkResult(nativeUpdateDimensions(nativeHandle, width, height, rotationDegrees))
    }

    override fun markCanvasDirty() {
        indicatorDirty = true
    }

    override fun attachIndicator(overlayView: View) {
        overlayTexture = createOverlayTexture(overlayView)
        // Marks the indicator dirty so the next renderDocument draws the new view into its texture
        // before drawing.
        markCanvasDirty()
    }

    override fun renderBackground(overlaySettings: OverlaySettings) {
        // The result of ensureSurface is not checked here; the clear is issued either way.
        ensureSurface()
        nativeClearOverlay(nativeHandle, overlaySettings.backgroundMaskColor)
    }

    override fun destroy() {
        // The Java Surface is released and cleared before the native renderer is destroyed.
        surface?.release()
        surface = null
        nativeDestroy(nativeHandle)
        nativeHandle = 0
    }

    override fun setTextureView(view: TextureView?) {
        this.textureView = view
        // Resetting the flag makes the next ensureSurface build a Surface for the new view.
        surfaceAttached = false
    }

    override fun renderFrame(
        detectedDocument: Quadrilateral, overlaySettings: OverlaySettings, vpWidth: Int,
        vpHeight: Int
    ) {
        if (ensureSurface()) {
            // The mask pass uses the page scale for the corner radius; the indicator pass in
            // renderDocument uses a scale of 1.
            updateOverlayVariables(detectedDocument, true, overlaySettings, vpWidth, vpHeight)
            nativeDrawMask(nativeHandle)
        }
    }

    override fun renderDocument(
        detectedDocument: Quadrilateral, overlaySettings: OverlaySettings, vpWidth: Int,
        vpHeight: Int
    ) {
        if (ensureSurface()) {
            // The dirty indicator is redrawn and uploaded before the variables are updated and the
            // indicator is drawn, so this frame uses the new texture.
            drawIndicatorIfDirty()
            updateOverlayVariables(detectedDocument, false, overlaySettings, vpWidth, vpHeight)
            nativeDrawIndicator(nativeHandle)
        }
    }

    override fun sendOutput() {
        // Does nothing until ensureSurface has attached a Surface for the current view.
        if (surfaceAttached) {
            NativeCalls.checkResult(nativeExecute(nativeHandle))
        }
    }

    override fun uploadBoxes(ocrResult: MrzResult, scaleFactor: Float, overlaySettings: OverlaySettings) {
        // The rectangle starts inverted, so android.graphics.Rect.union takes the first non-empty
        // character rectangle as it is and grows from there.
        val boundingRect = Rect(Int.MAX_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MIN_VALUE)
        val rows = ocrResult.characters.size
        // The column count comes from the first row and is used as the stride for every row, so
        // all rows are expected to have this length and at least one row must exist.
        val columns = ocrResult.characters[0].size
        val floatArray = mrzRectBuffer
        ocrResult.characters.forEachIndexed { rowIndex, row ->
            row.forEachIndexed { columnIndex, rect ->
                val i = (rowIndex * columns + columnIndex) * 4
                floatArray[i] = rect.left
                floatArray[i + 1] = rect.top
                floatArray[i + 2] = rect.right
                floatArray[i + 3] = rect.bottom
                boundingRect.union(rect)
            }
        }
        // The bounding box of all characters follows the per-character rectangles.
        val i = columns * rows * 4
        floatArray[i] = boundingRect.left
        floatArray[i + 1] = boundingRect.top
        floatArray[i + 2] = boundingRect.right
        floatArray[i + 3] = boundingRect.bottom
        // The count passed is the number of characters, without the extra bounding box entry.
        nativeDrawMrz(nativeHandle, overlaySettings, scaleFactor, floatArray, rows * columns)
    }

    /**
     * Reused for every uploadBoxes call. 800 ints hold at most 199 character rectangles plus the
     * bounding box. It is declared below uploadBoxes but is initialized during construction,
     * before any call.
     */
    private val mrzRectBuffer = IntArray(800)

    /**
     * Pairs the indicator View with the bitmap it is drawn into and the layout size that bitmap
     * was made for.
     */
    private class OverlayTexture(
        val view: View,
        val texture: Bitmap,
        val width: Int,
        val height: Int
    )

    private external fun nativeInit(
        overlayRenderer: Long, mrzDetector: Long, linesDetector: Long,
        viewportWidth: Int, viewportHeight: Int, rotationDegrees: Int
    ): Long
    private external fun nativeUpdateDimensions(
        overlayRenderer: Long, viewportWidth: Int, viewportHeight: Int, rotationDegrees: Int
    ): Boolean
    private external fun nativeSetSurface(overlayRenderer: Long, surface: Surface): Boolean
    private external fun nativeExecute(adaptiveSensitivityDetector: Long): Boolean
    private external fun nativeSetUpOverlayVariables(
        maskRenderer: Long, cornerRadius: Float,
        backgroundColor: Int, width: Int, height: Int, invPerspectiveMatrix: FloatArray
    ): Boolean
    private external fun nativeLoadIndicatorTexture(overlayRenderer: Long, texture: Bitmap): Boolean
    private external fun nativeClearOverlay(maskRenderer: Long, maskColor: Int)
    private external fun nativeDrawMask(overlayRenderer: Long)
    private external fun nativeDrawIndicator(overlayRenderer: Long)
    private external fun nativeDrawMrz(
        overlayRenderer: Long, overlaySettings: OverlaySettings, scale: Float,
        mrzCharacters: IntArray, rowsTimesColumns: Int
    )
    private external fun nativeDestroy(maskRenderer: Long)
}
