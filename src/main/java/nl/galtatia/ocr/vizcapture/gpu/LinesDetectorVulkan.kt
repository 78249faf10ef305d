/*
 * Runs a native line detection pass over the prepared input and copies its four result arrays into
 * Kotlin IntArrays. computeSamples executes the pass and then fetches the buffers, so the getters
 * return data from the latest call. The arrays are allocated once in init from the constructor
 * size. Callers get these same arrays, not copies. nativeHandle is public so the glare detector
 * and overlay renderer can be built on top of it.
 */
package nl.galtatia.ocr.vizcapture.gpu

import kotlin.math.pow
import kotlin.math.sqrt
import app.render.LineSampler
import app.render.NativeCalls

class LinesDetectorVulkan(
    vulkanContext: VulkanContext,
    inputPreparer: InputPreparerVulkan,
    width: Int,
    height: Int,
) : LineSampler {
    var nativeHandle: Long = NativeCalls.checkHandle(
        nativeInit(
            vulkanContext.nativeHandle, inputPreparer.nativeHandle, width, height
        )
    )
        private set

    val houghRho: IntArray
    val houghVotes: IntArray
    val houghTheta: IntArray
    val houghLines: IntArray

    /**
     * Each getter returns the live array that computeSamples fills. nativeGetHoughBuffers receives
     * them in the order rho, theta, votes, lines, which is not the order of these getters.
     */
    override fun getHorizontalHits() = houghRho
    override fun getVerticalHits() = houghVotes
    override fun getDiagonalHits() = houghTheta
    override fun getDistances() = houghLines

    init {
        // Buffer size scales with half the frame diagonal.
        val houghSpaceSize = (sqrt((width / 2.0).pow(2.0) + (height / 2.0).pow(2.0)
        ).toInt() + 1) * 40
        // Example: for 1280x720 the half sides are 640 and 360, sqrt(539200) is about 734.3, which
        // truncates to 734, and (734 + 1) * 40 = 29400 ints for each of the four arrays.
        houghRho = IntArray(houghSpaceSize)
        houghTheta = IntArray(houghSpaceSize)
        houghVotes = IntArray(houghSpaceSize)
        houghLines = IntArray(houghSpaceSize)
    }

    override fun computeSamples() {
        // The pass must execute before the buffers are copied out, otherwise the arrays would hold
        // results of the previous frame.
        NativeCalls.checkResult(nativeExecute(nativeHandle))
        NativeCalls.checkResult(
            nativeGetHoughBuffers(
                nativeHandle, houghRho, houghTheta, houghVotes, houghLines
            )
        )
    }

    override fun destroy() {
        nativeDestroy(nativeHandle)
        nativeHandle = 0
    }

    override fun updateSize(width: Int, height: Int) {
        // Only the native side is resized; the four Kotlin arrays keep the length computed in
        // init.
        NativeCalls.checkResult(nativeUpdateDimensions(nativeHandle, width, height))
    }

    private external fun nativeInit(
        context: Long, inputPreparer: Long, width: Int, height: Int
    ): Long
    private external fun nativeDestroy(lineSampler: Long)
    private external fun nativeExecute(adjustedSensitivityDetector: Long): Boolean
    private external fun nativeUpdateDimensions(lineSampler: Long, width: Int, height: Int): Boolean
    private external fun nativeGetHoughBuffers(
        lineSampler: Long, houghRho: IntArray, houghTheta: IntArray,
        houghVotes: IntArray, houghLines: IntArray
    ): Boolean
}
