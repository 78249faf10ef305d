/*
 * Warps the prepared camera input into a flat page image through a native perspective corrector.
 * render allocates output arrays sized from the PageTransform. It then repeats correctOnce until
 * the output has non-zero pixels or 25 attempts have run. From the same pass it builds an ARGB
 * Bitmap and an NV21 camera image. Every attempt writes into the same arrays, so only the last
 * attempt's output is kept.
 */
package nl.galtatia.ocr.vizcapture.gpu

import android.graphics.Bitmap
import app.capture.FaceAndQRCodeDetector
import app.capture.PageTransform
import pk.yuv420Size
import app.render.NativeCalls

class PerspectiveCorrectorVulkan(
    vulkanContext: VulkanContext, inputPreparer: InputPreparerVulkan
) : FrameRenderer {
    private var nativeHandle: Long = NativeCalls.checkHandle(
        nativeInit(vulkanContext.nativeHandle, inputPreparer.nativeHandle)
    )

    private fun correctOnce(
        mapping: PageTransform,
        nv21Width: Int,
        nv21Height: Int,
        bitmapBuffer: IntArray,
        nv21Bytes: ByteArray
    ): Boolean {
        // Runs the warp with the mapping's homography first; the copy below reads the output of
        // this step.
        NativeCalls.checkResult(
            nativeExecute(
                this.nativeHandle, mapping.width, mapping.height,
                nv21Width, nv21Height, mapping.homography.toFloatArray()
            )
        )
        NativeCalls.checkResult(
            nativeCopyToOutput(
                this.nativeHandle, bitmapBuffer, nv21Bytes
            )
        )

        // Whether this attempt counts as done depends only on the sampled pixels, not on the
        // native return values.
        return hasContent(bitmapBuffer)
    }

    // Samples up to 100 pixels from the middle of the buffer for any non-zero value.
    private fun hasContent(bitmapBuffer: IntArray): Boolean {
        // Example: a 640x480 output has 307200 ints, so indices 153600 to 153699 are checked. A
        // buffer of fewer than 100 ints is checked from 0 to its end.
        val startIndex = if (bitmapBuffer.size < 100) 0 else bitmapBuffer.size / 2
        val endIndex = startIndex + 100
        for (i in startIndex until if (endIndex > bitmapBuffer.size) bitmapBuffer.size else endIndex) {
            if (bitmapBuffer[i] != 0) return true
        }
        return false
    }

    override fun updateDimensions() {
        NativeCalls.checkResult(nativeUpdateDimensions(nativeHandle))
    }

    override fun destroy() {
        nativeDestroy(nativeHandle)
        nativeHandle = 0
    }

    override fun render(mapping: PageTransform): FrameRenderer.RenderedFrame {
        val bitmap = Bitmap.createBitmap(mapping.width, mapping.height, Bitmap.Config.ARGB_8888)
        // NV21 dimensions are rounded down to even numbers. Example: 1001x667 becomes 1000x666,
        // while the bitmap keeps 1001x667.
        val nv21Width = mapping.width - (mapping.width % 2)
        val nv21Height = mapping.height - (mapping.height % 2)
        val nv21Bytes = ByteArray(yuv420Size(nv21Width, nv21Height))
        val bitmapBuffer = IntArray(bitmap.width * bitmap.height)
        var iteration = 0
        var hasContent: Boolean
        // Retry while the output is still empty, at most 25 times.
        do {
            hasContent = correctOnce(
                mapping, nv21Width, nv21Height, bitmapBuffer, nv21Bytes
            )
            iteration++
        } while (!hasContent && iteration < 25)
        // The bitmap is filled from the full-size ARGB buffer with a stride equal to its width.
        bitmap.setPixels(bitmapBuffer, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return FrameRenderer.RenderedFrame(bitmap, FaceAndQRCodeDetector.CameraImage(nv21Bytes, nv21Width, nv21Height, 0))
    }

    private external fun nativeInit(context: Long, inputPreparer: Long): Long
    private external fun nativeCopyToOutput(
        perspectiveCorrector: Long, outputBitmapBuffer: IntArray, outputNv21Buffer: ByteArray
    ): Boolean
    private external fun nativeExecute(
        perspectiveCorrector: Long, outputWidth: Int, outputHeight: Int, yuvWidth: Int,
        yuvHeight: Int, homography: FloatArray
    ): Boolean
    private external fun nativeUpdateDimensions(perspectiveCorrector: Long): Boolean
    private external fun nativeDestroy(perspectiveCorrector: Long)
}
