/*
 * Measures the sharpness of one or more quadrilateral blocks of the prepared input on the native
 * side and grades them in Kotlin. prepareBlocks runs the native pass once per block, stores two
 * ints per block in sharpnessBuffer and keeps the largest native maximum seen. prepareDocument is
 * the single-block, non-strict case. analyze reads the first value of each pair and passes only if
 * every block reaches 40 when strict, or 20 otherwise.
 */
package nl.galtatia.ocr.vizcapture.gpu

import app.document.capture.Quadrilateral
import kotlin.math.max
import app.render.NativeCalls

class SharpnessDetectorVulkan(
    vulkanContext: VulkanContext,
    inputPreparer: InputPreparerVulkan,
    width: Int,
    height: Int
) : SharpnessAnalyzer {
    private var nativeHandle: Long = NativeCalls.checkHandle(
        nativeInit(
            vulkanContext.nativeHandle, inputPreparer.nativeHandle, width, height
        )
    )

    /**
     * Empty until prepareBlocks runs; analyze then returns an empty array that counts as passing,
     * since all on an empty array is true.
     */
    private var sharpnessBuffer = intArrayOf()
    private var maxSharpness = 0f

    override fun updateDimensions(width: Int, height: Int) {
        nativeUpdateDimensions(nativeHandle, width, height)
    }

    override fun prepareDocument(documentInside: Quadrilateral) {
        prepareBlocks(listOf(documentInside), false)
    }

    override fun prepareBlocks(documentInside: List<Quadrilateral>, strict: Boolean) {
        // Both results are reset on each call, so nothing carries over from earlier blocks.
        this.maxSharpness = 0f
        this.sharpnessBuffer = IntArray(documentInside.size * 2)
        // Scratch arrays reused for each block; they are copied out before the next block
        // overwrites them.
        val blockSharpnessBuffer = IntArray(2)
        val maxSharpnessBuffer = FloatArray(1)
        documentInside.forEachIndexed { index, block ->
            if (strict) {
                // The strict flag only selects the ratio passed to the native pass.
                NativeCalls.checkResult(nativeExecute(nativeHandle, block.toFloatArray(), 0.4f))
            } else {
                NativeCalls.checkResult(nativeExecute(nativeHandle, block.toFloatArray(), 2f))
            }
            nativeCopyTo(nativeHandle, blockSharpnessBuffer, maxSharpnessBuffer)
            this.maxSharpness = max(this.maxSharpness, maxSharpnessBuffer[0])
            // Block index n goes to positions 2n and 2n+1. Example: block 3 fills indices 6 and 7.
            System.arraycopy(blockSharpnessBuffer, 0, this.sharpnessBuffer, index * 2, 2)
        }
    }

    override fun destroy() {
        nativeDestroy(nativeHandle)
        nativeHandle = 0
    }

    override fun analyze(strict: Boolean): SharpnessAnalyzer.SharpnessResult {
        // Each block stores two values; only the first one of each pair is evaluated.
        val sharpness = IntArray(this.sharpnessBuffer.size / 2)
        // Example: a buffer of 6 ints reads indices 0, 2 and 4 into sharpness[0], sharpness[1] and
        // sharpness[2].
        for (i in 0..this.sharpnessBuffer.size - 1 step 2) {
            sharpness[i / 2] = this.sharpnessBuffer[i]
        }

        return SharpnessAnalyzer.SharpnessResult(sharpness,
            sharpness.all { sharp ->
                if (strict) sharp >= 40
                else sharp >= 20
            }, maxSharpness)
    }

    private external fun nativeInit(
        context: Long, inputPreparer: Long, width: Int, height: Int
    ): Long
    private external fun nativeCopyTo(
        sharpnessDetector: Long, sharpnessBuffer: IntArray, maxSharpness: FloatArray
    )
    private external fun nativeDestroy(sharpnessDetector: Long)
    private external fun nativeUpdateDimensions(sharpnessDetector: Long, width: Int, height: Int): Boolean
    private external fun nativeExecute(
        sharpnessDetector: Long, documentInside: FloatArray, peRatio: Float
    ): Boolean
}
