/*
 * Builds and owns the GPU processing stages for camera frames: input preparation, line and MRZ
 * detection, glare, finger and sharpness analysis, perspective correction and overlay rendering. A
 * Vulkan context is used when vulkanEnabled is true, otherwise RenderScript if the device supports
 * it. Every stage is built on the shared input preparer and, in the RenderScript case, a shared
 * renderer and box-finding script. update resizes the existing stages in place without changing
 * backend. destroy releases the stages before the shared objects they were built with.
 */
package app.capture

import android.content.Context
import android.renderscript.RenderScript
import android.util.Log
import app.render.LineSampler
import app.render.OverlayRenderer
import app.render.PreparedInput
import app.render.RegionScanner
import app.render.RsAngleSampler
import app.render.RenderScriptErrorLogger
import app.render.RsFindBoxesScript
import app.render.RsInputPreparer
import app.render.RenderScriptOverlayRenderer
import app.render.RsTextRegionScanner
import app.render.GpuException
import nl.galtatia.ReadIDDeviceExtensions
import nl.galtatia.ocr.vizcapture.gpu.DocumentBorderAnalyzer
import nl.galtatia.ocr.vizcapture.gpu.FrameRenderer
import nl.galtatia.ocr.vizcapture.gpu.GlareAndFingerDetectorVulkan
import nl.galtatia.ocr.vizcapture.gpu.InputPreparerVulkan
import nl.galtatia.ocr.vizcapture.gpu.LinesDetectorVulkan
import nl.galtatia.ocr.vizcapture.gpu.MrzDetectorVulkan
import nl.galtatia.ocr.vizcapture.gpu.OverlayRendererVulkan
import nl.galtatia.ocr.vizcapture.gpu.PerspectiveCorrectorVulkan
import nl.galtatia.ocr.vizcapture.gpu.RenderScriptBorderAnalyzer
import nl.galtatia.ocr.vizcapture.gpu.RenderScriptFrameRenderer
import nl.galtatia.ocr.vizcapture.gpu.RenderScriptSharpnessAnalyzer
import nl.galtatia.ocr.vizcapture.gpu.SharpnessAnalyzer
import nl.galtatia.ocr.vizcapture.gpu.SharpnessDetectorVulkan
import nl.galtatia.ocr.vizcapture.gpu.VulkanContext

