package app.capture

import android.renderscript.Allocation
import android.renderscript.FieldPacker
import android.renderscript.Matrix3f
import android.renderscript.RSRuntimeException
import android.renderscript.RenderScript
import android.renderscript.Sampler
import android.renderscript.Script
import android.renderscript.ScriptC
import android.renderscript.Short4

/**
 * Java side of the VIZ RenderScript kernel "viz": each set and bind call fills one global of the
 * script, each run, render, draw and compute call launches one of its kernels or invokables. The
 * slot numbers follow the order of the globals and kernels in the script.
 *
 * The compiled kernel is loaded from the raw resource "viz". When the application has none, the
 * constructor throws an [RSRuntimeException], which the callers treat like any other RenderScript
 * start-up failure.
 */
class VizRenderer(rs: RenderScript) : ScriptC(rs, rs.applicationContext.resources, kernelResource(rs)) {

    private fun setMatrix(slot: Int, values: FloatArray) {
        val fp = FieldPacker(values.size * 4)
        values.forEach { fp.addF32(it) }
        setVar(slot, fp)
    }

    private fun launch(slot: Int, ain: Allocation?, aout: Allocation?, sc: Script.LaunchOptions? = null) =
        forEach(slot, ain, aout, null, sc)

    private fun setColor(slot: Int, color: Short4) {
        val fp = FieldPacker(4)
        fp.addU8(color)
        setVar(slot, fp)
    }

    // Input preparation: crop and rotate a staged buffer into its final shape
    fun bindInput(a: Allocation) = setVar(0, a)
    fun bindOutputRgba(a: Allocation) = setVar(1, a)
    fun bindOutputGray(a: Allocation) = setVar(2, a)
    fun setOutWidth(v: Int) = setVar(3, v)
    fun setOutHeight(v: Int) = setVar(4, v)
    fun setRotation(v: Int) = setVar(5, v)

    // Border lines: edge sampling along the angle table
    fun bindSourceY(a: Allocation) = setVar(6, a)
    fun bindMaskGrid(a: Allocation) = bindAllocation(a, 7)
    fun bindFloatGrid(a: Allocation) = bindAllocation(a, 8)
    fun bindAngleTable(a: Allocation) = bindAllocation(a, 9)
    fun bindDistances(a: Allocation) = bindAllocation(a, 10)
    fun bindHitsH(a: Allocation) = bindAllocation(a, 11)
    fun bindHitsV(a: Allocation) = bindAllocation(a, 12)
    fun bindHitsD(a: Allocation) = bindAllocation(a, 13)
    fun setCenterX(v: Int) = setVar(14, v)
    fun setCenterY(v: Int) = setVar(15, v)
    fun setRadiusSteps(v: Int) = setVar(16, v)
    fun runCoarseSampling(out: Allocation, sc: Script.LaunchOptions) = launch(0, null, out, sc)
    fun runFineSampling(grid: Allocation, out: Allocation, sc: Script.LaunchOptions) = launch(1, grid, out, sc)
    fun readbackMask(mask: Allocation, sc: Script.LaunchOptions) = launch(2, mask, null, sc)

    // MRZ region: page mapping, text mask and box scan
    fun bindMappingInput(a: Allocation) = setVar(17, a)
    fun setMapWidth(v: Int) = setVar(18, v)
    fun setMapHeight(v: Int) = setVar(19, v)
    fun setMapRows(v: Int) = setVar(20, v)
    fun setTargetHeight(v: Int) = setVar(21, v)
    fun setHomography(m: FloatArray) = setMatrix(22, m)
    fun setRowOffset(v: Int) = setVar(23, v)
    fun bindGridA(a: Allocation) = bindAllocation(a, 24)
    fun bindGridB(a: Allocation) = bindAllocation(a, 25)
    fun bindMask(a: Allocation) = bindAllocation(a, 26)
    fun bindHorizontalMask(a: Allocation) = bindAllocation(a, 27)
    fun bindVerticalMask(a: Allocation) = bindAllocation(a, 28)
    fun setGridWidth(v: Int) = setVar(29, v)
    fun setGridHeight(v: Int) = setVar(30, v)
    fun setMargin(v: Int) = setVar(31, v)
    fun setRegionLeft(v: Int) = setVar(32, v)
    fun setRegionRight(v: Int) = setVar(33, v)
    fun setRegionTop(v: Int) = setVar(34, v)
    fun setRegionBottom(v: Int) = setVar(35, v)
    fun runMaskRegion(out: Allocation, sc: Script.LaunchOptions) = launch(3, null, out, sc)
    fun runRowScan(rows: Allocation, sc: Script.LaunchOptions) = launch(4, rows, null, sc)
    fun runColScan(columns: Allocation, sc: Script.LaunchOptions) = launch(5, columns, null, sc)
    fun resetVerticalMask(out: Allocation) = launch(6, null, out)
    fun runMaskCombine(mask: Allocation, out: Allocation, sc: Script.LaunchOptions) = launch(7, mask, out, sc)
    fun runHorizontal(out: Allocation, sc: Script.LaunchOptions) = launch(8, null, out, sc)
    fun runVertical(out: Allocation, sc: Script.LaunchOptions) = launch(9, null, out, sc)

