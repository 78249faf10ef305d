/*
 * Builds a text mask around a given region of the page and counts candidate boxes. scan binds the
 * output-size luminance and the mapping's homography, shifts and clamps the caller's RectF, marks
 * a margin-padded area in the mask, then runs row and column scans and a mask combine; applyRegion
 * later launches the horizontal and vertical passes over the last region. detectCount runs a
 * flipped RsBoxDetector and, when its flag is set, the given RsFindBoxesScript.
 */
package app.render

import android.graphics.RectF
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.Script
import android.renderscript.Type
import app.capture.PageTransform
import app.capture.VizRenderer
import kotlin.math.max
import kotlin.math.min

class RsTextRegionScanner(renderScript: RenderScript, private val visualizer: VizRenderer, private val inputPreparer : RsInputPreparer, private val boxFinder : RsFindBoxesScript, private var width: Int, private var height: Int) : RegionScanner {

    /**
     * Padding in pixels added around the region on every side, clamped to the image.
     */
    private val MARGIN = 50

    private val outputBytes = ByteArray(width*height)
    /**
     * Runs with flipped set, so its row binding and box scan use the flipped variants.
     */
    private val boxDetector = RsBoxDetector(renderScript, visualizer, width, height, true)

    /**
     * Written by updateRegion with the unpadded region and read by applyRegion, so applyRegion
     * depends on a prior scan.
     */
    private val regionOptions = Script.LaunchOptions()
    private val rowIndices: Allocation
    private val colIndices: Allocation

    private val gridA: Allocation
    private val gridB: Allocation
    private val mask: Allocation
    private val horizontalMask: Allocation
    private val verticalMask: Allocation

    init {
        val indicesType1 = Type.createX(renderScript, Element.I32(renderScript), height)
        rowIndices = Allocation.createTyped(renderScript, indicesType1)
        val indicesType2 = Type.createX(renderScript, Element.I32(renderScript), width)
        colIndices = Allocation.createTyped(renderScript, indicesType2)
        // Identity lists, entry k holding k; updateRegion launches over a slice of each.
        rowIndices.copyFrom(IntArray(height) { k -> k })
        colIndices.copyFrom(IntArray(width) { k -> k })
        val gradientGridType = Type.createXY(renderScript,  Element.F32_2(renderScript), width, height)
        gridA = Allocation.createTyped(renderScript, gradientGridType)
        gridB = Allocation.createTyped(renderScript, gradientGridType)
        val maskType = Type.createXY(renderScript,  Element.U8(renderScript), width, height)
        mask = Allocation.createTyped(renderScript, maskType)
        horizontalMask = Allocation.createTyped(renderScript, maskType)
        verticalMask = Allocation.createTyped(renderScript, maskType)
        visualizer.bindGridB(gridB)
        visualizer.bindGridA(gridA)
        visualizer.bindMask(mask)
        visualizer.bindHorizontalMask(horizontalMask)
        visualizer.bindVerticalMask(verticalMask)
        visualizer.setGridWidth(width)
        visualizer.setGridHeight(height)
        visualizer.setMargin(MARGIN)
    }

    /**
     * Pads the region by MARGIN with an exclusive end; e.g. left 100 and right 400 on width 440
     * give columns 50 to 440.
     */
    private fun updateRegion(mrzArea: RectF) {
        val startX = max(0, mrzArea.left.toInt()-MARGIN)
        val startY = max(0, mrzArea.top.toInt()-MARGIN)
        val endX = min(width, mrzArea.right.toInt()+1+MARGIN)
        val endY = min(height, mrzArea.bottom.toInt()+1+MARGIN)
        visualizer.setRegionLeft(startX)
        visualizer.setRegionRight(endX)
        visualizer.setRegionTop(startY)
        visualizer.setRegionBottom(endY)

        // rowIndices is 1-D, so the row range goes into its X dimension.
        val rowOptions = Script.LaunchOptions()
        rowOptions.setX(startY, endY)
        val columnOptions = Script.LaunchOptions()
        columnOptions.setX(startX, endX)
        visualizer.runRowScan(rowIndices, rowOptions)
        visualizer.runColScan(colIndices, columnOptions)

        // The combine runs over the unpadded region, and these options are kept for applyRegion.
        regionOptions.setX(mrzArea.left.toInt(), mrzArea.right.toInt())
        regionOptions.setY(mrzArea.top.toInt(), mrzArea.bottom.toInt())
        visualizer.resetVerticalMask(verticalMask)
        visualizer.runMaskCombine(mask, verticalMask , regionOptions)
    }

