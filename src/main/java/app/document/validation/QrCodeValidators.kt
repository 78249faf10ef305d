package app.document.validation

import nl.galtatia.ocr.vizcapture.api.QRCodeValidation

/**
 * Checks the content of a captured QR code.
 */
fun interface QrCodeValidator {
    fun isValid(value: String): Boolean
}

/**
 * For example, 111222333 weighs 9+8+7+12+10+8+9+6-3 = 66, a multiple of 11, so it passes.
 */
object QrCodeValidators {
    /**
     * Accepts any content.
     */
    private val none = QrCodeValidator { true }

    /**
     * A Dutch citizen service number (BSN): nine digits passing the eleven test, the first eight
     * digits weighted 9 down to 2 minus the last digit, a multiple of 11.
     */
    private val dutchBsn = QrCodeValidator { value ->
        value.length == 9 && value.all { it in '0'..'9' } &&
            value.mapIndexed { i, c -> (c - '0') * if (i == 8) -1 else 9 - i }.sum() % 11 == 0
    }

    /**
     * The when has no else branch, so adding a QRCodeValidation value fails to compile until it
     * gets a validator.
     */
    fun forValidation(validation: QRCodeValidation): QrCodeValidator = when (validation) {
        QRCodeValidation.NO_VALIDATION -> none
        QRCodeValidation.DUTCH_BSN -> dutchBsn
    }
}
