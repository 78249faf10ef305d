package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep

/**
 * Receives the outcome of a page capture and, while it runs, the status of the located page.
 */
@Keep
interface VisualDocumentCaptureCallback {
    /**
     * Called once per capture on the main thread. [result] is set only on SUCCESS and [throwable]
     * only on FAILURE.
     */
    fun result(
        status: CaptureCompletion,
        result: CaptureResult?,
        captureRequestConfiguration: CaptureRequestConfiguration,
        allowedPageConfigurations: List<PageCaptureConfiguration>,
        throwable: Throwable?,
    )

    /**
     * [captureConfiguration] is the page seen, or null when no document is located; the
     * assessment is then null as well.
     */
    fun captureStatusUpdated(
        captureConfiguration: PageCaptureConfiguration?,
        qualityAssessment: QualityAssessment?,
    )
}
