package nl.galtatia.ocr.engine.mrz.icao

import android.graphics.Bitmap

import androidx.annotation.Keep

import nl.galtatia.ocr.engine.mrz.MRZField
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

@Keep
class TD2Data(machineReadableZone: MachineReadableZone) : TDData(machineReadableZone) {

    companion object {
        /**
         * Fields are (line, start, length) on a 2 by 36 zone; the name fills line 0 after the
         * 5-character header.
         */
        private val DOCUMENT_CODE = MRZField(0, 0, 2)
        private val ISSUING_COUNTRY = MRZField(0, 2, 3)
        private val NAME = MRZField(0, 5, 31)
        private val DOCUMENT_NUMBER = MRZField(1, 0, 9)
        private val DOCUMENT_NUMBER_CHECK_DIGIT = MRZField(1, 9, 1)
        private val NATIONALITY = MRZField(1, 10, 3)
        private val DATE_OF_BIRTH = MRZField(1, 13, 6)
        private val DATE_OF_BIRTH_CHECK_DIGIT = MRZField(1, 19, 1)
        private val GENDER = MRZField(1, 20, 1)
        private val DATE_OF_EXPIRY = MRZField(1, 21, 6)
        private val DATE_OF_EXPIRY_CHECK_DIGIT = MRZField(1, 27, 1)
        /**
         * Also carries the overflow of a document number longer than 9 characters.
         */
        private val OPTIONAL_DATA = MRZField(1, 28, 7)
        private val COMPOSITE_CHECK_DIGIT = MRZField(1, 35, 1)
    }

    override fun getDocumentCode(): String? {
        return getField(DOCUMENT_CODE)
    }

    override val documentCodeBitmap: Bitmap?
        get() = getBitmapFromField(DOCUMENT_CODE)

    override fun getIssuingCountry(): String? {
        return getField(ISSUING_COUNTRY)
    }

    override val issuingCountryBitmap: Bitmap?
        get() = getBitmapFromField(ISSUING_COUNTRY)

    override val documentNumber: String
        get() = parseDocumentNumber(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA)

    override fun getDocumentNumberBitmap(): Bitmap? {
        // A document number longer than its field has spilled into OPTIONAL_DATA, so the image
        // must span both fields.
        if (documentNumber.length > DOCUMENT_NUMBER.length) {
            return getExtendedDocumentNumberBitmap(DOCUMENT_NUMBER, OPTIONAL_DATA)
        }
        return getBitmapFromField(DOCUMENT_NUMBER)
    }

    override fun getDocumentNumberCheckDigit(): String? {
        return parseDocumentNumberCheckDigit(DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA)
    }

    override fun getDocumentNumberCheckDigitBitmap(): Bitmap? {
        if (documentNumber.length > DOCUMENT_NUMBER.length) {
            return getExtendedDocumentNumberCheckDigitBitmap(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA)
        }
        return getBitmapFromField(DOCUMENT_NUMBER_CHECK_DIGIT)
    }

    override fun getOptionalData(): String? {
        return getField(OPTIONAL_DATA)
    }

    override fun getOptionalDataBitmap(): Bitmap? {
        return getBitmapFromField(OPTIONAL_DATA)
    }

    override fun getDateOfBirth(): String? {
        return getField(DATE_OF_BIRTH)
    }

    override val dateOfBirthBitmap: Bitmap?
        get() = getBitmapFromField(DATE_OF_BIRTH)

    override fun getDateOfBirthCheckDigit(): String? {
        return getField(DATE_OF_BIRTH_CHECK_DIGIT)
    }

    override val dateOfBirthCheckDigitBitmap: Bitmap?
        get() = getBitmapFromField(DATE_OF_BIRTH_CHECK_DIGIT)

    override fun getDateOfExpiry(): String? {
        return getField(DATE_OF_EXPIRY)
    }

    override val dateOfExpiryBitmap: Bitmap?
        get() = getBitmapFromField(DATE_OF_EXPIRY)

    override fun getDateOfExpiryCheckDigit(): String? {
        return getField(DATE_OF_EXPIRY_CHECK_DIGIT)
    }

    override val dateOfExpiryCheckDigitBitmap: Bitmap?
        get() = getBitmapFromField(DATE_OF_EXPIRY_CHECK_DIGIT)

    override fun getNationality(): String? {
        return getField(NATIONALITY)
    }

    override val nationalityBitmap: Bitmap?
        get() = getBitmapFromField(NATIONALITY)

    val compositeCheckDigit: String?
        get() = getField(COMPOSITE_CHECK_DIGIT)

    val compositeCheckDigitBitmap: Bitmap?
        get() = getBitmapFromField(COMPOSITE_CHECK_DIGIT)

    override fun getName(): String? {
        return getField(NAME)
    }

    override val nameBitmap: Bitmap?
        get() = getBitmapFromField(NAME)

    override fun getGender(): String? {
        return getField(GENDER)
    }

    override val genderBitmap: Bitmap?
        get() = getBitmapFromField(GENDER)

    override val firstName: String?
        get() = getName(name, 1)

    override fun getFirstNameBitmap(): Bitmap? {
        return getNameBitmap(1, NAME)
    }

    override fun getLastName(): String? {
        return getName(name, 0)
    }

    override fun getLastNameBitmap(): Bitmap? {
        return getNameBitmap(0, NAME)
    }

    /**
     * TD2 has no Portuguese alternative; only the standard check applies.
     */
    override val isDocumentNumberCheckDigitCorrect: Boolean
        get() = isCorrectCheckDigit(documentNumber, documentNumberCheckDigit)

    override val isDateOfBirthCheckDigitCorrect: Boolean
        get() = isCorrectCheckDigit(dateOfBirth, dateOfBirthCheckDigit)

    override val isDateOfExpiryCheckDigitCorrect: Boolean
        get() = isCorrectCheckDigit(dateOfExpiry, dateOfExpiryCheckDigit)

    val isCompositeCheckDigitCorrect: Boolean
        get() = isCorrectCheckDigit(compositeInput, compositeCheckDigit)

    private val compositeInput: String
        get() {
            val builder = StringBuilder()
            // If the number overflows its 9-character field, only the first 9 characters are used,
            // followed by a '<' in the check digit position.
            if (documentNumber.length > DOCUMENT_NUMBER.length) {
                val documentNumberOnly = documentNumber.substring(0, DOCUMENT_NUMBER.length)
                builder.append(documentNumberOnly)
                builder.append("<")
            } else {
                builder.append(documentNumber)
                builder.append(documentNumberCheckDigit)
            }

            // Unlike TD1, the optional data comes last here, after the expiry check digit,
            // matching its place on line 1.
            return builder.append(dateOfBirth)
                    .append(dateOfBirthCheckDigit)
                    .append(dateOfExpiry)
                    .append(dateOfExpiryCheckDigit)
                    .append(optionalData)
                    .toString()
        }
}
