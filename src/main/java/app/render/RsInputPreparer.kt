/*
 * Turns one camera frame into lazily computed GPU images: color at output size, color and gray
 * crops, a blurred gray crop and luminance at output size. loadImage writes the frame into a
 * shared byte buffer, uploads it and clears all ready flags; each getter then converts and resizes
 * at most once until the next loadImage. With nonzero rotation, the resize writes into a
 * rotation-sized intermediate, and both buffers are handed to the VizRenderer with the target
 * size.
 */
package app.render

import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.renderscript.ScriptIntrinsicResize
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type
import androidx.camera.core.ImageProxy
import app.capture.VizRenderer
import pk.imageToNv21
import kotlin.math.max
import kotlin.math.min

class RsInputPreparer(renderScript: RenderScript, private val visualizer : VizRenderer, private val width: Int, private val height: Int, private val outWidth: Int, private val outHeight: Int, private val cropWidth: Int, private val cropHeight: Int, rotation: Int) : PreparedInput {
    /**
     * True when input and output have the same two sides in either order, e.g. 640x480 in and
     * 480x640 out; getScaledY then copies luminance without resampling.
     */
    private val squareInput = max(width, height) == max(outWidth, outHeight) && min(width, height) == min(outWidth, outHeight)
    /**
     * Holds 1.5 bytes per pixel with the full-size luminance plane first; 640x480 gives 460800
     * bytes, of which the first 307200 are luminance.
     */
    private val yuvBuffer = ByteArray(width * height * 3 / 2)
    private val yuvInput: Allocation
    private val rgbaInput: Allocation
    private val yuvPlane: Allocation
    /**
     * The four rotated intermediates are null for rotation 0, where the resize writes straight
     * into the final buffer.
     */
    private val rgbaCropRotated: Allocation?
    private val rgbaOutRotated: Allocation?
    private val yCropRotated: Allocation?
    private val yOutRotated: Allocation?
    private val rgbaCrop: Allocation
    private val rgbaOut: Allocation
    private val yCrop: Allocation
    private val yOut: Allocation
    private val blurredY: Allocation

    private val blurScript: ScriptIntrinsicBlur
    private val resizeScript: ScriptIntrinsicResize
    private val yuvToRgbScript: ScriptIntrinsicYuvToRGB

    /**
     * Per-frame cache flags: each getter sets its flag before working and returns the cached
     * buffer until loadImage clears them.
     */
    private var rgbaReady = false
    private var colorReady = false
    private var blurReady = false
    private var grayReady = false
    private var resizedReady = false

    /**
     * Rotation 180 keeps the given size and any value other than 0 or 180 swaps it, e.g. 300x200
     * becomes 200x300 for rotation 90.
     */
    private fun createRotatedAllocation(p: RenderScript, element: Element, rotation : Int, noStretchX : Int, noStretchY : Int) : Allocation? {
        return when(rotation) {
            0 -> null
            180 ->  Allocation.createTyped(p, Type.createXY(p, element, noStretchX, noStretchY))
            else -> Allocation.createTyped(p, Type.createXY(p, element, noStretchY, noStretchX))
        }
    }

    /**
     * Only binds buffers and sizes on the VizRenderer; no kernel is launched here.
     */
    private fun configureCrop(input : Allocation, output : Allocation, newWidth : Int, newHeight : Int, isRGBA : Boolean) {
        visualizer.bindInput(input)
        visualizer.setOutWidth(newWidth)
        visualizer.setOutHeight(newHeight)
        if (isRGBA) {
            visualizer.bindOutputRgba(output)
        } else {
            visualizer.bindOutputGray(output)
        }
    }

