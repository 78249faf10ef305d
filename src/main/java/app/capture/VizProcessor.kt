package app.capture

import android.content.Context
import android.graphics.Rect
import android.media.MediaActionSound
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SizeF
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import androidx.camera.core.ImageProxy
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import app.document.capture.CaptureOptions
import app.document.capture.OcrResult2
import app.document.capture.UptimeClock
import app.render.GpuException
import app.trace.VIZEvaluationTraceFrame
import app.trace.VIZTraceFrame
import app.trace.Size2
import app.trace.VizCaptureSession
import capture.ProcessorListener
import focus.TouchFocusOverlay
import nl.galtatia.ReadIDDeviceExtensions
import nl.galtatia.mrtd.model.Feature
import nl.galtatia.mrtd.model.Features
import nl.galtatia.mrtd.model.QualityCriteria
import nl.galtatia.mrtd.model.QualityCriterion
import nl.galtatia.ocr.vizcapture.api.AlternativePageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.PageCaptureOption
import nl.galtatia.ocr.vizcapture.gpu.VulkanContext
import nl.galtatia.ocr.vizcapture.model.OverlaySettings
import testing.InternalTestConfiguration
import java.util.concurrent.Executors

/**
 * Runs the VIZ capture for [nl.galtatia.ocr.vizcapture.api.VIZCaptureView]: it takes the camera
 * frames, has [MrzFrameProcessor] locate the page and read its MRZ, judges each frame with
 * [FrameResultEvaluator], keeps the best accepted page with [BestFramePicker] and reports the
 * captured page to its [ProcessorListener].
 *
 * Frames are processed one at a time on a background thread; listener calls come from that
 * thread. The setters return the processor so they can be chained.
 */
