package app.trace

import android.util.Base64
import nl.galtatia.logging.data.VIZCaptureTrace
import nl.galtatia.ocr.vizcapture.api.CaptureCompletion
import java.util.UUID

/**
 * The trace of one page capture: one [VIZTraceFrame] per processed frame, and how the capture
 * ended.
 */
class VizCaptureSession(val id: String = UUID.randomUUID().toString()) {
    /**
     * Guarded by the session's lock, which add, traceFrames and lastEvaluation hold.
     */
    private val frames = ArrayList<VIZTraceFrame>()

    var completion: CaptureCompletion? = null
        private set

    /** The size of the camera frames, once the first frame came. */
    var frameSize: Size2? = null

    @Synchronized
    fun add(frame: VIZTraceFrame) {
        frames.add(frame)
    }

    /**
     * A copy made under the lock, so encoding works on a snapshot while frames keep arriving.
     */
    @get:Synchronized
    val traceFrames: List<VIZTraceFrame> get() = frames.toList()

    /**
     * The evaluation of the last processed frame.
     */
    @get:Synchronized
    val lastEvaluation: VIZEvaluationTraceFrame get() = frames.lastOrNull()?.evaluation ?: VIZEvaluationTraceFrame.none

    fun setCompletion(completion: CaptureCompletion) {
        this.completion = completion
    }

    /**
     * The trace for the capture's log: the frames so far encoded by [FrameEncoder] (camera
     * source, no sensor size), base64.
     */
    val capturedImage: VIZCaptureTrace
        get() = VIZCaptureTrace(
            Base64.encodeToString(FrameEncoder(TraceHeader(completion, 0, frameSize, null), traceFrames).encode(), Base64.NO_WRAP)
        )
}
