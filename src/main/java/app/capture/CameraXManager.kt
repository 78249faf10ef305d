/*
 * Drives the back camera through CameraX and forwards each analysis frame, with its
 * display-oriented size, to the frame callback. start checks the camera permission, then waits for
 * the process camera provider on the main thread and binds a preview and a YUV image analysis use
 * case that share one viewport. stop unbinds the camera and queues a release on the analyzer's
 * executor, which reports onStopped and pauses the executor unless start has run again in between.
 * isBindingDone blocks a second bind and drops frames while unbound. Tapping the preview, when
 * enabled, starts focus and metering and briefly draws an indicator on the focus overlay.
 */
package app.capture

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Rational
import android.util.Size
import android.util.TypedValue
import android.view.MotionEvent
import android.view.Surface
import androidx.camera.core.Camera
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.ViewPort
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.common.util.concurrent.ListenableFuture
import androidx.core.content.ContextCompat
import focus.TouchFocusOverlay
import java.util.concurrent.ExecutionException

class CameraXManager(
    private val executor: GatedExecutor,
    private val previewView: PreviewView,
    private val focusOverlay: TouchFocusOverlay,
    private val frameCallback: CameraController.CameraFrameCallback,
) : CameraController {

    /**
     * Only the back camera is used, and onCameraProviderReady checks that the device has one
     * before binding.
     */
    private val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    private val applicationContext = previewView.context.applicationContext
    /**
     * Lazy, so one analyzer instance is created on the first bind and reused by every later bind.
     */
    private val analyzer by lazy { createAnalyzer() }

    private var lifecycleOwner: LifecycleOwner? = null

    private var camera: Camera? = null
    /**
     * Set only after bindUseCases returns without throwing. While it is false, processFrame drops
     * frames, stop does nothing and onCameraProviderReady may bind.
     */
    private var isBindingDone = false
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Lazy, so getInstance is called once and every start call listens on the same future.
     */
    private val providerFuture by lazy { createProviderFuture() }

    /**
     * Raw frame size as delivered. The display fields below hold the same values, swapped when the
     * frame and device orientations differ.
     */
    private var sourceWidth = 0
    private var sourceHeight = 0
    private var displayWidth = 0
    private var displayHeight = 0

    private var isTorchEnabled = false
    private var autoFocusTap = false
    /**
     * Set by stop and cleared by start. releaseResources pauses the executor only if this is still
     * set, so a start that lands between stop and the queued release keeps frames flowing.
     */
    private var releasePending = false

    /**
     * Main-looper handler used only to clear the focus indicator after a tap.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        // In PERFORMANCE mode PreviewView prefers a SurfaceView over a TextureView.
        previewView.implementationMode = PreviewView.ImplementationMode.PERFORMANCE
        setupTouchListener()
    }

    private fun setupTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        previewView.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                // ACTION_DOWN must be consumed, or the view stops receiving this gesture and
                // ACTION_UP never arrives.
                MotionEvent.ACTION_DOWN -> true
                MotionEvent.ACTION_UP -> {
                    if (camera != null) {
                        if (autoFocusTap) {
                            // The metering point factory maps view coordinates into camera space,
                            // accounting for the preview's scale and crop.
                            val outPoint = previewView.meteringPointFactory.createPoint(motionEvent.x, motionEvent.y)
                            val action = FocusMeteringAction.Builder(outPoint).build()
                            camera?.cameraControl?.startFocusAndMetering(action)
                            // Half-size of the indicator square, 25 dp. At a density of 3.0 this
                            // is 75 px, giving a 150 px square centred on the touch point.
                            val indicatorSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f,
                                    applicationContext.resources.displayMetrics)
                            showFocusIndicator(
                                motionEvent.x - indicatorSize,
                                motionEvent.x + indicatorSize,
                                motionEvent.y - indicatorSize,
                                motionEvent.y + indicatorSize,
                                Color.GREEN)
                            // The clear runs 700 ms later whatever the focus result is, and every
                            // tap posts its own clear.
                            handler.postDelayed({ clearFocusOverlay() }, 700)
                        }
                        // ACTION_UP is consumed whether tap-to-focus is on or off and whether or
                        // not a camera is bound.
                        return@setOnTouchListener true
                    } else {
                        return@setOnTouchListener true
                    }
                }
                else -> return@setOnTouchListener false
            }
        }
    }

    private fun showFocusIndicator(left: Float, right: Float, top: Float, bottom: Float, colour: Int) {
        val rect = RectF(left, top, right, bottom)
        focusOverlay.show(rect, colour)
    }

    /**
     * Example: a 1920x1080 frame with rotationDegrees 90 on a device at ROTATION_0 gives a rotated
     * frame but an unrotated device, so the display size becomes 1080x1920. If the view has no
     * display, the device counts as unrotated.
     */
    private fun updateDimensions(width: Int, height: Int, rotation: Int) {
        val deviceRotation = previewView.display?.rotation
        val isRotatedDevice = deviceRotation == Surface.ROTATION_90 || deviceRotation == Surface.ROTATION_270
        val isRotatedFrame = rotation == 90 || rotation == 270
        val oldWidth = displayWidth
        val oldHeight = displayHeight
        sourceWidth = width
        sourceHeight = height

        // Swap the frame dimensions when the frame and display orientations differ
        if (isRotatedDevice != isRotatedFrame) {
            displayWidth = sourceHeight
            displayHeight = sourceWidth
        } else {
            displayWidth = sourceWidth
            displayHeight = sourceHeight
        }

        // The display fields start at 0, so the first non-empty frame always triggers
        // onSizeChanged. After that it fires only when the size changes.
        if (oldWidth != displayWidth || oldHeight != displayHeight) {
            frameCallback.onSizeChanged(displayWidth, displayHeight)
        }
    }

    private fun checkCameraPermission(): Int {
        return applicationContext.checkSelfPermission(Manifest.permission.CAMERA)
    }

    private fun createProviderFuture(): ListenableFuture<ProcessCameraProvider> {
        return ProcessCameraProvider.getInstance(applicationContext)
    }

    private fun createAnalyzer(): ImageAnalysis.Analyzer {
        return ImageAnalysis.Analyzer { futureRef -> onImageAvailable(futureRef) }
    }

    private fun onImageAvailable(futureRef: ImageProxy) {
        processFrame(futureRef)
        // The proxy is closed once processFrame returns. CameraX does not deliver the next frame
        // until this close, so onFrame must not keep the proxy afterwards.
        futureRef.close()
    }

    override fun setTorchEnabled(enabled: Boolean) {
        if (hasFlash()) {
            // Inside apply, isTorchEnabled refers to this manager's field. It is updated only
            // while a camera is bound, and before enableTorch's asynchronous result is known.
            camera?.cameraControl?.apply { isTorchEnabled = enabled; enableTorch(enabled) }
        }
    }

    override fun isTorchEnabled(): Boolean {
        return isTorchEnabled
    }

    /**
     * Before a camera is bound, this falls back to the device-wide flash feature flag.
     */
    override fun hasFlash(): Boolean {
        val camera = camera
        return if (camera != null) {
            camera.cameraInfo.hasFlashUnit()
        } else {
            val packageManager = applicationContext.packageManager
            packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        }
    }

    @Synchronized
    override fun start(lifecycleOwner: LifecycleOwner) {
        // Resuming the executor and clearing releasePending cancel the pause from a stop whose
        // release has not run yet.
        executor.resume()
        releasePending = false
        this.lifecycleOwner = lifecycleOwner

        if (checkCameraPermission() == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // The listener runs on the main executor once the future completes, so the get() in
            // awaitProvider does not block.
            providerFuture.addListener({ awaitProvider() }, ContextCompat.getMainExecutor(applicationContext))
        } else {
            frameCallback.onError(CameraController.CameraErrorType.NO_CAMERA_PERMISSION, "No camera permission was granted.")
        }
    }

    private fun awaitProvider() {
        try {
            // get() on a completed future either returns the provider or throws ExecutionException
            // wrapping the failure.
            onCameraProviderReady(providerFuture.get())
        } catch (e: ExecutionException) {
            frameCallback.onError(CameraController.CameraErrorType.CONCURRENCY_ERROR, e.message)
        } catch (e: InterruptedException) {
            frameCallback.onError(CameraController.CameraErrorType.CONCURRENCY_ERROR, e.message)
        }
    }

    @Synchronized
    private fun onCameraProviderReady(cameraProvider: ProcessCameraProvider) {
        // Repeated start calls while already bound do not rebind.
        if (!isBindingDone) {
            this.cameraProvider = cameraProvider
            // Without a back camera the method returns with isBindingDone still false.
            if (cameraProvider.hasCamera(cameraSelector)) {
                try {
                    bindUseCases()
                    isBindingDone = true
                } catch (e: Exception) {
                    Log.e("VIZCameraManagerImpl", "Use case binding failed", e)
                }
            }
        }
    }

    @Synchronized
    override fun stop() {
        // Calling stop before binding, or calling it twice, does nothing.
        if (!isBindingDone) return
        isBindingDone = false
        cameraProvider?.unbindAll()
        releasePending = true
        // The release runs on the same executor as the analyzer, so onStopped is reported from
        // that executor.
        executor.execute { releaseResources() }
    }

    private fun releaseResources() {
        frameCallback.onStopped()
        // This locks the same monitor as the @Synchronized start and stop, so checking and
        // clearing releasePending cannot interleave with them.
        synchronized(this) {
            if (releasePending) {
                releasePending = false
                executor.pause()
            }
        }
    }

    private fun clearFocusOverlay() {
        focusOverlay.clear()
    }

    private fun bindUseCases() {
        if (cameraProvider == null) {
            frameCallback.onError(CameraController.CameraErrorType.CAMERA_PROVIDER_ERROR, "Camera provider has not been initialized yet.")
            return
        }

        val rotation = previewView.display.rotation
        // Clears any earlier use cases before the new group is bound.
        cameraProvider?.unbindAll()

        val orientation = previewView.resources.configuration.orientation

        // The viewport ratio follows the screen orientation: 1920:1080 in landscape, 1080:1920
        // otherwise.
        val screenSize = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DEFAULT_RESOLUTION
        } else {
            Size(DEFAULT_RESOLUTION.height, DEFAULT_RESOLUTION.width)
        }

        // Preview and analysis share one selector. It targets 1920x1080, trying the closest higher
        // size first and then lower ones, and prefers a 16:9 aspect ratio.
        val resSelector = ResolutionSelector.Builder()
            .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
            .setResolutionStrategy(ResolutionStrategy(DEFAULT_RESOLUTION, ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER))
            .setAllowedResolutionMode(ResolutionSelector.PREFER_HIGHER_RESOLUTION_OVER_CAPTURE_RATE).build()

        val preview = Preview.Builder()
            .setResolutionSelector(resSelector)
            .build()
        preview.setSurfaceProvider(previewView.surfaceProvider)

        // Because of the shared FIT viewport, preview and analysis frames cover the same field of
        // view for the current display rotation.
        val crop = ViewPort.Builder(Rational(screenSize.width, screenSize.height), rotation)
            .setScaleType(ViewPort.FIT).build()

        // KEEP_ONLY_LATEST drops older frames while the analyzer is busy instead of queueing them.
        val analyzerUse = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .setResolutionSelector(resSelector)
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888).build()

        analyzerUse.setAnalyzer(executor, analyzer)

        val uses = UseCaseGroup.Builder()
            .addUseCase(preview).addUseCase(analyzerUse)
            .setViewPort(crop).build()
        try {
            val owner = lifecycleOwner
            if (owner != null) {
                // Binding happens only if start has stored an owner. Otherwise camera stays null.
                camera = cameraProvider?.bindToLifecycle(owner, cameraSelector, uses)
            }
        } catch (e: IllegalArgumentException) {
            Log.e("VIZCameraManagerImpl", "Caught error trying to bind use cases to lifecycle.", e)
        }
    }

    override fun getDisplayWidth(): Int {
        return displayWidth
    }

    override fun getDisplayHeight(): Int {
        return displayHeight
    }

    override fun setFocusOnTap(focus: Boolean) {
        autoFocusTap = focus
    }

    private fun processFrame(futureRef: ImageProxy) {
        // Frames that arrive before binding completes, or after stop has begun, are closed without
        // reaching the callback.
        if (!isBindingDone) {
            return
        }
        updateDimensions(futureRef.width, futureRef.height, futureRef.imageInfo.rotationDegrees)
        frameCallback.onFrame(futureRef)
    }

    companion object {
        /**
         * Landscape 16:9 target used for both the resolution strategy and the viewport ratio.
         */
        private val DEFAULT_RESOLUTION = Size(1920, 1080)
    }
}
