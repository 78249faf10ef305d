/*
 * Draws a document-capture overlay with RenderScript into a TextureView, handing the pixel work to
 * a VizRenderer that shares this class's allocations. A View used as a guidance indicator is drawn
 * into an RGBA allocation. The output allocation is bound to a Surface built from the
 * TextureView's SurfaceTexture, and character boxes from an MRZ result are uploaded into a fixed
 * integer allocation. For each frame, callers render the background, frame or document, may upload
 * boxes, then call sendOutput to push the output allocation to the surface. Every render call
 * skips drawing while the TextureView is missing or unavailable, and renderFrame also does nothing
 * until attachIndicator has been called.
 */
package app.render

import android.graphics.Rect
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RSInvalidStateException
import android.renderscript.RenderScript
import android.renderscript.Short4
import android.renderscript.Type
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.View
import pk.computePageScale
import app.capture.PageTransformFactory
import app.capture.VizRenderer
import app.document.capture.MrzResult
import app.document.capture.Quadrilateral
import nl.galtatia.ocr.vizcapture.model.OverlaySettings

/**
 * Width, height and margin are handed to viz once in init and size the output allocation, and they
 * cannot change afterwards.
 */
internal class RenderScriptOverlayRenderer(
    private val renderScript: RenderScript,
    private val viz: VizRenderer,
    private val inputPreparer: RsInputPreparer,
    private val width: Int,
    private val height: Int,
    private val margin: Int
) : OverlayRenderer {
    
    /**
     * Shared with viz in init; uploadBoxes fills it with four ints (left, top, right, bottom) per
     * box, so its 800 ints hold up to 200 rectangles including the overall box.
     */
    private val inputAllocation = Allocation.createTyped(
        renderScript,
        Type.createX(renderScript, Element.I32(renderScript), 800)
    )

    private var textureView: TextureView? = null

    private var outputAllocation: Allocation? = null

    private var surface: Surface? = null

    private var indicator: Indicator? = null

    /**
     * Staging copy of the box coordinates in the same layout as inputAllocation, reused on every
     * upload.
     */
    private val boxBuffer = IntArray(800)

    /**
     * Set by markCanvasDirty and attachIndicator; only renderDocument redraws the indicator view
     * and clears it.
     */
    private var canvasDirty = false

    init {
        viz.setInputAllocation(inputAllocation)
        viz.setWidth(width)
        viz.setHeight(height)
        viz.setMargin(margin)
    }

    /**
     * Points viz at the indicator texture and at a transform from the document quadrilateral back
     * to indicator coordinates; returns without touching viz when no indicator is attached.
     */
    private fun configureRender(
        document: Quadrilateral,
        withPageScale: Boolean,
        overlaySettings: OverlaySettings,
        frameWidth: Int,
        frameHeight: Int
    ) {
        // Reject render if inputTexture is not available.
        val indicator = indicator ?: return
        // The transform is built from the indicator's aspect ratio and the four document corners,
        // clockwise from left-top; e.g. a 400x200 indicator passes 2.0.
        val inputTransform = PageTransformFactory.createTransform(
            indicator.width.toDouble() / indicator.height,
            document.leftTop,
            document.rightTop,
            document.rightBottom,
            document.leftBottom,
            indicator.width,
            indicator.height
        )

        viz.setIndicatorAllocation(indicator.texture)
        viz.setIndicatorWidth(indicator.width)
        viz.setIndicatorHeight(indicator.height)

        // With page scaling the corner radius follows computePageScale; renderDocument passes
        // false, so a radius of 12 stays 12 instead of being multiplied by the scale.
        val pageScale = if (withPageScale) {
            computePageScale(
                document,
                textureView,
                margin,
                indicator.width,
                frameWidth,
                frameHeight
            )
        } else {
            1.0f
        }
        viz.setCornerRadius(overlaySettings.guidanceIndicatorCornerRadius * pageScale)

        // The homography maps indicator space onto the page, so its inverse is needed here; the !!
        // throws a NullPointerException if inverse returns null.
        val finalTransform = inputTransform.homography.inverse()!!
        viz.setTransform(
            finalTransform.toMatrix3f()
        )
    }
    
    /**
     * Reuses the existing texture when the new view's layout size matches the attached one and
     * only wraps it with the new view; otherwise it destroys the old texture and allocates one
     * sized from the view's layout params.
     */
    private fun createIndicator(view: View): Indicator {
        val width = view.layoutParams.width
        val height = view.layoutParams.height
        indicator?.let {
            if (it.width == width && it.height == height) {
                return Indicator(view, it.texture, width, height)
            }
            it.releaseTexture()
        }
        // USAGE_IO_INPUT gives the allocation a Surface that drawIndicatorToTexture draws into
        // with a Canvas.
        val texture = Allocation.createTyped(
            renderScript,
            Type.createXY(renderScript, Element.RGBA_8888(renderScript), width, height),
            Allocation.USAGE_SCRIPT or Allocation.USAGE_GRAPHICS_TEXTURE or Allocation.USAGE_IO_INPUT
        )
        return Indicator(view, texture, width, height)
    }

    private fun drawIndicatorToTexture() {
        // Reject update inputTexture if indicator is not available.
        val indicator = indicator ?: return
        try {
            // Draws the view through the allocation's input surface, then ioReceive latches the
            // posted buffer so scripts read the new pixels.
            val surface = indicator.texture.surface
            val canvas = surface.lockCanvas(null)
            indicator.view.draw(canvas)
            surface.unlockCanvasAndPost(canvas)
            indicator.texture.ioReceive()
        } catch (e: IllegalArgumentException) {
            // A failed lock is only logged; flushCanvasIfDirty still clears the flag, so the
            // indicator is not redrawn until it is marked dirty again.
            Log.w(TAG, "Failed to lock canvas and update inputTexture", e)
        }
    }
    
    private fun flushCanvasIfDirty() {
        if (canvasDirty) {
            drawIndicatorToTexture()
            canvasDirty = false
        }
    }

    /**
     * Returns null while there is no view or its SurfaceTexture is not available, and that null
     * makes each render call skip its drawing.
     */
    private fun getSurfaceAllocation(): Allocation? {
        val textureView = textureView
        if (textureView == null || !textureView.isAvailable) {
            return null
        }
        // Created only on the first call with an available view. Later calls return the same
        // allocation until setTextureView sets a different view.
        if (outputAllocation == null) {
            val surfaceTexture = textureView.surfaceTexture
            surface = Surface(surfaceTexture)
            // USAGE_IO_OUTPUT ties this allocation to the Surface so ioSend in sendOutput presents
            // it in the TextureView; its size comes from the constructor width and height, not
            // from the view.
            outputAllocation = Allocation.createTyped(
                renderScript,
                Type.createXY(renderScript, Element.RGBA_8888(renderScript), width, height),
                Allocation.USAGE_IO_OUTPUT or Allocation.USAGE_SCRIPT
            ).apply {
                setSurface(this@RenderScriptOverlayRenderer.surface)
            }
        }
        return outputAllocation
    }
    
    /**
     * Sizes are fixed because init passes them to viz and the output allocation is created from
     * them.
     */
    override fun setDimensions(width: Int, height: Int, margin: Int) {
        throw UnsupportedOperationException("Update dimensions is not supported on RenderScript")
    }

    override fun markCanvasDirty() {
        canvasDirty = true
    }

    /**
     * Marking the canvas dirty makes the next renderDocument draw the new view into its texture.
     */
    override fun attachIndicator(view: View) {
        indicator = createIndicator(view)
        markCanvasDirty()
    }

    override fun renderBackground(overlaySettings: OverlaySettings) {
        getSurfaceAllocation()?.let { allocation ->
            viz.setOutputAllocation(allocation)
            viz.setBackgroundMask(
                overlaySettings.backgroundMaskColor.toRs()
            )
            viz.drawBackground(allocation)
        }
    }

    /**
     * Each allocation is destroyed before its Surface is released, and destroy failures on the
     * output and indicator are logged rather than thrown. The textureView reference is kept.
     */
    override fun destroy() {
        inputAllocation.destroy()
        outputAllocation?.apply {
            try {
                destroy()
            } catch (e: RSInvalidStateException) {
                Log.w(TAG, "Failed to destroy the overlay", e)
            }
        }
        surface?.release()
        surface = null
        indicator?.releaseTexture()
        indicator = null
    }

    override fun setTextureView(textureView: TextureView?) {
        // Views are compared by identity: the same view keeps the output allocation, while a
        // different view or null destroys it and releases its Surface, so the next render builds
        // both for the new view.
        if (textureView !== this.textureView) {
            outputAllocation?.apply {
                try {
                    destroy()
                } catch (e: RSInvalidStateException) {
                    Log.w(TAG, "Failed to destroy the overlay", e)
                }
            }
            outputAllocation = null
            surface?.release()
            surface = null
        }
        this.textureView = textureView
    }
    
    override fun renderFrame(
        document: Quadrilateral,
        overlaySettings: OverlaySettings,
        frameWidth: Int,
        frameHeight: Int
    ) {
        // The gray input is fetched even when the method returns early below.
        val allocation = inputPreparer.getGray()
        
        if (indicator == null) {
            return
        }
        
        getSurfaceAllocation()?.let {
            // Provide the viz renderer with an output allocation
            viz.setOutputAllocation(it)
            
            // Configure the output to match the input geometry
            configureRender(document, true, overlaySettings, frameWidth, frameHeight)
            
            // Draw the frame
            viz.drawFrame(allocation)
        }
    }
    
    /**
     * Unlike renderFrame, this draws the indicator into its texture first and keeps the corner
     * radius unscaled; without an indicator, configureRender returns early but drawDocument still
     * runs.
     */
    override fun renderDocument(
        document: Quadrilateral,
        overlaySettings: OverlaySettings,
        frameWidth: Int,
        frameHeight: Int
    ) {
        val allocation = inputPreparer.getGray()
        
        getSurfaceAllocation()?.let {
            // Provide the viz renderer with an output allocation
            viz.setOutputAllocation(it)
            
            // Draw the guidance indicator if needed
            flushCanvasIfDirty()

            // Configure the output to match the input geometry.
            configureRender(document, false, overlaySettings, frameWidth, frameHeight)
            
            // Draw the document
            viz.drawDocument(allocation)
        }
    }
    
    /**
     * Presents the last rendered output allocation on the TextureView's surface and does nothing
     * before one exists.
     */
    override fun sendOutput() {
        outputAllocation?.let {
            it.ioSend()
        }
    }
    
    override fun uploadBoxes(ocrResult: MrzResult, pageAlpha: Float, overlaySettings: OverlaySettings) {
        // Convert the scan areas into layered indices into the rendered image
        val overallBoxRect = Rect(
            Int.MAX_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MIN_VALUE
        )
        // cols is taken from the first row and each box index is r * cols + c, so the layout
        // assumes every row has the first row's length; characters[0] throws if there are no rows.
        val rows = ocrResult.characters.size
        val cols = ocrResult.characters[0].size
        for ((r, row) in ocrResult.characters.withIndex()) {
            for ((c, rect) in row.withIndex()) {
                // e.g. with 44 columns, row 1 column 2 is index 46, and its four coordinates go to
                // boxBuffer[184..187].
                val idx = r * cols + c
                boxBuffer[idx * 4] = rect.left
                boxBuffer[idx * 4 + 1] = rect.top
                boxBuffer[idx * 4 + 2] = rect.right
                boxBuffer[idx * 4 + 3] = rect.bottom
                // The bounding rect starts inverted so it holds no area; Rect.union then replaces
                // it with the first box and grows it with each later one.
                overallBoxRect.union(rect)
            }
        }
        // The overall box is written right after the n character boxes, so viz receives n + 1
        // rectangles; e.g. 2 rows of 44 give n = 88 and 356 ints, and the 800 ints limit n to 199.
        val n = rows * cols
        boxBuffer[n * 4] = overallBoxRect.left
        boxBuffer[n * 4 + 1] = overallBoxRect.top
        boxBuffer[n * 4 + 2] = overallBoxRect.right
        boxBuffer[n * 4 + 3] = overallBoxRect.bottom
        
        // Only the filled prefix is copied, and viz gets the count n so it can find the overall
        // box after the character boxes.
        inputAllocation.copy1DRangeFrom(0, (n + 1) * 4, boxBuffer)
        viz.setBoxAlpha(pageAlpha)
        viz.configureBoxes(
            overlaySettings.showLetters,
            overlaySettings.letterColor.toRs(),
            overlaySettings.showBoxes,
            overlaySettings.boxColor.toRs(),
            overlaySettings.showOverallBox,
            overlaySettings.overallBoxColor.toRs(),
            n
        )
    }

    /**
     * Reorders a packed ARGB color int into (red, green, blue, alpha) shorts in 0..255; e.g.
     * 0x80FF0000 becomes (255, 0, 0, 128).
     */
    private fun Int.toRs() = Short4(
        ((this shr 16) and 0xff).toShort(),
        ((this shr 8) and 0xff).toShort(),
        (this and 0xff).toShort(),
        ((this shr 24) and 0xff).toShort()
    )

    /**
     * Pairs the attached view with its texture and the layout size the texture was created with,
     * which createIndicator compares to decide whether to reuse it.
     */
    private class Indicator(
        val view: View, val texture: Allocation,
        val width: Int, val height: Int
    ) {
        fun releaseTexture() {
            try {
                texture.destroy()
            } catch (e: RSInvalidStateException) {
                Log.w(TAG, "Failed to destroy the indicator", e)
            }
        }
    }

    companion object {
        private const val TAG = "OverlayRenderer"
    }
}
