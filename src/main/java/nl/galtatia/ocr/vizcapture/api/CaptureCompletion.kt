package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep

/**
 * How a page capture ended, as reported to [VisualDocumentCaptureCallback.result].
 */
@Keep
enum class CaptureCompletion {
    SUCCESS,
    CANCELLED,
    /**
     * FAILURE is the only status that comes with a throwable.
     */
    FAILURE,
}
