package app.capture

import androidx.camera.core.ImageProxy
import androidx.lifecycle.LifecycleOwner

/**
 * The camera the capture reads its frames from. While started it hands every frame to its
 * [CameraFrameCallback]; [getDisplayWidth] and [getDisplayHeight] give the last frame size as
 * shown on the display.
 */
interface CameraController {
    fun start(lifecycleOwner: LifecycleOwner)
    fun stop()
    fun setTorchEnabled(enabled: Boolean)
    fun isTorchEnabled(): Boolean
    fun hasFlash(): Boolean
    fun setFocusOnTap(focus: Boolean)
    fun getDisplayWidth(): Int
    fun getDisplayHeight(): Int

    enum class CameraErrorType { NO_CAMERA_PERMISSION, CONCURRENCY_ERROR, CAMERA_PROVIDER_ERROR }

    /**
     * Called on the camera's executor. The frame is closed when [onFrame] returns.
     */
    interface CameraFrameCallback {
        fun onFrame(image: ImageProxy)
        fun onSizeChanged(width: Int, height: Int)
        /**
         * In VizProcessor an error is reported but does not set its failed flag, and the frame
         * processor is only released in onStopped.
         */
        fun onError(type: CameraErrorType, message: String?)
        /**
         * VizProcessor drops its frame processor here; the next frame after a restart builds a new
         * one.
         */
        fun onStopped()
    }
}
