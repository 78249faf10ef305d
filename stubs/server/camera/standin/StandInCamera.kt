// Stand-in for a device camera (back camera for document capture, front camera for faces): it
// produces the frames of a test image, as CameraX would give them to an ImageAnalysis.Analyzer.
package camera.standin

import androidx.camera.core.ImageAnalysis
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A camera whose scene is [source] (asked again for every frame, so a test can change the
 * scene). Frame timestamps advance by [intervalMs]; with [pixelStride] 2 the chroma is
 * interleaved, as on most devices.
 */
class StandInCamera @JvmOverloads constructor(
    private val source: () -> TestImage,
    val facing: Facing = Facing.BACK,
    private val intervalMs: Long = 33,
    private val rotationDegrees: Int = 0,
    private val pixelStride: Int = 1,
) {
    enum class Facing { BACK, FRONT }

    private val running = AtomicBoolean(false)
    private var thread: Thread? = null

    @Volatile
    var framesDelivered = 0
        private set

    /** Frame time in nanoseconds; starts one interval in, as a camera's clock is never 0. */
    private var clockNanos = intervalMs * 1_000_000

    /** The next frame, as CameraX would hand it over. */
    @Synchronized
    fun nextFrame(): StandInImageProxy {
        val frame = source().toImageProxy(clockNanos, rotationDegrees, pixelStride)
        clockNanos += intervalMs * 1_000_000
        return frame
    }

    /** Hands [frames] frames to [analyzer] on the calling thread. */
    fun deliver(analyzer: ImageAnalysis.Analyzer, frames: Int) {
        repeat(frames) {
            analyzer.analyze(nextFrame())
            framesDelivered++
        }
    }

    /** Hands a frame to [analyzer] through [executor] every [intervalMs] until [stop]. */
    fun start(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        if (!running.compareAndSet(false, true)) return
        thread = Thread {
            while (running.get()) {
                val frame = nextFrame()
                // Queues every frame without waiting for the last one to close, unlike CameraX's
                // default keep-only-latest backpressure, which drops frames while the analyzer is
                // busy.
                executor.execute {
                    analyzer.analyze(frame)
                    framesDelivered++
                }
                try {
                    Thread.sleep(intervalMs)
                } catch (e: InterruptedException) {
                    break
                }
            }
        }.apply { isDaemon = true; start() }
    }

    fun stop() {
        running.set(false)
        thread?.interrupt()
        thread = null
    }
}
