/*
 * Samples the blurred luminance image on the GPU and brings four integer result buffers back to
 * the host. The constructor sizes every GPU buffer from the frame, fills a fixed table of cosine
 * and sine pairs and binds everything to the VizRenderer once, so later calls pass only grids and
 * launch options. Each computeSamples binds the current blurred Y, runs the coarse then the fine
 * launch, and reads the results into host arrays that the getters return.
 */
package app.render

import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.Script
import android.renderscript.Type
import app.capture.VizRenderer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class RsAngleSampler(renderScript: RenderScript, private val visualizer: VizRenderer, private val inputPreparer : RsInputPreparer, width: Int, height: Int) : LineSampler {

    /**
     * Coarse launches cover x in [16, width-17) and y in [16, height-17), the end being exclusive;
     * for width 640 that is columns 16 to 622.
     */
    private val coarseOptions = Script.LaunchOptions()
    /**
     * Fine launches skip only a one-pixel border on each side.
     */
    private val fineOptions = Script.LaunchOptions()
    private val floatGrid: Allocation
    private val maskGrid: Allocation
    private val angleTable: Allocation
    private val hitsH: Allocation
    private val hitsV: Allocation
    private val hitsD: Allocation
    private val distances: Allocation
    //Data exchange space with the GPU
    private val hostStage: IntArray
    /**
     * These host arrays are reused every frame and returned directly by the getters, so a held
     * reference changes after the next computeSamples.
     */
    private val hostHitsH: IntArray
    private val hostHitsV: IntArray
    private val hostHitsD: IntArray
    private val hostDistances: IntArray

    init {
        fineOptions.setX(1, width-1)
        fineOptions.setY(1, height-1)
        coarseOptions.setX(16, width-17)
        coarseOptions.setY(16, height-17)
        floatGrid = Allocation.createTyped(renderScript, Type.createXY(renderScript, Element.F32(renderScript), width, height))
        maskGrid = Allocation.createTyped(renderScript, Type.createXY(renderScript, Element.U8(renderScript), width, height))
        val _angles = buildAngleTable()
        angleTable = Allocation.createTyped(renderScript, Type.createX(renderScript, Element.F32_2(renderScript), _angles.size/2))
        angleTable.copyFrom(_angles)
        val spacing = 2.0
        // Number of 2-pixel steps across the half-diagonal, plus one; for 640x480, sqrt(320² +
        // 240²) = 400, giving 401.
        val radiusSteps = sqrt((width/spacing).pow(2) + (height/spacing).pow(2)).toInt() + 1
        // All four result buffers share this type of radiusSteps * 40 unsigned ints, 16040 in the
        // example above.
        val type = Type.Builder(renderScript, Element.U32(renderScript)).setX(radiusSteps * 40)
        hitsH = Allocation.createTyped(renderScript, type.create())
        hitsV = Allocation.createTyped(renderScript, type.create())
        hitsD = Allocation.createTyped(renderScript, type.create())
        distances = Allocation.createTyped(renderScript, type.create())
        hostStage = IntArray(radiusSteps * 40)
        hostHitsH = IntArray(radiusSteps * 40) //Writable data space to use for the GPU operations
        hostHitsV = IntArray(radiusSteps * 40) //Writable data space to use for the GPU operations
        hostHitsD = IntArray(radiusSteps * 40) //Writable data space to use for the GPU operations
        hostDistances = IntArray(radiusSteps * 40) //Writable data space to use for the GPU operations
        visualizer.setCenterX(width/2)
        visualizer.setCenterY(height/2)
        visualizer.setRadiusSteps(radiusSteps)
        visualizer.bindMaskGrid(maskGrid)
        visualizer.bindFloatGrid(floatGrid)
        visualizer.bindAngleTable(angleTable)
        visualizer.bindDistances(distances)
        visualizer.bindHitsD(hitsD)
        visualizer.bindHitsH(hitsH)
        visualizer.bindHitsV(hitsV)
    }

    private fun runSampling() {
        visualizer.runCoarseSampling(floatGrid, coarseOptions)
        visualizer.runFineSampling(floatGrid, maskGrid, fineOptions)
    }

    private fun buildAngleTable() : FloatArray {
        // Fills 80 (cos, sin) pairs: entries 0 to 39 for -10° to 9.5° in half-degree steps,
        // entries 40 to 79 for the same angles plus 90°. For i = -20 the pair is about (0.985,
        // -0.174).
        val angles = FloatArray(4 * 40)
        val steps = 20
        var j = 0
        for (i in -steps until steps) {
            //Angle is in radians
            val angle = (i/2.0f) * (PI.toFloat()/180.0f)
            angles[j] = cos(angle)
            angles[j+1] = sin(angle)
            j += 2
        }
        // The first loop ends at float index 80, so the second set starts directly after it.
        j = 40 * 2
        for (i in -steps until steps) {
            //Angle is in radians
            val angle = (i/2.0f) * (PI.toFloat()/180.0f) + PI.toFloat()/2.0f
            angles[j] = cos(angle)
            angles[j+1] = sin(angle)
            j += 2
        }
        return angles
    }

    private fun readResults() {
        // Resetting all four buffers before readbackMask keeps the previous frame's values out of
        // this frame's readback.
        hitsD.copyFrom(hostStage)
        hitsH.copyFrom(hostStage)
        hitsV.copyFrom(hostStage)
        distances.copyFrom(hostStage)
        visualizer.readbackMask(maskGrid, coarseOptions)
        hitsD.copyTo(hostHitsD)
        hitsH.copyTo(hostHitsH)
        hitsV.copyTo(hostHitsV)
        distances.copyTo(hostDistances)
    }

    override fun getHorizontalHits() : IntArray {
        return hostHitsH
    }

    override fun getVerticalHits() : IntArray {
        return hostHitsV
    }

    override fun getDiagonalHits() : IntArray {
        return hostHitsD
    }

    /**
     * getBlurredY computes the blur at most once per loaded frame; it is bound before both
     * launches, and results are read after them.
     */
    override fun computeSamples() {
        visualizer.bindSourceY(inputPreparer.getBlurredY())
        runSampling()
        readResults()
    }

    override fun destroy() {
        floatGrid.destroy()
        maskGrid.destroy()
        angleTable.destroy()
        hitsH.destroy()
        hitsV.destroy()
        hitsD.destroy()
        distances.destroy()
    }

    override fun getDistances() : IntArray {
        return hostDistances
    }

    override fun updateSize(width: Int, height: Int) {
        throw UnsupportedOperationException("Update dimensions is not supported on RenderScript")
    }
}
