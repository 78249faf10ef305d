package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * A view that captures pages of a document.
 */
@Keep
interface VisualDocumentCapture {
    /**
     * The two overloads differ only in how alternative pages are given: plain page configurations
     * here, AlternativePageCaptureConfiguration entries below; both accept null.
     */
    fun capturePage(
        configuration: PageCaptureConfiguration,
        alternativePages: Array<PageCaptureConfiguration>?,
        captureConfiguration: CaptureRequestConfiguration,
        readIDSession: ReadIDSession,
        callback: VisualDocumentCaptureCallback,
    )

    fun capturePage(
        configuration: PageCaptureConfiguration,
        alternativePages: List<AlternativePageCaptureConfiguration>?,
        captureConfiguration: CaptureRequestConfiguration,
        readIDSession: ReadIDSession,
        callback: VisualDocumentCaptureCallback,
    )

    fun cancelPageCapture()
}
