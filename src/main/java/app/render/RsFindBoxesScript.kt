/*
 * Keeps up to 8000 four-value boxes and two-value counts on the GPU, resets them before each scan
 * and copies them back on request.
 */
package app.render

import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.Type
import app.capture.VizRenderer

class RsFindBoxesScript(private val renderScript: RenderScript, private val visualizer: VizRenderer) {

    companion object {
        const val MAXBOXES = 8000
    }

    private val boxAlloc: Allocation
    /**
     * Each getter overwrites and returns the same host array, so earlier results change on the
     * next call.
     */
    private val boxBuffer = IntArray(4 * MAXBOXES)
    private val boxScratch = IntArray(4 * MAXBOXES)

    private val boxCountAlloc: Allocation
    private val boxCountBuffer = IntArray(2 * MAXBOXES)
    private val boxCountScratch = IntArray(2*MAXBOXES)

    /**
     * Sets the first and third fields of every box to the largest column and row and the other two
     * to 0, e.g. (639, 0, 479, 0) for a 640x480 map, and zeroes all counts.
     */
    private fun fillBoxes(width: Int, height: Int) {
        (0 until 4 * MAXBOXES step 4).forEach {
            boxScratch[it] = width - 1; boxScratch[it + 1] = 0
            boxScratch[it + 2] = height - 1; boxScratch[it + 3] = 0
        }
        boxAlloc.copyFrom(boxScratch)
        boxCountAlloc.copyFrom(boxCountScratch)
    }

    init {
        val type = Type.createX(renderScript, Element.U32_4(renderScript), MAXBOXES)
        boxAlloc = Allocation.createTyped(renderScript, type)
        val countType = Type.createX(renderScript, Element.U32_2(renderScript), MAXBOXES)
        boxCountAlloc = Allocation.createTyped(renderScript, countType)
        visualizer.bindBoxData(boxAlloc)
        visualizer.bindBoxCounts(boxCountAlloc)
    }

    fun release() {
        boxAlloc.destroy()
        boxCountAlloc.destroy()
    }

     /**
      * finish waits for the scan so that a following getCounts or getBoxData sees its output.
      */
     fun findBoxes(inputEA: Allocation, flipped: Boolean) {
         fillBoxes(inputEA.type.x, inputEA.type.y) //Reset bounding boxes and counts
         when(flipped) {
             false -> visualizer.runScan(inputEA)
             true -> visualizer.runFlippedScan(inputEA)
         }
         renderScript.finish()
     }

     fun getCounts() : IntArray {
         boxCountAlloc.copyTo(boxCountBuffer)
         return boxCountBuffer
    }

     fun getBoxData() : IntArray {
        boxAlloc.copyTo(boxBuffer)
        return boxBuffer
    }
}
