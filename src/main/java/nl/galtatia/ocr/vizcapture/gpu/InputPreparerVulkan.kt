/*
 * Owns the native input stage, which the other Vulkan classes attach to through nativeHandle.
 * loadImage converts each camera ImageProxy into the NV21 array held here and copies that array to
 * the native side. toBitmap reads a color image back out at the current frame size.
 * updateDimensions sends new sizes, offset and rotation to native code and keeps frameWidth and
 * frameHeight current for toBitmap. inputBuffer keeps the size set at construction.
 */
package nl.galtatia.ocr.vizcapture.gpu

import android.graphics.Bitmap
import androidx.camera.core.ImageProxy
import pk.imageToNv21
import app.render.NativeCalls
import app.render.PreparedInput

class InputPreparerVulkan(
    vulkanContext: VulkanContext,
    width: Int,
    height: Int,
    private var frameWidth: Int,
    private var frameHeight: Int,
    offsetX: Int,
    offsetY: Int,
    rotation: Int
) : PreparedInput {
    /**
     * Public so other Vulkan classes can pass it into their own nativeInit. Only this class can
     * change it, and destroy sets it to zero.
     */
    var nativeHandle: Long = NativeCalls.checkHandle(
        nativeInit(
            vulkanContext.nativeHandle, width, height, frameWidth,
            frameHeight, offsetX, offsetY, rotation
        )
    )
        private set

    // Room for one NV21 frame: full-size luma plus half-size interleaved chroma.
    val inputBuffer: ByteArray = ByteArray(width * height * 3 / 2)

    /**
     * Returns the same array instance each time, so a later loadImage overwrites what a caller
     * holds. Example: 1280x720 gives 1280*720*3/2 = 1382400 bytes.
     */
    override fun getInputBytes() = inputBuffer

    override fun toBitmap(): Bitmap {
        // The bitmap is sized from the latest frameWidth and frameHeight, and
        // nativeCopyStraightLargeColorToBitmap fills it in place.
        val result = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888)
        NativeCalls.checkResult(nativeCopyStraightLargeColorToBitmap(nativeHandle, result))
        return result
    }

    override fun destroy() {
        nativeDestroy(nativeHandle)
        nativeHandle = 0
    }

    override fun updateDimensions(
        width: Int, height: Int, frameWidth: Int, frameHeight: Int,
        offsetX: Int, offsetY: Int, rotation: Int
    ) {
        this.frameWidth = frameWidth
        this.frameHeight = frameHeight

        NativeCalls.checkResult(
            nativeUpdateDimensions(
                nativeHandle, width, height, frameWidth,
                frameHeight, offsetX, offsetY, rotation
            )
        )
    }

    override fun loadImage(image: ImageProxy) {
        // The conversion has to finish before nativeCopyInput, because that call reads the same
        // inputBuffer array.
        image.imageToNv21(inputBuffer)
        NativeCalls.checkResult(nativeCopyInput(nativeHandle, inputBuffer))
    }

    private external fun nativeInit(
        context: Long, width: Int, height: Int, frameWidth: Int, frameHeight: Int,
        offsetX: Int, offsetY: Int, rotation: Int
    ): Long
    private external fun nativeDestroy(inputPreparer: Long)
    private external fun nativeCopyInput(inputPreparer: Long, byteArray: ByteArray): Boolean
    private external fun nativeCopyStraightLargeColorToBitmap(inputPreparer: Long, bitmap: Bitmap): Boolean
    private external fun nativeUpdateDimensions(
        inputPreparer: Long, width: Int, height: Int, frameWidth: Int,
        frameHeight: Int, offsetX: Int, offsetY: Int, rotation: Int
    ): Boolean

}
