/*
 * Adds the French layout to the generic driving licence line. It splits the span that the parent
 * reads as discretionary data into named fields, with a second check digit of their own.
 */
package nl.galtatia.ocr.engine.mrz.edl

import android.graphics.Bitmap
import androidx.annotation.Keep
import nl.galtatia.ocr.engine.mrz.MRZField
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

@Keep
class EDLFraData(machineReadableZone: MachineReadableZone) : EDLData(machineReadableZone) {
    val issuingCountry: String
        get() = getField(ISSUING_COUNTRY)
    val issuingCountryBitmap: Bitmap
        get() = getBitmapFromField(ISSUING_COUNTRY)
    val documentNumber: String
        get() = getField(DOCUMENT_NUMBER)
    val documentNumberBitmap: Bitmap
        get() = getBitmapFromField(DOCUMENT_NUMBER)
    val compositeCheckDigit1: String
        get() = getField(COMPOSITE_CHECK_DIGIT_1)
    val compositeCheckDigit1Bitmap: Bitmap
        get() = getBitmapFromField(COMPOSITE_CHECK_DIGIT_1)
    val dateOfExpiry: String
        get() = getField(DATE_OF_EXPIRY)
    val dateOfExpiryBitmap: Bitmap
        get() = getBitmapFromField(DATE_OF_EXPIRY)
    val lastName: String
        get() = getField(LAST_NAME)
    val lastNameBitmap: Bitmap
        get() = getBitmapFromField(LAST_NAME)
    val isCompositeCheckDigit1Correct: Boolean
        get() = isCorrectCheckDigit(compositeInput1, compositeCheckDigit1)

    private val compositeInput1: String
        get() = getField(COMPOSITE_INPUT_1)

    companion object {
        // The columns are laid out as follows: 2-4 the country, 5-13 the 9-character number, 14
        // the first check digit, 15-20 the expiry date, and 21-28 the last name. Column 29 remains
        // the parent's composite digit.
        private val ISSUING_COUNTRY = MRZField(0, 2, 3)
        private val DOCUMENT_NUMBER = MRZField(0, 5, 9)
        // The first check digit covers columns 0 to 13, which hold the code, country and number.
        // The inherited digit covers columns 0 to 28, so the two flags check different input and
        // can disagree.
        private val COMPOSITE_INPUT_1 = MRZField(0, 0, 14)
        private val COMPOSITE_CHECK_DIGIT_1 = MRZField(0, 14, 1)
        private val DATE_OF_EXPIRY = MRZField(0, 15, 6)
        private val LAST_NAME = MRZField(0, 21, 8)
    }
}