    init {
        // getInputBytes already works here because yuvBuffer is declared above the init block and
        // so is initialized first.
        yuvInput = Allocation.createTyped(renderScript, Type.createX(renderScript, Element.U8(renderScript), getInputBytes().size))
        rgbaInput = Allocation.createTyped(renderScript, Type.createXY(renderScript, Element.RGBA_8888(renderScript), width, height), Allocation.USAGE_SCRIPT or Allocation.USAGE_GRAPHICS_TEXTURE)
        yuvPlane = Allocation.createTyped(renderScript, Type.createXY(renderScript, Element.U8(renderScript), width, height), Allocation.USAGE_SCRIPT or Allocation.USAGE_GRAPHICS_TEXTURE)
        rgbaCropRotated = createRotatedAllocation(renderScript, Element.RGBA_8888(renderScript), rotation, cropWidth, cropHeight)
        rgbaOutRotated = createRotatedAllocation(renderScript, Element.RGBA_8888(renderScript), rotation, outWidth, outHeight)
        yCropRotated = createRotatedAllocation(renderScript, Element.U8(renderScript), rotation, cropWidth, cropHeight)
        yOutRotated = createRotatedAllocation(renderScript, Element.U8(renderScript), rotation, outWidth, outHeight)
        rgbaCrop = Allocation.createTyped(renderScript, Type.createXY(renderScript, Element.RGBA_8888(renderScript), cropWidth, cropHeight), Allocation.USAGE_SCRIPT or Allocation.USAGE_GRAPHICS_TEXTURE)
        rgbaOut = Allocation.createTyped(renderScript, Type.createXY(renderScript, Element.RGBA_8888(renderScript), outWidth, outHeight), Allocation.USAGE_SCRIPT or Allocation.USAGE_GRAPHICS_TEXTURE)
        yCrop = Allocation.createTyped(renderScript, Type.createXY(renderScript, Element.U8(renderScript), cropWidth, cropHeight))
        yOut = Allocation.createTyped(renderScript, Type.createXY(renderScript, Element.U8(renderScript), outWidth, outHeight))
        blurredY = Allocation.createTyped(renderScript, Type.createXY(renderScript, Element.U8(renderScript), cropWidth, cropHeight))
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8(renderScript))
        blurScript.setRadius(3f)
        resizeScript = ScriptIntrinsicResize.create(renderScript)
        yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript))
        // Bound once; every later conversion reads whatever loadImage last copied into yuvInput.
        yuvToRgbScript.setInput(yuvInput)
        visualizer.setRotation(rotation)
    }

    override fun getInputBytes(): ByteArray {
        return yuvBuffer
    }

    override fun toBitmap() : Bitmap {
        val bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        getRgb().copyTo(bitmap)
        return bitmap
    }

    override fun destroy() {
        yuvInput.destroy()
        rgbaInput.destroy()
        yuvPlane.destroy()
        rgbaCropRotated?.destroy()
        rgbaOutRotated?.destroy()
        yCropRotated?.destroy()
        yOutRotated?.destroy()
        rgbaCrop.destroy()
        rgbaOut.destroy()
        yCrop.destroy()
        yOut.destroy()
        blurredY.destroy()
        blurScript.destroy()
        resizeScript.destroy()
        yuvToRgbScript.destroy()
    }

    override fun updateDimensions(width: Int, height: Int, outWidth: Int, outHeight: Int, cropWidth: Int, cropHeight: Int, rotation: Int) {
        throw UnsupportedOperationException("Update dimensions is not supported on RenderScript")
    }

    override fun loadImage(image: ImageProxy) {
        // Must run before the getters for each frame: the same buffer is overwritten and uploaded,
        // then all five flags are cleared.
        image.imageToNv21(getInputBytes())

        yuvInput.copyFrom(getInputBytes())
        resizedReady = false
        // Chained assignment: every flag ends up false.
        grayReady = resizedReady
        rgbaReady = grayReady
        colorReady = rgbaReady
        blurReady = colorReady
    }

    //Copy and convert YUV to RGBA
    fun getRgb() : Allocation {
        if (colorReady) {
            return rgbaOut
        }
        colorReady = true
        // rgbaInput is at input size; the bicubic resize scales it to the output size or to its
        // rotated intermediate.
        yuvToRgbScript.forEach(rgbaInput)
        resizeScript.setInput(rgbaInput)
        if (rgbaOutRotated == null)
            resizeScript.forEach_bicubic(rgbaOut)
        else {
            resizeScript.forEach_bicubic(rgbaOutRotated)
            configureCrop(rgbaOutRotated, rgbaOut, outWidth, outHeight, true)
        }
        return rgbaOut
    }

    fun getScaledY() : Allocation {
        if (resizedReady) {
            return yOut
        }
        resizedReady = true
        // With matching sides the first width*height bytes are copied as they are; the same- or
        // swapped-size intermediate holds the same byte count.
        if (squareInput) {
            if (yOutRotated == null) {
                yOut.copy1DRangeFrom(0, width * height, getInputBytes())
            } else {
                yOutRotated.copy1DRangeFrom(0, width * height, getInputBytes())
                configureCrop(yOutRotated, yOut, outWidth, outHeight, false)
            }
        } else {
            // Otherwise the luminance plane is staged in yuvPlane at input size so the resize can
            // scale it to the output size.
            yuvPlane.copy1DRangeFrom(0, width * height, getInputBytes())
            resizeScript.setInput(yuvPlane)
            if (yOutRotated == null)
                resizeScript.forEach_bicubic(yOut)
            else {
                resizeScript.forEach_bicubic(yOutRotated)
                configureCrop(yOutRotated, yOut, outWidth, outHeight, false)
            }
        }
        return yOut
    }

    /**
     * Same path as getRgb but sized to the crop; it runs the color conversion again instead of
     * reusing getRgb's result.
     */
    fun getRgba() : Allocation {
        if (rgbaReady)
            return rgbaCrop
        rgbaReady = true
        
        //Convert YUV to RGBA
        yuvToRgbScript.forEach(rgbaInput)
        resizeScript.setInput(rgbaInput)
        if (rgbaCropRotated == null)
            resizeScript.forEach_bicubic(rgbaCrop)
        else {
            resizeScript.forEach_bicubic(rgbaCropRotated)
            configureCrop(rgbaCropRotated, rgbaCrop, cropWidth, cropHeight, true)
        }

        return rgbaCrop
    }

    fun getGray() : Allocation {
        if (grayReady)
            return yCrop
        grayReady = true
        //Copy Y to yuvPlane and scale
        yuvPlane.copy1DRangeFrom(0, width*height, getInputBytes())
        resizeScript.setInput(yuvPlane) //Scaling the Y-planes
        if (yCropRotated == null)
            resizeScript.forEach_bicubic(yCrop)
        else {
            resizeScript.forEach_bicubic(yCropRotated)
            configureCrop(yCropRotated, yCrop, cropWidth, cropHeight, false)
        }
        return yCrop
    }

    /**
     * May trigger getGray, so the blur reads the gray crop of the current frame.
     */
    fun getBlurredY() : Allocation {
        if (blurReady)
            return blurredY

        blurReady = true

        blurScript.setInput(getGray())
        blurScript.forEach(blurredY)
        return blurredY
    }
}
