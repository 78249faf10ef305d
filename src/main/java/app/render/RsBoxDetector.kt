/*
 * Drives two GPU passes over 16-bit frame-sized images and hands any boxes found to
 * RsFindBoxesScript. runPipeline rebinds every buffer, picks the plain or flipped row binding,
 * renders a frame and reports a one-byte flag; detectBoxes then renders edges into edgeMap, reads
 * a count and runs the box search only when that count is positive. All buffers live until
 * release.
 */
package app.render

import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.Type
import app.capture.VizRenderer

class RsBoxDetector(private val renderScript: RenderScript, private val visualizer: VizRenderer,
                    private val width: Int, private val height: Int, private val flipped: Boolean) {

    private val sourceImage: Allocation
    private val filtered: Allocation
    private val rowProfile: Allocation

    private val boxList: Allocation

    private val tmpImage: Allocation

    private val edgeMap: Allocation

    private val flagAlloc: Allocation
    private val countAlloc: Allocation

    /**
     * Any nonzero byte counts as true.
     */
    private fun readFlag():Boolean {
        val foundEdges = ByteArray(1)
        flagAlloc.copyTo(foundEdges)
        return foundEdges[0] != 0.toByte()
    }

    private fun readCount():Int {
        val count = IntArray(1)
        countAlloc.copyTo(count)
        return count[0]
    }

    private fun rotateHeights() {
        if (flipped) {
            visualizer.bindRowsFlipped(rowProfile)
        } else {
            visualizer.bindRows(rowProfile)
        }
    }

    /**
     * Called on every runPipeline, so all buffers, the mode and the size settings are bound again
     * before renderFrame.
     */
    private fun configureViz() {
        visualizer.bindRowProfile(rowProfile)
        visualizer.bindFiltered(filtered)
        visualizer.bindSource(sourceImage)
        visualizer.bindTmp(tmpImage)
        visualizer.bindBoxList(boxList)
        visualizer.bindFlags(flagAlloc)
        visualizer.bindCounts(countAlloc)

        visualizer.setMode(0)
        
        visualizer.setWidth(width)
        visualizer.setHeight(height)
        visualizer.bindBoxes(boxList)
    }

    init {
        // Every image buffer is width x height unsigned 16-bit and starts zero-filled; boxList
        // holds 8000 entries.
        val type = Type.createXY(renderScript, Element.U16(renderScript), width, height)
        sourceImage = Allocation.createTyped(renderScript, type)
        sourceImage.copyFrom(ShortArray(width * height))
        filtered = Allocation.createTyped(renderScript, type)
        filtered.copyFrom(ShortArray(width * height))
        rowProfile = Allocation.createTyped(renderScript, Type.createX(renderScript, Element.U16(renderScript), height))
        rowProfile.copyFrom(ShortArray(height))
        boxList = Allocation.createTyped(renderScript, Type.createX(renderScript, Element.U16(renderScript), 8000))
        boxList.copyFrom(ShortArray(8000))
        tmpImage = Allocation.createTyped(renderScript, Type.createXY(renderScript, Element.U16(renderScript), width, height))
        tmpImage.copyFrom(ShortArray(width * height))
        edgeMap = Allocation.createTyped(renderScript, Type.createXY(renderScript, Element.U16(renderScript), width, height))
        edgeMap.copyFrom(ShortArray(width * height))
        flagAlloc = Allocation.createTyped(renderScript, Type.createX(renderScript, Element.U8(renderScript), 1))
        countAlloc = Allocation.createTyped(renderScript, Type.createX(renderScript, Element.I32(renderScript), 1))
    }

    /**
     * finish comes before readCount so the queued edge and overlay work has completed; the count
     * is returned even when zero or negative, and in that case the box search is skipped.
     */
    fun detectBoxes(findBoxesScript: RsFindBoxesScript): Int {
        visualizer.renderEdges(sourceImage, edgeMap)
        visualizer.drawOverlay()
        renderScript.finish()
        val count = readCount()
        if (count > 0)
            findBoxesScript.findBoxes(edgeMap, flipped)
        return count
    }

    fun release() {
        sourceImage.destroy()
        filtered.destroy()
        rowProfile.destroy()
        boxList.destroy()
        edgeMap.destroy()
        tmpImage.destroy()
        flagAlloc.destroy()
        countAlloc.destroy()
    }

    /**
     * Returns the flag byte read after renderFrame has finished; RsTextRegionScanner calls
     * detectBoxes only when it is true.
     */
    fun runPipeline() : Boolean {
        configureViz()
        rotateHeights()
        visualizer.renderFrame()
        renderScript.finish()
        return readFlag()
    }

}
