/*
 * Holds a QR code string value together with its QRCodeValidation.
 */
package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep

@Keep
class QRCodeResult(
    val validation: QRCodeValidation,
    val value: String
)
