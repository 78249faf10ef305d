/*
 * Counts the pixels that RenderScript kernels mark in a camera frame, and looks for boxed regions
 * inside a document, through a shared VizRenderer. Every GPU buffer is sized once from the
 * constructor's width and height and bound to the renderer in init, so dimension changes are
 * refused. A caller runs prepareInputs for each frame first: it uploads the four quadrilaterals
 * and zeroes the pixel counter. After that, evaluate and detectDocumentBorder read back what the
 * kernels produced. Border detection copies the mask to the CPU, then filters the connected boxes
 * by size, by area and by how much of the document boundary they cover.
 */
package nl.galtatia.ocr.vizcapture.gpu

import android.graphics.Rect
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.Type
import app.capture.VizRenderer
import app.document.capture.PixelSum
import app.document.capture.Quadrilateral
import app.render.RsBoxDetector
import app.render.RsFindBoxesScript
import app.render.RsInputPreparer

class RenderScriptBorderAnalyzer(
    rs: RenderScript,
    private val viz: VizRenderer,
    private val inputPreparer: RsInputPreparer,
    private val findBoxes: RsFindBoxesScript,
    private val width: Int,
    private val height: Int,
) : DocumentBorderAnalyzer {
    /**
     * One unsigned 32-bit slot per image row, handed to the renderer as its row counts.
     */
    private val rowCounts = Allocation.createTyped(rs, Type.createX(rs, Element.U32(rs), height))
    private val thresholdOutput = Allocation.createTyped(rs, Type.Builder(rs, Element.U8(rs)).setY(height).create())
    /**
     * Single counter that evaluate reads back; prepareInputs sets it to zero each frame.
     */
    private val pixelCount = Allocation.createTyped(rs, Type.createX(rs, Element.U32(rs), 1))
    /**
     * One byte per pixel, width by height; detectBorder copies it into maskBytes, where isPixelSet
     * tests bit 4.
     */
    private val mask = Allocation.createTyped(rs, Type.createXY(rs, Element.U8(rs), width, height))
    private val histogram = Allocation.createTyped(rs, Type.createX(rs, Element.U32(rs), 256))
    /**
     * 256 bins for every image row.
     */
    private val histogram2d = Allocation.createTyped(rs, Type.createXY(rs, Element.U32(rs), 256, height))
    /**
     * Host-side copies reused across calls; readHistogram returns histogramBins itself, so each
     * read overwrites the previous result.
     */
    private val maskBytes = ByteArray(width * height)
    private val histogramBins = IntArray(256)
    private val sharpnessFilter = RsBoxDetector(rs, viz, width, height, false)
    private val actualLines: Allocation
    private val insideLines: Allocation
    private val edgeLines: Allocation
    private val outsideLines: Allocation

    init {
        // Each quadrilateral is uploaded as four float2 corner points.
        val type = Type.createX(rs, Element.F32_2(rs), 4)
        actualLines = Allocation.createTyped(rs, type)
        insideLines = Allocation.createTyped(rs, type)
        edgeLines = Allocation.createTyped(rs, type)
        outsideLines = Allocation.createTyped(rs, type)

        // Bound once, to buffers whose sizes come from the constructor; nothing rebinds them
        // later, and updateDimensions throws instead.
        viz.setWidth(width)
        viz.setHeight(height)
        viz.setActualLines(actualLines)
        viz.setInsideLines(insideLines)
        viz.setEdgeLines(edgeLines)
        viz.setOutsideLines(outsideLines)
        viz.setRowCounts(rowCounts)
        viz.setPixelCount(pixelCount)
        viz.setHistogram(histogram)
        viz.setHistogram2d(histogram2d)
        viz.setMask(mask)
    }

    override fun updateDimensions(newWidth: Int, newHeight: Int) {
        throw UnsupportedOperationException("Update dimensions is not supported on RenderScript")
    }

    override fun prepareInputs(actual: Quadrilateral, inside: Quadrilateral, edge: Quadrilateral, outside: Quadrilateral, runConnectedComponents: Boolean) {
        actual.copyToAllocation(actualLines)
        inside.copyToAllocation(insideLines)
        edge.copyToAllocation(edgeLines)
        outside.copyToAllocation(outsideLines)

        // The blurred Y plane from the input preparer feeds the threshold pass, with the fixed
        // threshold 242.
        viz.setBlurredInput(inputPreparer.getBlurredY())
        viz.setThresholdValue(242.toShort())

        // Reset so that the count evaluate reads back covers this frame only.
        pixelCount.copyFrom(intArrayOf(0))

        // Threshold output is enabled only when connected components will run, which is also the
        // only case in which detectDocumentBorder does any work.
        if (runConnectedComponents) {
            viz.enableThresholdOutput(thresholdOutput)
        } else {
            viz.disableThresholdOutput(thresholdOutput)
        }
    }

    /**
     * Three outcomes: null when components are off or the box pipeline fails; false when the
     * histogram median is 128 or less or no box survives filtering; true when at least one box
     * survives.
     */
    override fun detectDocumentBorder(runConnectedComponents: Boolean, documentBorder: Quadrilateral) = if (!runConnectedComponents) {
        null
    } else {
        viz.setHistogramOutput(histogram)
        if (medianBin() > 128) {
            detectBorder(documentBorder)
        } else {
            false
        }
    }

    /**
     * Frees every allocation and the box detector; the analyzer cannot be used afterwards.
     */
    override fun destroy() {
        actualLines.destroy()
        insideLines.destroy()
        edgeLines.destroy()
        outsideLines.destroy()
        thresholdOutput.destroy()
        rowCounts.destroy()
        pixelCount.destroy()
        mask.destroy()
        histogram.destroy()
        histogram2d.destroy()
        sharpnessFilter.release()
    }

    /**
     * Runs the count kernel, then divides the counter by the frame area. For a 1280 by 720 frame,
     * the 0.0038 cut-off means more than about 3502 pixels must be counted for the flag to be
     * true.
     */
    override fun evaluate(): DocumentBorderAnalyzer.BorderResult {
        viz.computeCounts()
        val percentageFilled = readPixelCount().toFloat() / (width * height).toFloat()
        return DocumentBorderAnalyzer.BorderResult(percentageFilled > 0.0038f, percentageFilled)
    }

    /**
     * Returns the fraction of the document's boundary points that lie inside the box grown by 5
     * pixels and have bit 4 set in the mask. If no boundary point lies in the grown box the result
     * is 0/0, which is NaN and fails the 0.2 check in detectBorder.
     */
    private fun measureSharpness(rect: Rect, documentBorder: Quadrilateral): Float {
        val paddedRect = insetRect(rect, 5)
        return documentBorder.boundaryPoints { x, y ->
            checkPixel(paddedRect, this, x, y)
        }.let { (count, highlighted) -> highlighted.toFloat() / count }
    }

    /**
     * A negative inset enlarges the box: left 10 and right 20 become 5 and 25.
     */
    private fun insetRect(rect: Rect, amount: Int) = Rect(rect).apply { inset(-amount, -amount) }

    // A pixel counts as set when bit 4 of its mask byte is 1
    private fun isPixelSet(x: Int, y: Int): Boolean {
        // Row-major index into the mask copy; an index outside the array reads as unset.
        val index = y * width + x
        return if (index in maskBytes.indices) {
            val value = maskBytes[index].toInt()
            (value shr 4) and 1 == 1
        } else {
            false
        }
    }

    private fun readHistogram(): IntArray {
        histogram.copyTo(histogramBins)
        return histogramBins
    }

    /**
     * Returns the lowest bin whose running total reaches half the total count. Example: with 1000
     * samples the target is 500; if bins 0 to 130 hold 480 and bin 131 holds 40, the total reaches
     * 520 at bin 131, which is returned. An all-zero histogram gives a target of 0 and returns bin
     * 0.
     */
    private fun medianBin(): Int {
        val histogram = readHistogram()
        val median = histogram.sum() / 2

        var acc = 0
        for (i in histogram.indices) {
            acc += histogram[i]
            if (acc >= median) {
                return i
            }
        }

        return 255
    }

    private fun readPixelCount(): Int {
        val result = IntArray(1)
        pixelCount.copyTo(result)

        return result[0]
    }

    /**
     * Runs the box detector over the RGBA input with threshold 0.9 and the mask as output, then
     * inspects the boxes it finds.
     */
    private fun detectBorder(documentBorder: Quadrilateral): Boolean? {
        viz.setInput(inputPreparer.getRgba())
        viz.setThreshold(0.9f)
        viz.setMaskOutput(mask)
        if (!sharpnessFilter.runPipeline()) {
            return null
        }

        val boxes = sharpnessFilter.detectBoxes(findBoxes)
        if (boxes > 0) {
            // Copied only when boxes exist, since only the boundary test reads it.
            mask.copyTo(maskBytes)

            val boxCounts = findBoxes.getCounts()
            val boxData = findBoxes.getBoxData()
            val boxCandidates = mutableListOf<Rect>()
            val maxHeight = documentBorder.maxHeight()
            val maxWidth = documentBorder.maxWidth()

            // Index 0 is skipped. Each box has two count entries and four data entries, laid out
            // as left, right, top, bottom; a box is considered only when both of its counts equal
            // 1.
            for (i in 1 until boxes) {
                val top = boxCounts[i * 2] == 1
                val bottom = boxCounts[i * 2 + 1] == 1

                if (top && bottom) {
                    val left = boxData[i * 4]
                    val right = boxData[i * 4 + 1]
                    val top = boxData[i * 4 + 2]
                    val bottom = boxData[i * 4 + 3]
                    val extent = Rect(left, top, right, bottom)
                    val widthRatio = extent.width() / maxHeight
                    val heightRatio = extent.height() / maxWidth
                    // Drops boxes whose size ratios against the document are below 0.1.
                    if (!(widthRatio >= 0.1f && heightRatio >= 0.1f)) {
                        continue
                    }

                    val highlighted = measureSharpness(extent, documentBorder)
                    val area = documentBorder.area.toFloat()
                    val extentArea = extent.width().toFloat() * extent.height() / area

                    // Keeps a box when at least 20% of its checked boundary points are set and it
                    // covers under 40% of the document area; for example, a 200 by 100 box in a
                    // document of area 100000 gives 0.2 and passes the area test.
                    if (highlighted >= 0.2f && extentArea < 0.4f) {
                        boxCandidates.add(extent)
                    }
                }
            }

            return boxCandidates.size > 0
        }

        return false
    }

    companion object {
        /**
         * Each boundary point yields a pair of checked and set values: (1,1) inside the box and
         * set, (1,0) inside but unset, (0,0) outside. measureSharpness destructures the totals as
         * count and highlighted.
         */
        private fun checkPixel(rect: Rect, borderAnalyzer: RenderScriptBorderAnalyzer, x: Int, y: Int) = if (rect.contains(x, y)) {
            if (borderAnalyzer.isPixelSet(x, y)) {
                PixelSum(1, 1)
            } else {
                PixelSum(1, 0)
            }
        } else {
            PixelSum(0, 0)
        }
    }
}
