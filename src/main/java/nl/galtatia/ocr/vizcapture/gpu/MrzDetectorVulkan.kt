/*
 * Runs the native MRZ stage on the shared prepared input. scan, applyRegion and detectCount each
 * run one native step on the same handle. getBoxData and readMask copy native results into arrays
 * owned here and return those same arrays. width and height are kept here to size the mask and to
 * shift the scan area in scan.
 */
package nl.galtatia.ocr.vizcapture.gpu

import android.graphics.RectF
import app.capture.PageTransform
import app.render.NativeCalls
import app.render.RegionScanner

class MrzDetectorVulkan(
    private val context: VulkanContext,
    private val inputPreparer: InputPreparerVulkan,
    private var width: Int,
    private var height: Int
) : RegionScanner {
    var nativeHandle: Long = NativeCalls.checkHandle(
        nativeInit(
            context.nativeHandle, inputPreparer.nativeHandle, width, height
        )
    )
        private set

    /**
     * A fixed box buffer, reused and returned on every getBoxData call.
     */
    private val boxesBuffer: IntArray = IntArray(32000)
    /**
     * One byte per pixel of the current width and height.
     */
    private var mrzBuffer: ByteArray = ByteArray(width * height)

    override fun getWidth() = width

    override fun getHeight() = height

    override fun destroy() {
        nativeDestroy(nativeHandle)
        nativeHandle = 0
    }

    override fun updateSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        // Reallocates only when the pixel count changes. Example: going to 1280x720 needs 921600
        // bytes, and a later call with 720x1280 keeps the same array.
        if (mrzBuffer.size != width * height) {
            mrzBuffer = ByteArray(width * height)
        }
        NativeCalls.checkResult(nativeUpdateDimensions(nativeHandle, width, height))
    }

    override fun getBoxData(): IntArray {
        // The caller receives the shared array, which the next getBoxData call overwrites.
        nativeGetBoxesBuffer(nativeHandle, boxesBuffer)
        return boxesBuffer
    }

    override fun detectCount(): Int {
        return nativeFindBoxes(nativeHandle)
    }

    override fun readMask(): ByteArray {
        nativeGetMrzBuffer(nativeHandle, mrzBuffer)
        return mrzBuffer
    }

    override fun scan(mapping: PageTransform, mrzArea: RectF) {
        // Shifts the caller's RectF in place by the gap between this detector's height and the
        // mapping height. Example: height 720 and mapping.height 500 move the area down by 220.
        mrzArea.offset(0f, (height - mapping.height).toFloat())
        NativeCalls.checkResult(
            nativeBinarize(
                nativeHandle, mrzArea.left, mrzArea.top, mrzArea.right, mrzArea.bottom,
                mapping.homography.toFloatArray(), mapping.height
            )
        )
    }

    override fun applyRegion() {
        NativeCalls.checkResult(nativeSmoothen(nativeHandle))
    }

    private external fun nativeInit(
        context: Long, inputBuffer: Long, width: Int, height: Int
    ): Long
    private external fun nativeUpdateDimensions(mrzDetector: Long, width: Int, height: Int): Boolean
    private external fun nativeSmoothen(mrzDetector: Long): Boolean
    private external fun nativeFindBoxes(mrzDetector: Long): Int
    private external fun nativeBinarize(
        mrzDetector: Long, left: Float, top: Float, right: Float, bottom: Float,
        perspectiveMatrix: FloatArray, mapHeight: Int
    ): Boolean
    private external fun nativeDestroy(mrzDetector: Long)
    private external fun nativeGetBoxesBuffer(mrzDetector: Long, boxesBuffer: IntArray)
    private external fun nativeGetMrzBuffer(mrzDetector: Long, mrzBuffer: ByteArray)
}
