package app.trace

import nl.galtatia.ocr.vizcapture.api.CaptureCompletion

/**
 * The header of an encoded VIZ trace: how the capture ended, the source of its frames and the
 * frame and sensor sizes (null when not known).
 */
class TraceHeader(
    val completion: CaptureCompletion?,
    val sourceType: Int,
    val frameSize: Size2?,
    val sensorSize: Size2?,
)

/** A width and height in pixels. */
data class Size2(val width: Int, val height: Int)
