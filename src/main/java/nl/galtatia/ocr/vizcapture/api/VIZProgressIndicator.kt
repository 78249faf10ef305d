package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep

/**
 * Receives the capture progress of every processed frame.
 */
@Keep
interface VIZProgressIndicator {
    /**
     * Called for every processed frame, so work done here adds to the time per frame.
     */
    fun updateCaptureProgress(captureProgress: Float)
}
