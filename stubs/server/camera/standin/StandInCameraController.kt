// Stand-in for the device camera behind the VIZ capture: implements the capture engine's
// CameraController with a StandInCamera, the way CameraXManager does with CameraX.
package camera.standin

import androidx.camera.core.ImageAnalysis
import androidx.lifecycle.LifecycleOwner
import app.capture.CameraController
import app.capture.GatedExecutor

class StandInCameraController(
    private val camera: StandInCamera,
    private val executor: GatedExecutor,
    private val callback: CameraController.CameraFrameCallback,
    private val hasTorch: Boolean = true,
) : CameraController {
    private var torch = false
    private var width = 0
    private var height = 0
    private var started = false
    private var releasePending = false

    private val analyzer = ImageAnalysis.Analyzer { image ->
        if (image.width != width || image.height != height) {
            width = image.width
            height = image.height
            callback.onSizeChanged(width, height)
        }
        callback.onFrame(image)
        image.close()
    }

    @Synchronized
    override fun start(lifecycleOwner: LifecycleOwner) {
        executor.resume()
        releasePending = false
        started = true
        camera.start(executor, analyzer)
    }

    @Synchronized
    override fun stop() {
        if (!started) return
        started = false
        camera.stop()
        releasePending = true
        executor.execute {
            callback.onStopped()
            synchronized(this) {
                if (releasePending) {
                    releasePending = false
                    executor.pause()
                }
            }
        }
    }

    override fun setTorchEnabled(enabled: Boolean) {
        if (hasTorch) torch = enabled
    }

    override fun isTorchEnabled() = torch
    override fun hasFlash() = hasTorch
    override fun setFocusOnTap(focus: Boolean) {}
    override fun getDisplayWidth() = width
    override fun getDisplayHeight() = height
}
