package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep

/**
 * Definition of alternative capture page.
 *
 * If the initial capture page fails to detect the document, the capture process may "switch" to
 * the alternative page once. After this switch, the capture continues on that page and does not
 * automatically switch back.
 *
 * @param alternativePageCaptureConfiguration The alternative configuration that should be used when a switch is performed.
 * @param captureDelay Amount of time to wait after entering capture state in ms.
 */
@Keep
class AlternativePageCaptureConfiguration @JvmOverloads constructor(
    val alternativePageCaptureConfiguration: PageCaptureConfiguration,
    val captureDelay: Long = 0,
)