class VizProcessor(
    private val context: Context,
    private val previewView: PreviewView,
    private val imageView: ImageView,
    private val textureView: TextureView,
    private val touchFocusOverlay: TouchFocusOverlay,
    private val processRotation: Int,
    private var displayRotation: Int,
) {
    private val executor = GatedExecutor(Executors.newSingleThreadExecutor())
    private val mainHandler = Handler(Looper.getMainLooper())
    private val frameCallback = FrameCallback()
    private var camera: CameraController =
        CameraXManager(executor, previewView, touchFocusOverlay, frameCallback)

    private val evaluator = FrameResultEvaluator()
    private val picker = BestFramePicker()
    private var frameProcessor: MrzFrameProcessor? = null

    private var listener: ProcessorListener? = null
    private var lifecycleOwner: LifecycleOwner? = null
    private var overlayHost: View? = null
    private var overlaySettings = OverlaySettings()
    private var captureSettings = CaptureOptions()
    private var alternativePages: List<AlternativePageCaptureConfiguration> = emptyList()

    @Volatile private var autoCapture = false
    @Volatile private var manualCaptureRequested = false
    @Volatile private var failed = false
    private var focusOnTap = false
    private var shutterSound = true
    private var keepFrames = false
    private var captureStart: UptimeClock.Timestamp? = null
    private var attempts = 0
    private var session = VizCaptureSession()

    /**
     * Whether Vulkan may be used; it is used only once [startVulkanProbe] has found it working.
     */
    var isUseVulkan = false

    /**
     * True when the last Vulkan probe loaded the native library and created a Vulkan context.
     */
    @Volatile
    var isVulkanEnabled = false
        private set

    /**
     * The pages the running capture accepts, the requested page first.
     */
    val captureConfigurations: List<PageCaptureConfiguration>
        get() = alternativePages.map { it.alternativePageCaptureConfiguration }

    /**
     * The message of the last camera or processing problem, if any.
     */
    var lastMessage: String? = null
        private set

    /**
     * The trace of the running capture, one entry per processed frame.
     */
    val frameStatistics: VizCaptureSession
        get() = session

    val previewWidth: Int get() = camera.getDisplayWidth()
    val previewHeight: Int get() = camera.getDisplayHeight()

    /**
     * Whether the torch is on now.
     */
    val isFlashSupported: Boolean get() = camera.isTorchEnabled()

    val isTorchSupported: Boolean get() = camera.hasFlash()

    fun setListener(listener: ProcessorListener?): VizProcessor = apply { this.listener = listener }

    fun setOverlaySettings(settings: OverlaySettings): VizProcessor = apply {
        overlaySettings = settings
        frameProcessor?.setOverlaySettings(settings)
    }

    /**
     * Turns tap-to-focus on the preview on or off.
     */
    fun setFlash(focusOnTap: Boolean): VizProcessor = apply {
        this.focusOnTap = focusOnTap
        camera.setFocusOnTap(focusOnTap)
    }

    /**
     * Turns the shutter sound played on capture on or off.
     */
    fun setPreviewEnabled(shutterSound: Boolean): VizProcessor = apply { this.shutterSound = shutterSound }

    /**
     * The view drawn as guidance indicator into the overlay, or null for none.
     */
    fun setOverlayHost(view: View?): VizProcessor = apply {
        overlayHost = view
        view?.let { frameProcessor?.attachView(it) }
    }

    fun setCaptureConfigurations(pages: List<AlternativePageCaptureConfiguration>): VizProcessor = apply {
        alternativePages = pages
        picker.reset()
        attempts = 0
        failed = false
        session = VizCaptureSession()
        captureStart = UptimeClock.now()
        mainHandler.post { imageView.visibility = View.GONE }
    }

    fun setCaptureSettings(settings: CaptureOptions): VizProcessor = apply { captureSettings = settings }

    /**
     * Starts or pauses looking for pages in the frames.
     */
    fun setAutoCapture(enabled: Boolean): VizProcessor = apply { autoCapture = enabled }

    /**
     * Keeps more of each frame for the sharpness check: the page is checked block by block.
     */
    fun setKeepFrames(keep: Boolean) {
        keepFrames = keep
    }

    fun setDisplayRotation(rotation: Int) {
        displayRotation = rotation
    }

    fun setTorch(on: Boolean) {
        camera.setTorchEnabled(on)
    }

    fun bindLifecycle(owner: LifecycleOwner): VizProcessor = apply {
        lifecycleOwner = owner
        camera.start(owner)
    }

    /**
     * For a new view size: the preview view fits itself, so the camera is only started again if it
     * is not running. (A stop here would pause the frame executor after this start resumed it.)
     */
    fun restartPreview() {
        val owner = lifecycleOwner ?: return
        camera.start(owner)
    }

    /**
     * Captures the next frame as it is, whatever its quality.
     */
    fun requestManualCapture() {
        manualCaptureRequested = true
    }

    /**
     * Redraws the overlay, guidance indicator included.
     */
    fun resumeEngine() {
        frameProcessor?.clearOverlay()
    }

    /**
     * Stops the camera, which then drops the frame processor; a later [bindLifecycle] starts
     * afresh.
     */
    fun reset(): VizProcessor = apply {
        camera.stop()
        autoCapture = false
        manualCaptureRequested = false
        picker.reset()
    }

    /**
     * Tries Vulkan: the native library must load and a Vulkan context must be created. Otherwise
     * the capture uses RenderScript.
     */
    fun startVulkanProbe() {
        isVulkanEnabled = false
        if (!isUseVulkan || !ReadIDDeviceExtensions.deviceSupportsVulkan) return
        Thread {
            isVulkanEnabled = try {
                System.loadLibrary("viz_vulkan")
                VulkanContext(context).release()
                true
            } catch (e: UnsatisfiedLinkError) {
                Log.i(TAG, "Vulkan is not available, using RenderScript", e)
                false
            } catch (e: GpuException) {
                Log.i(TAG, "Vulkan is not available, using RenderScript", e)
                false
            }
        }.start()
    }

    /**
     * Takes the frames from the camera the configuration gives instead of the device camera.
     */
    fun runInternalTest(configuration: InternalTestConfiguration) {
        camera.stop()
        camera = configuration.cameraFactory(executor, previewView, touchFocusOverlay, frameCallback)
        camera.setFocusOnTap(focusOnTap)
        lifecycleOwner?.let { camera.start(it) }
    }

    private fun releaseProcessor() {
        frameProcessor?.shutdown()
        frameProcessor = null
    }

    /**
     * Builds the frame processor for this frame size, or adapts the one there is.
     */
    private fun processorFor(image: ImageProxy): MrzFrameProcessor {
        val rotation = image.imageInfo.rotationDegrees
        session.frameSize = Size2(image.width, image.height)
        val current = frameProcessor
        if (current != null) {
            if (current.hasSettingsChanged(image.width, image.height, processRotation, displayRotation)) {
                current.updateSize(image.width, image.height, processRotation, displayRotation)
            }
            return current
        }
        return MrzFrameProcessor(
            context, image.width, image.height, processRotation, rotation, displayRotation,
            { index, scale, _ -> Log.v(TAG, "Character $index resampled at $scale") },
            isVulkanEnabled, keepFrames,
        ).also {
            it.setOverlaySettings(overlaySettings)
            it.attachTextureView(textureView)
            overlayHost?.let { view -> it.attachView(view) }
            frameProcessor = it
        }
    }

    private fun onFrame(image: ImageProxy) {
        val listener = listener ?: return
        if (failed || alternativePages.isEmpty() || !(autoCapture || manualCaptureRequested)) return
        val processor = try {
            processorFor(image)
        } catch (e: RuntimeException) {
            // Neither Vulkan nor RenderScript could be started: the capture can't run.
            fail(listener, e)
            return
        }
        val frame = processor.acquireFrame() ?: return
        try {
            frame.inputPreparer.loadImage(image)
            if (manualCaptureRequested) {
                manualCaptureRequested = false
                captureManually(listener, processor, frame)
            } else {
                processPreview(listener, processor, frame, image.imageInfo.timestamp)
            }
        } catch (e: RuntimeException) {
            fail(listener, e)
        } finally {
            processor.releaseFrame(frame)
        }
    }

    private fun fail(listener: ProcessorListener, e: Throwable) {
        Log.e(TAG, "VIZ capture failed", e)
        failed = true
        lastMessage = e.message
        camera.stop()
        listener.onError(e)
    }

    private fun processPreview(listener: ProcessorListener, processor: MrzFrameProcessor, frame: VizFrame, timestamp: Long) {
        val started = System.currentTimeMillis()
        val pages = captureConfigurations
        val metrics = pages.map { it.pageMetrics }.distinct()
        val preview = processor.processFrame(
            timestamp, frame, metrics, pages.firstOrNull()?.pageMetrics,
            skipDetectThread = false,
            threaded = captureSettings.isGlareCheck,
            waitForDetectThread = false,
            dual = !captureSettings.autoCapture,
        )
        val detection = preview.documentResult
        val configuration = ConfigurationMatcher.selectBestConfiguration(
            pages, detection.matchingPageMetrics, preview.livenessResult, preview.faceQRCodeResult,
        )
        var evaluationTrace = VIZEvaluationTraceFrame.none
        var candidate = false
        if (configuration != null && detection is DocumentDetectionResult.MappedResult) {
            val evaluation = evaluator.evaluate(preview, configuration, captureSettings, captureStart)
            evaluationTrace = evaluation.evaluationTraceFrame
            if (evaluation.isAccepted) {
                candidate = offerPhoto(processor, frame, preview, configuration, evaluation)
            }
        }
        session.add(VIZTraceFrame(preview.vizTraceFrame, evaluationTrace, candidate, System.currentTimeMillis() - started))
        reportStatus(listener, configuration, preview)

        val best = picker.bestFrame
        // In fast capture mode the first accepted page is taken; otherwise the picker decides.
        if (best != null && autoCapture && (captureSettings.autoCapture || picker.isDone(timestamp / 1_000_000))) {
            deliver(listener, best, manual = false)
        }
    }

    /**
     * Reads the page from an accepted preview frame and offers it to the picker. Returns true
     * when the page became the best one.
     */
    private fun offerPhoto(
        processor: MrzFrameProcessor,
        frame: VizFrame,
        preview: CaptureFrame,
        configuration: PageCaptureConfiguration,
        evaluation: FrameResultEvaluator.EvaluationResult,
    ): Boolean {
        attempts++
        if (!evaluator.validateFullResolutionMrz(preview, configuration, captureSettings)) return false
        val photo = processor.extractFromPreview(frame, preview.isComplete, preview, !captureSettings.autoCapture)
        val photoEvaluation = evaluator.evaluatePhoto(
            photo, configuration, captureSettings, captureStart, evaluation.evaluationTraceFrame, false,
        )
        if (!photoEvaluation.isAccepted) return false
        val trace = photoEvaluation.evaluationTraceFrame
        return picker.offer(
            CaptureResult(
                preview.timestamp / 1_000_000, photo, preview, configuration,
                qualityCriteria(preview.qualityResult, trace),
                features(photo, configuration, trace),
                true,
            )
        )
    }

    private fun captureManually(listener: ProcessorListener, processor: MrzFrameProcessor, frame: VizFrame) {
        val pages = captureConfigurations
        val photo = processor.extractDocument(frame, pages.map { it.pageMetrics }.distinct(), false, true)
        val configuration = ConfigurationMatcher.selectBestConfiguration(
            pages, photo.pageMetrics, photo.parser, photo.faceQRCodeResult,
        ) ?: pages.firstOrNull()
        val bitmap = photo.bitmap ?: return
        playShutter()
        showCaptured(bitmap)
        listener.onCaptured(
            configuration, bitmap, null,
            configuration?.let { features(photo, it, VIZEvaluationTraceFrame.none) },
            photo.mrz, photo.faceQRCodeResult.label, false, true, attempts, lastMessage,
        )
    }

    private fun deliver(listener: ProcessorListener, best: CaptureResult, manual: Boolean) {
        val bitmap = best.photoResult.bitmap ?: return
        autoCapture = false
        playShutter()
        showCaptured(bitmap)
        val trace = session.lastEvaluation
        val degraded = trace.isSharpnessDegraded || trace.isGlareDegraded || trace.isFingerDegraded ||
            trace.isMrzDegraded || trace.isFaceImageDegraded || trace.isQrCodeDegraded
        listener.onCaptured(
            best.captureConfiguration, bitmap, best.qualityCriteria, best.features,
            best.photoResult.mrz, best.photoResult.faceQRCodeResult.label,
            degraded, manual, attempts, lastMessage,
        )
        picker.reset()
    }

    private fun reportStatus(listener: ProcessorListener, configuration: PageCaptureConfiguration?, preview: CaptureFrame) {
        val quality = preview.qualityResult
        val faces = preview.faceQRCodeResult
        val hasMrz = configuration?.hasPageCaptureOption(PageCaptureOption.HAS_MRZ) == true
        val hasFace = configuration?.hasPageCaptureOption(PageCaptureOption.HAS_FACE_IMAGE) == true
        val hasQrCode = configuration?.hasPageCaptureOption(PageCaptureOption.HAS_QR_CODE) == true
        val detection = preview.documentResult
        listener.onFrameStatus(
            configuration,
            isSizeOK = if (configuration == null) null else detection !is DocumentDetectionResult.PartialResult,
            isBlurEnabled = quality?.sharp,
            isGlareOnDocument = quality?.glare,
            isFingerOnDocument = quality?.fingerDetected,
            isImageZoneFound = if (hasFace) faces.hasMatches() else null,
            isMRZZoneFound = hasMrz,
            hasValidMRZLayout = preview.livenessResult != null,
            isQRCodeZoneFound = hasQrCode,
            hasValidQRCodeContent = faces.hasFaces(),
            averageBrightness = picker.progress(preview.timestamp / 1_000_000),
        )
        configuration?.let {
            listener.onGuidanceFrame(SizeF(previewWidth.toFloat(), previewHeight.toFloat()), it)
        }
    }

    private fun criterion(required: Boolean, passed: Boolean, degraded: Boolean) = QualityCriterion(
        required,
        when {
            passed -> QualityCriterion.Result.PASSED
            degraded -> QualityCriterion.Result.DEGRADED
            else -> QualityCriterion.Result.FAILED
        },
    )

    private fun qualityCriteria(quality: QualityResult?, trace: VIZEvaluationTraceFrame) = QualityCriteria(
        noGlare = criterion(captureSettings.isFlashEnabled, quality?.glare == false, trace.isGlareDegraded),
        sharpImage = criterion(captureSettings.isBlurCheck, quality?.sharp == true, trace.isSharpnessDegraded),
        noFinger = criterion(captureSettings.isGlareCheck, quality?.fingerDetected == false, trace.isFingerDegraded),
    )

    private fun feature(required: Boolean, box: Rect?, passed: Boolean, degraded: Boolean) = Feature(
        required,
        box?.let { nl.galtatia.mrtd.model.Rect(it.left, it.top, it.width(), it.height()) },
        when {
            passed -> Feature.Result.PASSED
            degraded -> Feature.Result.DEGRADED
            else -> Feature.Result.FAILED
        },
    )

    private fun features(photo: OcrResult2, configuration: PageCaptureConfiguration, trace: VIZEvaluationTraceFrame): Features {
        val bitmap = photo.bitmap
        val faces = photo.faceQRCodeResult
        return Features(
            document = feature(true, bitmap?.let { Rect(0, 0, it.width, it.height) }, bitmap != null, false),
            faceImage = feature(
                configuration.hasPageCaptureOption(PageCaptureOption.HAS_FACE_IMAGE),
                faces.boundingBox, faces.boundingBox != null, trace.isFaceImageDegraded,
            ),
            mrz = feature(
                configuration.hasPageCaptureOption(PageCaptureOption.HAS_MRZ),
                photo.parser?.getRect(), photo.mrz != null, trace.isMrzDegraded,
            ),
            qrCode = feature(
                configuration.hasPageCaptureOption(PageCaptureOption.HAS_QR_CODE),
                faces.portraitBox, faces.label != null, trace.isQrCodeDegraded,
            ),
        )
    }

    private fun playShutter() {
        if (shutterSound) MediaActionSound().play(MediaActionSound.SHUTTER_CLICK)
    }

    private fun showCaptured(bitmap: android.graphics.Bitmap) {
        mainHandler.post {
            imageView.setImageBitmap(bitmap)
            imageView.visibility = View.VISIBLE
        }
    }

    private inner class FrameCallback : CameraController.CameraFrameCallback {
        override fun onFrame(image: ImageProxy) = this@VizProcessor.onFrame(image)

        override fun onSizeChanged(width: Int, height: Int) {
            mainHandler.post {
                AspectRatioTransformer.applyAspectFitTransform(textureView, width, height)
                listener?.onPreviewSize(SizeF(width.toFloat(), height.toFloat()))
            }
        }

        override fun onError(type: CameraController.CameraErrorType, message: String?) {
            lastMessage = message
            listener?.onError(IllegalStateException("Camera error $type: $message"))
        }

        override fun onStopped() {
            releaseProcessor()
        }
    }

    private companion object {
        const val TAG = "VizProcessor"
    }
}
