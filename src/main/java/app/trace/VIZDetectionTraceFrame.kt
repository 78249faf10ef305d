/*
 * Holds one frame's detection results and measures the time between frames: timestamp, document
 * edges, detection flags, counts, face rectangles, sharpness and glare values, and power and torch
 * state.
 */
package app.trace

import app.document.capture.DocumentEdges
import app.document.capture.UptimeClock

data class VIZDetectionTraceFrame(
    val time: UptimeClock.Timestamp,

    val documentBorderResult: DocumentEdges,

    val isDocumentDetected: Boolean,
    val isGlareDetected: Boolean,
    val isFingerDetected: Boolean,
    val isSharpDocument: Boolean,

    val isMrzDetected: Boolean,
    val isMrzUpsideDown: Boolean,

    val isFaceImageDetected: Boolean,
    val isFaceImageUpsideDown: Boolean,

    val isQrCodeDetected: Boolean,

    val faceCount: Int,
    val qrCodeCount: Int,

    val mrzBoxes: Int,
    val faceLocations: List<NormalizedRect>,

    val sharpRegionCount: Int?,

    val maxSharpness: Float?,
    val glareScore: Float?,

    val powerState: PowerState,
    val isTorchOn: Boolean
) {
    /**
     * Returning 1 when there is no previous frame gives the first frame a positive delta.
     * FrameEncoder stores that delta as 1, not as the 0 it uses for non-positive deltas.
     */
    fun elapsedSince(previous: VIZDetectionTraceFrame?) =
        if (previous == null) {
            1L // Default delta when there is no previous frame
        } else {
            time.elapsedSince(previous.time)
        }
}
