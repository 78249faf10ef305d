/*
 * Reads the fields of a three-line, 30-column machine readable zone at fixed positions. Each field
 * is returned both as text and as a cropped bitmap, through helpers inherited from TDData.
 * Properties are recomputed on every read and nothing is cached, so each getter that uses the
 * document number parses it again. The check-digit results are built from those text getters.
 * Single fields are checked directly, and the composite digit is checked over a string assembled
 * from several fields. For issuer "PRT" the document-number check also accepts a variant with an
 * inserted '<', and getCustomValidator reports when that variant holds.
 */
package nl.galtatia.ocr.engine.mrz.icao

import android.graphics.Bitmap

import androidx.annotation.Keep

import nl.galtatia.ocr.engine.mrz.MRZField
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

@Keep
class TD1Data(machineReadableZone: MachineReadableZone) : TDData(machineReadableZone) {

    companion object {

        /**
         * Value returned by getCustomValidator whenever the Portuguese document-number rule holds.
         */
        private const val CUSTOM_VALIDATOR_PORTUGUESE_DOCUMENT_NUMBER = "I-PRT-DOCUMENTNUMBER"

        // Constants
        private val DOCUMENT_CODE = MRZField(0, 0, 2)
        private val ISSUING_COUNTRY = MRZField(0, 2, 3)
        private val DOCUMENT_NUMBER = MRZField(0, 5, 9)
        private val DOCUMENT_NUMBER_CHECK_DIGIT = MRZField(0, 14, 1)
        private val OPTIONAL_DATA_1 = MRZField(0, 15, 15)
        private val DATE_OF_BIRTH = MRZField(1, 0, 6)
        private val DATE_OF_BIRTH_CHECK_DIGIT = MRZField(1, 6, 1)
        private val GENDER = MRZField(1, 7, 1)
        private val DATE_OF_EXPIRY = MRZField(1, 8, 6)
        private val DATE_OF_EXPIRY_CHECK_DIGIT = MRZField(1, 14, 1)
        private val NATIONALITY = MRZField(1, 15, 3)
        private val OPTIONAL_DATA_2 = MRZField(1, 18, 11)
        private val COMPOSITE_CHECK_DIGIT = MRZField(1, 29, 1)
        /**
         * The whole third line holds the name, which getName and getNameBitmap split into parts.
         */
        private val NAME = MRZField(2, 0, 30)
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
     * Parsed from the 9-character field, its check-digit column and the optional data. The result
     * can exceed 9 characters when the number continues into the optional data, and the length
     * tests below rely on that.
     */
    override val documentNumber: String
        get() = parseDocumentNumber(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA_1)

    override val documentNumberBitmap: Bitmap?
        get() {
            // A number longer than the field has spilled into the optional data, so its image is
            // assembled from both fields instead of being cut from the 9 columns alone.
            if (documentNumber.length > DOCUMENT_NUMBER.length) {
                return getExtendedDocumentNumberBitmap(DOCUMENT_NUMBER, OPTIONAL_DATA_1)
            }
            return getBitmapFromField(DOCUMENT_NUMBER)
        }

    override val documentNumberCheckDigit: String
        get() {
            return parseDocumentNumberCheckDigit(DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA_1)
        }

    override val documentNumberCheckDigitBitmap: Bitmap?
        get() {
            // Uses the same length test as documentNumberBitmap. For an extended number, the
            // check-digit image is located with the optional data taken into account rather than
            // taken from column 14.
            if (documentNumber.length > DOCUMENT_NUMBER.length) {
                return getExtendedDocumentNumberCheckDigitBitmap(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA_1)
            }
            return getBitmapFromField(DOCUMENT_NUMBER_CHECK_DIGIT)
        }

    override val optionalData: String
        get() {
            return getField(OPTIONAL_DATA_1)
        }

    override val optionalDataBitmap: Bitmap?
        get() {
            return getBitmapFromField(OPTIONAL_DATA_1)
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

    val optionalData2: String?
        get() = getField(OPTIONAL_DATA_2)

    val optionalData2Bitmap: Bitmap?
        get() = getBitmapFromField(OPTIONAL_DATA_2)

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
     * and the bitmap getters use the same indices.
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
     * Because || short-circuits, the Portuguese rule is evaluated only when the plain check fails.
     */
    override val isDocumentNumberCheckDigitCorrect: Boolean
        get() = isCorrectCheckDigit(documentNumber, documentNumberCheckDigit) || isDocumentNumberCheckDigitCorrectPortugueseException

    override val isDateOfBirthCheckDigitCorrect: Boolean
        get() = isCorrectCheckDigit(dateOfBirth, dateOfBirthCheckDigit)

    override val isDateOfExpiryCheckDigitCorrect: Boolean
        get() = isCorrectCheckDigit(dateOfExpiry, dateOfExpiryCheckDigit)

    val isCompositeCheckDigitCorrect: Boolean
        get() = isCorrectCheckDigit(compositeInput, compositeCheckDigit)

    // Private methods
    private val compositeInput: String
        get() {
            val builder = StringBuilder()
            // For an extended number, only the first 9 characters plus '<' form the number
            // section. The remaining characters were read from the optional data, which is
            // appended next anyway. For example, "123456789AB" contributes "123456789<".
            if (documentNumber.length > DOCUMENT_NUMBER.length) {
                val documentNumberOnly = documentNumber.substring(0, DOCUMENT_NUMBER.length)
                builder.append(documentNumberOnly)
                builder.append("<")
            } else {
                // A normal number is followed by its own check digit, so this section is also 10
                // characters long.
                builder.append(documentNumber)
                builder.append(documentNumberCheckDigit)
            }
            return builder
                    .append(optionalData)
                    .append(dateOfBirth)
                    .append(dateOfBirthCheckDigit)
                    .append(dateOfExpiry)
                    .append(dateOfExpiryCheckDigit)
                    .append(optionalData2)
                    .toString()
        }

    /**
     *  For Portuguese documents the check digit is also accepted when it is computed over
     *  the document number with a '<' inserted after the document number field length.
     */
    private val isDocumentNumberCheckDigitCorrectPortugueseException: Boolean
        get() {
            // Any other issuing country returns false, which leaves only the plain check in
            // effect.
            if ("PRT" == issuingCountry) {
                var document = documentNumber
                // Example: "123456789AB" becomes "123456789<AB". A number of 9 or fewer characters
                // is left unchanged, so the test then matches the plain check.
                if (document.length > DOCUMENT_NUMBER.length) {
                    document = document.substring(0, DOCUMENT_NUMBER.length) + '<' + document.substring(DOCUMENT_NUMBER.length)
                }
                return isCorrectCheckDigit(document, documentNumberCheckDigit)
            }
            return false
        }

    override fun getCustomValidator(): String? {
            // Returns the tag whenever the rule holds, including for a PRT number that also passes
            // the plain check, and returns null otherwise.
            if (isDocumentNumberCheckDigitCorrectPortugueseException) {
                return CUSTOM_VALIDATOR_PORTUGUESE_DOCUMENT_NUMBER
            }
            return null
        }
}