class VizFrame(
    context: Context,
    inputWidth: Int,
    inputHeight: Int,
    private var inputStride: Int,
    private var inputDepth: Int,
    processWidth: Int,
    private var processHeight: Int,
    orientation: Int,
    overlayParamA: Int,
    overlayParamB: Int,
    overlayParamC: Int,
    private val vulkanEnabled: Boolean
) {

    companion object {
        private const val TAG = "VIZFrame"
    }

    /**
     * These sizes are readable from outside but change only through update.
     */
    var inputWidth: Int = inputWidth
        private set
    var inputHeight: Int = inputHeight
        private set
    var processWidth: Int = processWidth
        private set
    var orientation: Int = orientation
        private set

    /**
     * Exactly one backend is set up. vulkanContext is null on the RenderScript path, and the three
     * RenderScript objects are null on the Vulkan path.
     */
    private val vulkanContext: VulkanContext?
    private val renderScript: RenderScript?
    private val vizRenderer: VizRenderer?
    private val rsFindBoxesScript: RsFindBoxesScript?

    val inputPreparer: PreparedInput
    val linesDetector: LineSampler
    val mrzDetector: RegionScanner
    val glareAndFingerDetector: DocumentBorderAnalyzer
    val sharpnessDetector: SharpnessAnalyzer
    val perspectiveCorrector: FrameRenderer
    val overlayRenderer: OverlayRenderer

    private fun createRenderScript(context: Context): RenderScript {
        val rs = RenderScript.create(context, RenderScript.ContextType.NORMAL, 2)
        rs.setErrorHandler(RenderScriptErrorLogger())
        rs.setPriority(RenderScript.Priority.NORMAL)
        return rs
    }

    init {
        Log.d(TAG, "Frame created with inputWidth: $inputWidth inputHeight: $inputHeight processWidth: $processWidth processHeight: $processHeight")
        // Integer division, so a stride of 1000 gives 333. update recomputes it the same way.
        val scanChunkSize = inputStride / 3
        vulkanContext = createVulkanContext(context)

        // createVulkanContext returns null only when vulkanEnabled is false, so this branch runs
        // only when Vulkan was not requested.
        if (vulkanContext == null) {
            if (with(ReadIDDeviceExtensions) { context.getDeviceSupportsRenderScript() }) {
                renderScript = createRenderScript(context)
                vizRenderer = VizRenderer(renderScript)
                inputPreparer = RsInputPreparer(
                    renderScript, vizRenderer, inputWidth, inputHeight, inputStride, inputDepth,
                    processWidth, processHeight, orientation
                )
                rsFindBoxesScript = RsFindBoxesScript(renderScript, vizRenderer)
                linesDetector = RsAngleSampler(renderScript, vizRenderer, inputPreparer, processWidth, processHeight)
                mrzDetector = RsTextRegionScanner(renderScript, vizRenderer, inputPreparer, rsFindBoxesScript, inputStride, scanChunkSize)
                glareAndFingerDetector = RenderScriptBorderAnalyzer(renderScript, vizRenderer, inputPreparer, rsFindBoxesScript, processWidth, processHeight)
                sharpnessDetector = RenderScriptSharpnessAnalyzer(renderScript, vizRenderer, inputPreparer, processWidth, processHeight)
                perspectiveCorrector = RenderScriptFrameRenderer(renderScript, vizRenderer, inputPreparer)
                overlayRenderer = RenderScriptOverlayRenderer(renderScript, vizRenderer, inputPreparer, overlayParamA, overlayParamB, overlayParamC)
            } else {
                // Neither backend is available, so the frame cannot be built.
                throw UnsupportedOperationException("Vulkan failed to initialize and RenderScript is not supported")
            }
        } else {
            renderScript = null
            vizRenderer = null
            rsFindBoxesScript = null

            // Each Vulkan stage receives the shared context and the input preparer.
            inputPreparer = InputPreparerVulkan(
                vulkanContext, inputWidth, inputHeight, inputStride, inputDepth,
                processWidth, processHeight, orientation
            )
            linesDetector = LinesDetectorVulkan(vulkanContext, inputPreparer, processWidth, processHeight)
            mrzDetector = MrzDetectorVulkan(vulkanContext, inputPreparer, inputStride, scanChunkSize)
            // The Vulkan glare and finger detector also takes the lines detector, and the overlay
            // renderer takes the MRZ and lines detectors, so those must be built first.
            glareAndFingerDetector = GlareAndFingerDetectorVulkan(vulkanContext, inputPreparer, linesDetector, processWidth, processHeight)
            sharpnessDetector = SharpnessDetectorVulkan(vulkanContext, inputPreparer, processWidth, processHeight)
            perspectiveCorrector = PerspectiveCorrectorVulkan(vulkanContext, inputPreparer)
            overlayRenderer = OverlayRendererVulkan(vulkanContext, mrzDetector, linesDetector, overlayParamA, overlayParamB, overlayParamC)
        }
    }

    /**
     * Loads the native library before creating the context. If the library is missing, a
     * GpuException is raised instead of falling back to RenderScript.
     */
    private fun createVulkanContext(context: Context): VulkanContext? {
        if (vulkanEnabled) {
            /**
             * Ensure native code is loaded.
             * Below expects the native Vulkan library is called libviz_vulkan.so
             */
            try {
                System.loadLibrary("viz_vulkan")
                return VulkanContext(context)
            } catch (exp: UnsatisfiedLinkError) {
                throw GpuException("Unable to create Vulkan, library not found")
            }
        } else return null
    }

    /**
     * Stages go first, then the input preparer they were built with, then the box script, the
     * renderer and finally the backend context. The null-safe calls skip whichever backend was not
     * created.
     */
    fun destroy() {
        overlayRenderer.destroy()
        linesDetector.destroy()
        mrzDetector.destroy()
        glareAndFingerDetector.destroy()
        sharpnessDetector.destroy()
        perspectiveCorrector.destroy()
        inputPreparer.destroy()
        rsFindBoxesScript?.release()
        vizRenderer?.destroy()
        renderScript?.destroy()
        vulkanContext?.release()
    }

    /**
     * Updates the stored sizes and pushes them into the existing stages. The backend and stage
     * objects are kept, so this is only valid after construction succeeded.
     */
    fun update(
        inputWidth: Int,
        inputHeight: Int,
        inputStride: Int,
        inputDepth: Int,
        processWidth: Int,
        processHeight: Int,
        orientation: Int,
        overlayParamA: Int,
        overlayParamB: Int,
        overlayParamC: Int
    ) {
        this.inputWidth = inputWidth
        this.inputHeight = inputHeight
        this.processWidth = processWidth
        this.processHeight = processHeight
        this.inputStride = inputStride
        this.inputDepth = inputDepth
        this.orientation = orientation

        val scanChunkSize = inputStride / 3

        // The preparer is updated before the stages that were constructed with it. The perspective
        // corrector takes no sizes and refreshes itself from its own references.
        inputPreparer.updateDimensions(
            inputWidth,
            inputHeight,
            inputStride,
            inputDepth,
            processWidth,
            processHeight,
            orientation
        )
        linesDetector.updateSize(processWidth, processHeight)
        mrzDetector.updateSize(inputStride, scanChunkSize)
        glareAndFingerDetector.updateDimensions(processWidth, processHeight)
        sharpnessDetector.updateDimensions(processWidth, processHeight)
        perspectiveCorrector.updateDimensions()
        overlayRenderer.setDimensions(overlayParamA, overlayParamB, overlayParamC)
    }

}
