/*
 * Reads a two-line, 36-column machine readable zone at fixed positions, returning each field as
 * text and as a bitmap crop through TDData helpers. Unlike TD1, the name shares the first line
 * with the document code and issuing country, and every numbered field sits on the second line.
 * Values are recomputed on every read. The check-digit properties reuse the text getters, and the
 * composite check runs over a string assembled in second-line order. There is no issuer-specific
 * fallback for the document number.
 */
package nl.galtatia.ocr.engine.mrz.icao

import android.graphics.Bitmap

import androidx.annotation.Keep

import nl.galtatia.ocr.engine.mrz.MRZField
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

@Keep
class TD2Data(machineReadableZone: MachineReadableZone) : TDData(machineReadableZone) {

    companion object {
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
        private val OPTIONAL_DATA = MRZField(1, 28, 7)
        private val COMPOSITE_CHECK_DIGIT = MRZField(1, 35, 1)
    }

    override val documentCode: String
        get() {
            return getField(DOCUMENT_CODE)
        }

    override val documentCodeBitmap: Bitmap?
        get() = getBitmapFromField(DOCUMENT_CODE)

    override val issuingCountry: String
        get() {
            return getField(ISSUING_COUNTRY)
        }

    override val issuingCountryBitmap: Bitmap?
        get() = getBitmapFromField(ISSUING_COUNTRY)

    /**
     * Can exceed 9 characters when the number runs on into OPTIONAL_DATA, and the length tests in
     * the bitmap getters and compositeInput depend on that.
     */
    override val documentNumber: String
        get() = parseDocumentNumber(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA)

    override val documentNumberBitmap: Bitmap?
        get() {
            // An extended number's image spans both the number field and the optional data, so it
            // cannot be a single crop.
            if (documentNumber.length > DOCUMENT_NUMBER.length) {
                return getExtendedDocumentNumberBitmap(DOCUMENT_NUMBER, OPTIONAL_DATA)
            }
            return getBitmapFromField(DOCUMENT_NUMBER)
        }

    override val documentNumberCheckDigit: String
        get() {
            return parseDocumentNumberCheckDigit(DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA)
        }

    override val documentNumberCheckDigitBitmap: Bitmap?
        get() {
            // For an extended number, the check-digit image is found with the optional data taken
            // into account rather than taken from column 9.
            if (documentNumber.length > DOCUMENT_NUMBER.length) {
                return getExtendedDocumentNumberCheckDigitBitmap(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA)
            }
            return getBitmapFromField(DOCUMENT_NUMBER_CHECK_DIGIT)
        }

    override val optionalData: String
        get() {
            return getField(OPTIONAL_DATA)
        }

    override val optionalDataBitmap: Bitmap?
        get() {
            return getBitmapFromField(OPTIONAL_DATA)
        }

    override val dateOfBirth: String
        get() {
            return getField(DATE_OF_BIRTH)
        }

    override val dateOfBirthBitmap: Bitmap?
        get() = getBitmapFromField(DATE_OF_BIRTH)

    override val dateOfBirthCheckDigit: String
        get() {
            return getField(DATE_OF_BIRTH_CHECK_DIGIT)
        }

    override val dateOfBirthCheckDigitBitmap: Bitmap?
        get() = getBitmapFromField(DATE_OF_BIRTH_CHECK_DIGIT)

    override val dateOfExpiry: String
        get() {
            return getField(DATE_OF_EXPIRY)
        }

    override val dateOfExpiryBitmap: Bitmap?
        get() = getBitmapFromField(DATE_OF_EXPIRY)

    override val dateOfExpiryCheckDigit: String
        get() {
            return getField(DATE_OF_EXPIRY_CHECK_DIGIT)
        }

    override val dateOfExpiryCheckDigitBitmap: Bitmap?
        get() = getBitmapFromField(DATE_OF_EXPIRY_CHECK_DIGIT)

    override val nationality: String
        get() {
            return getField(NATIONALITY)
        }

    override val nationalityBitmap: Bitmap?
        get() = getBitmapFromField(NATIONALITY)

    val compositeCheckDigit: String?
        get() = getField(COMPOSITE_CHECK_DIGIT)

    val compositeCheckDigitBitmap: Bitmap?
        get() = getBitmapFromField(COMPOSITE_CHECK_DIGIT)

    override val name: String
        get() {
            return getField(NAME)
        }

    override val nameBitmap: Bitmap?
        get() = getBitmapFromField(NAME)

    override val gender: String
        get() {
            return getField(GENDER)
        }

    override val genderBitmap: Bitmap?
        get() = getBitmapFromField(GENDER)

    /**
     * The name as split by getName supplies part 1 as the first name and part 0 as the last name,
     * with matching bitmap indices.
     */
    override val firstName: String
        get() = getName(name, 1)

    override val firstNameBitmap: Bitmap?
        get() {
            return getNameBitmap(1, NAME)
        }

    override val lastName: String
        get() {
            return getName(name, 0)
        }

    override val lastNameBitmap: Bitmap?
        get() {
            return getNameBitmap(0, NAME)
        }

    /**
     * Applies the plain check only; the PRT fallback exists only in TD1Data.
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
            // For an extended number, the first 9 characters plus '<' fill the number section,
            // because the overflow arrives through optionalData at the end. A normal number is
            // followed by its own check digit instead.
            if (documentNumber.length > DOCUMENT_NUMBER.length) {
                val documentNumberOnly = documentNumber.substring(0, DOCUMENT_NUMBER.length)
                builder.append(documentNumberOnly)
                builder.append("<")
            } else {
                builder.append(documentNumber)
                builder.append(documentNumberCheckDigit)
            }

            return builder.append(dateOfBirth)
                    .append(dateOfBirthCheckDigit)
                    .append(dateOfExpiry)
                    .append(dateOfExpiryCheckDigit)
                    .append(optionalData)
                    .toString()
        }
}
