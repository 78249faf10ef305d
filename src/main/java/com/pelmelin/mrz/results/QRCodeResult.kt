/*
 * Pairs a QR code string value with its QRCodeValidation kind, NO_VALIDATION or DUTCH_BSN.
 */
package com.pelmelin.mrz.results

import androidx.annotation.Keep

@Keep
class QRCodeResult(
    val value: String,
    val validation: QRCodeValidation
) {
    @Keep
    enum class QRCodeValidation {
        NO_VALIDATION,
        DUTCH_BSN
    }
}