    // Connected boxes
    fun bindRowProfile(a: Allocation) = bindAllocation(a, 36)
    fun bindRows(a: Allocation) = bindAllocation(a, 37)
    fun bindRowsFlipped(a: Allocation) = bindAllocation(a, 38)
    fun bindFiltered(a: Allocation) = bindAllocation(a, 39)
    fun bindSource(a: Allocation) = bindAllocation(a, 40)
    fun bindTmp(a: Allocation) = bindAllocation(a, 41)
    fun bindBoxList(a: Allocation) = bindAllocation(a, 42)
    fun bindBoxes(a: Allocation) = setVar(43, a)
    fun bindFlags(a: Allocation) = bindAllocation(a, 44)
    fun bindCounts(a: Allocation) = bindAllocation(a, 45)
    fun bindBoxData(a: Allocation) = bindAllocation(a, 46)
    fun bindBoxCounts(a: Allocation) = bindAllocation(a, 47)
    fun setMode(v: Int) = setVar(48, v)
    fun setWidth(v: Int) = setVar(49, v)
    fun setHeight(v: Int) = setVar(50, v)
    fun renderFrame() = invoke(0)
    fun renderEdges(source: Allocation, out: Allocation) = launch(10, source, out)
    fun drawOverlay() = invoke(1)
    fun runScan(edges: Allocation) = launch(11, edges, null)
    fun runFlippedScan(edges: Allocation) = launch(12, edges, null)

    // Sharpness
    fun setBoxCoordinates(a: Allocation) = setVar(51, a)
    fun setBlockSize(v: Int) = setVar(52, v)
    fun setSharpnessMap(a: Allocation) = setVar(53, a)
    fun setSharpCounts(a: Allocation) = setVar(54, a)
    fun setSharpnessWidth(v: Int) = setVar(55, v)
    fun setSharpnessHeight(v: Int) = setVar(56, v)
    fun setSharpnessOut(a: Allocation) = setVar(57, a)
    fun setSharpnessThreshold(v: Float) = setVar(58, v)
    fun setGrayInput(a: Allocation) = setVar(59, a)
    fun computeSharpnessMap(out: Allocation) = launch(13, null, out)
    fun runSharpness() = invoke(2)

    // Glare and finger
    fun setActualLines(a: Allocation) = setVar(60, a)
    fun setInsideLines(a: Allocation) = setVar(61, a)
    fun setEdgeLines(a: Allocation) = setVar(62, a)
    fun setOutsideLines(a: Allocation) = setVar(63, a)
    fun setRowCounts(a: Allocation) = setVar(64, a)
    fun setPixelCount(a: Allocation) = setVar(65, a)
    fun setHistogram(a: Allocation) = setVar(66, a)
    fun setHistogram2d(a: Allocation) = setVar(67, a)
    fun setMask(a: Allocation) = setVar(68, a)
    fun setBlurredInput(a: Allocation) = setVar(69, a)
    fun setThresholdValue(v: Short) = setVar(70, v.toInt())
    fun enableThresholdOutput(out: Allocation) = launch(14, null, out)
    fun disableThresholdOutput(out: Allocation) = launch(15, null, out)
    fun setHistogramOutput(a: Allocation) = launch(16, null, a)
    fun computeCounts() = invoke(3)
    fun setInput(a: Allocation) = setVar(71, a)
    fun setThreshold(v: Float) = setVar(72, v)
    fun setMaskOutput(a: Allocation) = setVar(73, a)

    // Page rendering
    fun setSampler(sampler: Sampler) = setVar(74, sampler)
    fun setRgbSource(a: Allocation) = setVar(75, a)
    fun setCropWidth(v: Int) = setVar(76, v)
    fun setCropHeight(v: Int) = setVar(77, v)
    fun setTransform(m: Matrix3f) = setMatrix(78, m.array)
    fun setRgbaOutput(out: Allocation) = launch(17, null, out)
    fun setOutput(a: Allocation) = setVar(79, a)
    fun setOutputWidth(v: Int) = setVar(80, v)
    fun setOutputHeight(v: Int) = setVar(81, v)
    fun convertToYuv(rgba: Allocation) = launch(18, rgba, null)

    // Overlay
    fun setInputAllocation(a: Allocation) = setVar(82, a)
    fun setOutputAllocation(a: Allocation) = setVar(83, a)
    fun setIndicatorAllocation(a: Allocation) = setVar(84, a)
    fun setIndicatorWidth(v: Int) = setVar(85, v)
    fun setIndicatorHeight(v: Int) = setVar(86, v)
    fun setCornerRadius(v: Float) = setVar(87, v)
    fun setBackgroundMask(color: Short4) = setColor(88, color)
    fun setBoxAlpha(v: Float) = setVar(89, v)
    fun configureBoxes(
        showLetters: Boolean, letterColor: Short4,
        showBoxes: Boolean, boxColor: Short4,
        showOverallBox: Boolean, overallBoxColor: Short4,
        boxCount: Int,
    ) {
        val fp = FieldPacker(28)
        fp.addBoolean(showLetters)
        fp.skip(3)
        fp.addU8(letterColor)
        fp.addBoolean(showBoxes)
        fp.skip(3)
        fp.addU8(boxColor)
        fp.addBoolean(showOverallBox)
        fp.skip(3)
        fp.addU8(overallBoxColor)
        fp.addI32(boxCount)
        invoke(4, fp)
    }
    fun drawBackground(out: Allocation) = launch(19, null, out)
    fun drawFrame(gray: Allocation) = launch(20, gray, null)
    fun drawDocument(gray: Allocation) = launch(21, gray, null)

    companion object {
        private fun kernelResource(rs: RenderScript): Int {
            val context = rs.applicationContext
            val id = context.resources.getIdentifier("viz", "raw", context.packageName)
            if (id == 0) throw RSRuntimeException("The VIZ RenderScript kernel is not in this application")
            return id
        }
    }
}
