/*
 * Immutable record of one frame: its timestamp and duration, the detection, quality and trace
 * results computed for it, and a completeness flag.
 */
package app.capture

import app.document.capture.FaceCountResult
import app.document.capture.MrzResult
import app.trace.VIZDetectionTraceFrame

class CaptureFrame(
    val timestamp: Long,
    val duration: Long,
    val documentResult: DocumentDetectionResult,
    val qualityResult: QualityResult?,
    val livenessResult: MrzResult?,
    val isComplete: Boolean,
    val vizTraceFrame: VIZDetectionTraceFrame,
    val faceQRCodeResult: FaceCountResult
)
