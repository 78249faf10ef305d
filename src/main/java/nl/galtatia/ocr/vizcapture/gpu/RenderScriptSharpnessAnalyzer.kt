/*
 * Scores sharpness over one or more quadrilateral regions of the gray input with RenderScript,
 * working in 16-pixel blocks. prepareBlocks runs the kernels once per region and stores the two
 * counters each run leaves in sharpCounts. analyze later turns the stored pairs into per-region
 * counts and one pass/fail flag. Both calls share blockResults, so analyze reflects the most
 * recent prepare call. Buffers are fixed at construction, and dimension changes are refused.
 */
package nl.galtatia.ocr.vizcapture.gpu

import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.Type
import app.capture.VizRenderer
import app.document.capture.Quadrilateral
import app.render.RsInputPreparer

class RenderScriptSharpnessAnalyzer(
    rs: RenderScript,
    private val viz: VizRenderer,
    private val inputPreparer: RsInputPreparer,
    width: Int,
    height: Int,
) : SharpnessAnalyzer {
    /**
     * One float per 16 by 16 block; integer division drops partial blocks, so 1000 by 720 gives 62
     * by 45.
     */
    private val sharpnessMap: Allocation = Allocation.createTyped(
        rs, Type.createXY(rs, Element.F32(rs), width / 16, height / 16),
    )
    /**
     * Two counters per kernel run; the first becomes the region's sharp count.
     */
    private val sharpCounts: Allocation = Allocation.createTyped(rs, Type.createX(rs, Element.I32(rs), 2))
    private val boxCoordinates = Allocation.createTyped(rs, Type.createX(rs, Element.F32_2(rs), 4))
    private val sharpnessOut = Allocation.createTyped(rs, Type.createX(rs, Element.F32(rs), 1))
    /**
     * Counter pairs, two entries per prepared region, in prepare order.
     */
    private var blockResults = IntArray(0)

    init {
        viz.setBoxCoordinates(boxCoordinates)
        viz.setBlockSize(16)
        viz.setSharpnessMap(sharpnessMap)
        viz.setSharpCounts(sharpCounts)
        viz.setSharpnessWidth(width)
        viz.setSharpnessHeight(height)
        viz.setSharpnessOut(sharpnessOut)
    }

    override fun updateDimensions(width: Int, height: Int) {
        throw UnsupportedOperationException("Update dimensions is not supported on RenderScript")
    }

    override fun prepareDocument(documentInside: Quadrilateral) = prepareBlocks(listOf(documentInside), false)

    override fun prepareBlocks(documentInside: List<Quadrilateral>, lowResolution: Boolean) {
        // Threshold 0.4 for low resolution, 2 otherwise; prepareDocument always takes the 2 path.
        if (lowResolution) {
            viz.setSharpnessThreshold(0.4f)
        } else {
            viz.setSharpnessThreshold(2f)
        }

        // Replaced on every call, so the results of an earlier prepare are discarded.
        blockResults = IntArray(documentInside.size * 2)
        val blockResultCounts = IntArray(2)

        documentInside.forEachIndexed { blockIndex, block ->
            block.copyToAllocation(boxCoordinates)
            // The gray input and the sharpness map are rebound for each region before the kernels
            // run.
            viz.setGrayInput(inputPreparer.getGray())
            viz.computeSharpnessMap(sharpnessMap)

            viz.runSharpness()

            sharpCounts.copyTo(blockResultCounts)
            // Region k's pair lands at indexes 2k and 2k+1.
            blockResultCounts.copyInto(blockResults, blockIndex * 2)
        }
    }

    override fun destroy() {
        sharpnessMap.destroy()
        sharpCounts.destroy()
        boxCoordinates.destroy()
        sharpnessOut.destroy()
    }

    /**
     * Here lowResolution picks the pass threshold, independently of the flag given to
     * prepareBlocks.
     */
    override fun analyze(lowResolution: Boolean): SharpnessAnalyzer.SharpnessResult {
        val blockSharpness = IntArray(blockResults.size / 2)

        val sharpness = FloatArray(1)
        sharpnessOut.copyTo(sharpness)


        // Keeps the first counter of each pair as that region's sharp count.
        blockResults.indices.step(2).forEach {
            blockSharpness[it / 2] = blockResults[it]
            val blockTotal = blockResults[it + 1]
        }

        // Every region must reach 40 in low resolution or 20 otherwise; with no prepared regions
        // the array is empty and all() returns true.
        val allBlocksSharp = blockSharpness.all {
            if (lowResolution) {
                it >= 40
            } else {
                it >= 20
            }
        }

        return SharpnessAnalyzer.SharpnessResult(
            blockSharpness,
            allBlocksSharp,
            sharpness[0],
        )
    }
}