    /**
     * Mutates the caller's mrzArea: it is shifted down by height - mapping.height and clamped to
     * the image, and updateRegion then uses the result. E.g. height 480 and mapping.height 400
     * move a top of 300 to 380.
     */
    private fun prepareMapping(sourceY : Allocation, mapping : PageTransform, mrzArea: RectF) {
        visualizer.bindMappingInput(sourceY)
        visualizer.setMapWidth(sourceY.type.x)
        visualizer.setMapHeight(sourceY.type.y)
        visualizer.setMapRows(mapping.height)
        visualizer.setTargetHeight(height)
        visualizer.setHomography(mapping.homography.toFloatArray())

        val offset = height - mapping.height
        visualizer.setRowOffset(offset)

        //Shift the region by the row offset
        mrzArea.offset(0.0f, offset.toFloat())

        mrzArea.left = max(0.0f, mrzArea.left)
        mrzArea.right = min(width-1.0f, mrzArea.right)
        mrzArea.top = max(0.0f, mrzArea.top)
        mrzArea.bottom = min(height-1.0f, mrzArea.bottom)

        // The padded end has no +1 here, unlike updateRegion; in the example above startY is 330.
        val maskOptions = Script.LaunchOptions()
        val startX = max(0, mrzArea.left.toInt()-MARGIN)
        val startY = max(0, mrzArea.top.toInt()-MARGIN)
        val endX = min(width, mrzArea.right.toInt()+MARGIN)
        val endY = min(height, mrzArea.bottom.toInt()+MARGIN)

        maskOptions.setX(startX, endX)
        maskOptions.setY(startY, endY)
        visualizer.runMaskRegion(mask, maskOptions)
    }

    override fun updateSize(width: Int, height: Int) {
        throw UnsupportedOperationException("Update dimensions is not supported on RenderScript")
    }

    override fun applyRegion() {
        val maskOptions = Script.LaunchOptions()
        // Keeps a one-pixel border by clamping to [1, width-1) and [1, height-1).
        val startX = max(1, regionOptions.xStart)
        val startY = max(1, regionOptions.yStart)
        val endX = min(width-1, regionOptions.xEnd)
        val endY = min(height-1, regionOptions.yEnd)
        maskOptions.setX(startX, endX)
        maskOptions.setY(startY, endY)
        visualizer.runHorizontal(horizontalMask, maskOptions)
        visualizer.runVertical(verticalMask, maskOptions)
    }

    override fun getWidth() : Int {
        return width
    }

    override fun getHeight() : Int {
        return height
    }

    override fun destroy() {
        rowIndices.destroy()
        colIndices.destroy()
        gridB.destroy()
        gridA.destroy()
        mask.destroy()
        horizontalMask.destroy()
        verticalMask.destroy()
        boxDetector.release()
    }

    /**
     * Returns 0 without the edge stage when the pipeline flag is false; otherwise the detector's
     * count.
     */
    override fun detectCount() : Int {
        val found = boxDetector.runPipeline()
        return if (found) {
            boxDetector.detectBoxes(boxFinder)
        } else {
            0
        }
    }

    /**
     * Data of the last findBoxes run, which happens only when the count was positive.
     */
    override fun getBoxData() : IntArray {
        return boxFinder.getBoxData()
    }

    override fun readMask() : ByteArray {
        // Reuses outputBytes, so the returned array is overwritten by the next call.
        mask.copyTo(outputBytes)
        return outputBytes
    }

    //Obtains the image and generates a text mask from that image.
    override fun scan(mapping: PageTransform, mrzArea: RectF) {
        prepareMapping(inputPreparer.getScaledY(), mapping, mrzArea)
        updateRegion(mrzArea)
    }
}
