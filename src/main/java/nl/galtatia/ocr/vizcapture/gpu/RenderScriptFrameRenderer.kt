/*
 * Warps the prepared RGB input into a page-sized RGBA image through a homography, then returns
 * that image both as a bitmap and as a YUV byte copy. Each render call allocates its output and
 * YUV buffers and destroys them before returning, so nothing is held between calls. Only the
 * sampler is set once, at construction. Dimension changes are refused.
 */
package nl.galtatia.ocr.vizcapture.gpu

import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.Sampler
import android.renderscript.Type
import app.capture.FaceAndQRCodeDetector
import app.capture.PageTransform
import app.capture.VizRenderer
import pk.yuv420Size
import app.render.RsInputPreparer

class RenderScriptFrameRenderer(private val renderScript: RenderScript, private val viz: VizRenderer, private val inputPreparer: RsInputPreparer) : FrameRenderer {

    init {
        viz.setSampler(Sampler.CLAMP_LINEAR(renderScript))
    }

    /**
     * A one-dimensional buffer of YUV elements, sized by yuv420Size for the frame rather than
     * shaped as a 2D image.
     */
    private fun createInputAllocation(width: Int, height: Int): Allocation = Allocation.createTyped(
        renderScript, Type.createX(renderScript, Element.YUV(renderScript), yuv420Size(width, height)),
    )

    /**
     * Width and height come from the RGBA allocation, so the YUV copy matches the rendered page
     * size; the temporary buffer is destroyed once its bytes are copied out.
     */
    private fun readFrame(allocation: Allocation): FaceAndQRCodeDetector.CameraImage {
        val width = allocation.type.x
        val height = allocation.type.y
        val input = createInputAllocation(width, height)

        bindAllocations(allocation, width, height, input)
        val result = copyFrameData(input, width, height)

        input.destroy()

        return result
    }

    private fun copyFrameData(input: Allocation, width: Int, height: Int): FaceAndQRCodeDetector.CameraImage {
        val data = ByteArray(input.bytesSize)
        input.copyTo(data)

        return FaceAndQRCodeDetector.CameraImage(data, width, height, 0)
    }

    private fun bindAllocations(allocation: Allocation, width: Int, height: Int, input: Allocation) {
        viz.setOutput(input)
        viz.setOutputWidth(width)
        viz.setOutputHeight(height)
        // The output target and its size must be set before convertToYuv runs.
        viz.convertToYuv(allocation)
    }

    private fun bindMapping(allocation: Allocation, mapping: PageTransform) {
        val rgb = inputPreparer.getRgb()
        viz.setRgbSource(rgb)
        viz.setCropWidth(rgb.type.x)
        viz.setCropHeight(rgb.type.y)
        // The page transform's homography becomes the 3x3 matrix the renderer maps through; the
        // crop size is the full RGB source.
        viz.setTransform(mapping.homography.toMatrix3f())
        viz.setRgbaOutput(allocation)
    }

    override fun updateDimensions() {
        throw UnsupportedOperationException("Update dimensions is not supported on RenderScript")
    }

    override fun destroy() {
    }

    override fun render(mapping: PageTransform): FrameRenderer.RenderedFrame {
        val output = Allocation.createTyped(
            renderScript, Type.createXY(renderScript, Element.RGBA_8888(renderScript), mapping.width, mapping.height),
        )
        bindMapping(output, mapping)
        // Waits for queued RenderScript work to finish before the result is copied to the bitmap.
        renderScript.finish()

        val rgb = Bitmap.createBitmap(mapping.width, mapping.height, Bitmap.Config.ARGB_8888)
        output.copyTo(rgb)

        val frameGray = readFrame(output)
        // Freed only after both the bitmap copy and the YUV conversion have read it.
        output.destroy()
        return FrameRenderer.RenderedFrame(rgb, frameGray)
    }
}
