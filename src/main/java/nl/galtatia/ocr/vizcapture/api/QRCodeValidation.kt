package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep

/**
 * How the content of a captured QR code is checked.
 */
@Keep
enum class QRCodeValidation {
    NO_VALIDATION,
    /**
     * Checks the QR content as a Dutch citizen service number.
     */
    DUTCH_BSN,
}
