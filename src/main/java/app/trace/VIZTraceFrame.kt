/*
 * Pairs a detection with its evaluation, which defaults to none, plus a candidate flag and a
 * processing time.
 */
package app.trace

data class VIZTraceFrame(
    val detection: VIZDetectionTraceFrame,
    val evaluation: VIZEvaluationTraceFrame = VIZEvaluationTraceFrame.none,
    val isCandidate: Boolean =  false,
    val processingTime: Long?
)
