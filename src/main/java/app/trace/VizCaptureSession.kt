package app.trace

import nl.galtatia.ocr.vizcapture.api.CaptureCompletion
import java.util.UUID

/**
 * The trace of one page capture: one [VIZTraceFrame] per processed frame, and how the capture
 * ended.
 */
class VizCaptureSession(val id: String = UUID.randomUUID().toString()) {
    private val frames = ArrayList<VIZTraceFrame>()

    var completion: CaptureCompletion? = null
        private set

    @Synchronized
    fun add(frame: VIZTraceFrame) {
        frames.add(frame)
    }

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
}
