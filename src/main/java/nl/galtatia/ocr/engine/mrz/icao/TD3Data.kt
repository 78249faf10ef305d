/*
 * Reads a two-line, 44-character machine readable zone by fixed positions. Each companion MRZField
 * gives a line index, a start offset and a length. Every text getter passes one of them to
 * getField, and the matching bitmap getter passes the same one to getBitmapFromField, so text and
 * image for a field come from the same span. Name parts come from the shared TDData helpers, which
 * split the single NAME span. The check-digit properties compare each value with its digit through
 * isCorrectCheckDigit, and the composite check rereads eight fields through compositeInput;
 * nothing is cached, so every getter reads the zone again.
 */
package nl.galtatia.ocr.engine.mrz.icao

import android.graphics.Bitmap

import androidx.annotation.Keep

import nl.galtatia.ocr.engine.mrz.MRZField
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

@Keep
class TD3Data(machineReadableZone: MachineReadableZone) : TDData(machineReadableZone) {

    /**
     * Part index 1 is the text after the first '<<' separator in the NAME span; getNameBitmap
     * crops just that run, or returns a one-pixel-wide placeholder when the name has no such part.
     */
    override val firstNameBitmap: Bitmap?
        get() {
            return getNameBitmap(1, NAME)
        }

    /**
     * Part index 0 is the text before the first separator; a name that begins with '<<' gets the
     * one-pixel placeholder here.
     */
    override val lastNameBitmap: Bitmap?
        get() {
            return getNameBitmap(0, NAME)
        }

    override val nameBitmap: Bitmap?
        get() {
            return getBitmapFromField(NAME)
        }

    override val nationalityBitmap: Bitmap?
        get() {
            return getBitmapFromField(NATIONALITY)
        }

    override val documentNumberBitmap: Bitmap?
        get() {
            return getBitmapFromField(DOCUMENT_NUMBER)
        }

    override val documentNumberCheckDigitBitmap: Bitmap?
        get() {
            return getBitmapFromField(DOCUMENT_NUMBER_CHECK_DIGIT)
        }

    override val dateOfBirthBitmap: Bitmap?
        get() {
            return getBitmapFromField(DATE_OF_BIRTH)
        }

    override val dateOfBirthCheckDigitBitmap: Bitmap?
        get() {
            return getBitmapFromField(DATE_OF_BIRTH_CHECK_DIGIT)
        }

    override val genderBitmap: Bitmap?
        get() {
            return getBitmapFromField(GENDER)
        }

    override val dateOfExpiryBitmap: Bitmap?
        get() {
            return getBitmapFromField(DATE_OF_EXPIRY)
        }

    override val dateOfExpiryCheckDigitBitmap: Bitmap?
        get() {
            return getBitmapFromField(DATE_OF_EXPIRY_CHECK_DIGIT)
        }

    override val optionalDataBitmap: Bitmap?
        get() {
            return getBitmapFromField(OPTIONAL_DATA)
        }

    override val documentCodeBitmap: Bitmap?
        get() {
            return getBitmapFromField(DOCUMENT_CODE)
        }

    override val issuingCountryBitmap: Bitmap?
        get() {
            return getBitmapFromField(ISSUING_COUNTRY)
        }

    /**
     * Has no override modifier, so it belongs to this class only and is not part of the TDData
     * contract; the same holds for the other check-digit members below that lack override.
     */
    val optionalDataCheckDigitBitmap: Bitmap?
        get() {
            return getBitmapFromField(OPTIONAL_DATA_CHECK_DIGIT)
        }

    val compositeCheckDigitBitmap: Bitmap?
        get() {
            return getBitmapFromField(COMPOSITE_CHECK_DIGIT)
        }

    override val name: String
        get() {
            return getField(NAME)
        }

    /**
     * For a name value 'DOE<<JOHN<PAUL<<<<<<' getName returns 'JOHN PAUL', with inner fillers
     * turned into spaces and trailing ones trimmed.
     */
    override val firstName: String
        get() {
            return getName(name, 1)
        }

    /**
     * For the same example this is 'DOE'; a name that starts with '<<' yields an empty last name.
     */
    override val lastName: String
        get() {
            return getName(name, 0)
        }

    override val documentCode: String
        get() {
            return getField(DOCUMENT_CODE)
        }

    override val issuingCountry: String
        get() {
            return getField(ISSUING_COUNTRY)
        }

    override val documentNumber: String
        get() {
            return getField(DOCUMENT_NUMBER)
        }

    override val documentNumberCheckDigit: String
        get() {
            return getField(DOCUMENT_NUMBER_CHECK_DIGIT)
        }

    override val nationality: String
        get() {
            return getField(NATIONALITY)
        }

    override val dateOfBirth: String
        get() {
            return getField(DATE_OF_BIRTH)
        }

    override val dateOfBirthCheckDigit: String
        get() {
            return getField(DATE_OF_BIRTH_CHECK_DIGIT)
        }

    override val gender: String
        get() {
            return getField(GENDER)
        }

    override val dateOfExpiry: String
        get() {
            return getField(DATE_OF_EXPIRY)
        }

    override val dateOfExpiryCheckDigit: String
        get() {
            return getField(DATE_OF_EXPIRY_CHECK_DIGIT)
        }

    override val optionalData: String
        get() {
            return getField(OPTIONAL_DATA)
        }

    val optionalDataCheckDigit: String
        get() {
            return getField(OPTIONAL_DATA_CHECK_DIGIT)
        }

    val compositeCheckDigit: String
        get() {
            return getField(COMPOSITE_CHECK_DIGIT)
        }

    /**
     * Checks the DOCUMENT_NUMBER span against its digit at offset 9 only; nothing from the
     * optional data is appended here, unlike TDData.parseDocumentNumber.
     */
    override val isDocumentNumberCheckDigitCorrect: Boolean
        get() {
            val extendedDocNumber = documentNumber
            val check = documentNumberCheckDigit
            return isCorrectCheckDigit(extendedDocNumber, check)
        }

    override val isDateOfBirthCheckDigitCorrect: Boolean
        get() {
            val dob = dateOfBirth // date of birth
            val dobCheck = dateOfBirthCheckDigit // check digit
            return isCorrectCheckDigit(dob, dobCheck)
        }

    override val isDateOfExpiryCheckDigitCorrect: Boolean
        get() {
            val expiry = dateOfExpiry
            val expiryCheck = dateOfExpiryCheckDigit
            return isCorrectCheckDigit(expiry, expiryCheck)
        }

    /**
     * Concatenates in line order the second-line spans at offsets 0 to 9, 13 to 19 and 21 to 42,
     * which leaves out nationality (10 to 12), gender (20) and the composite digit itself (43).
     */
    private val compositeInput: String
        get() {
            val documentNumber = documentNumber
            val documentNumberCheckDigit = documentNumberCheckDigit
            val dateOfBirth = dateOfBirth
            val dateOfBirthCheckDigit = dateOfBirthCheckDigit
            val dateOfExpiry = dateOfExpiry
            val dateOfExpiryCheckDigit = dateOfExpiryCheckDigit
            val optionalData = optionalData
            val optionalDataCheckDigit = optionalDataCheckDigit
            val correctPart = documentNumber + documentNumberCheckDigit +
                    dateOfBirth + dateOfBirthCheckDigit +
                    dateOfExpiry + dateOfExpiryCheckDigit +
                    optionalData + optionalDataCheckDigit
            return correctPart
        }

    /**
     * Goes through the two-argument helper below instead of calling isCorrectCheckDigit directly.
     */
    val isOptionalDataCheckDigitCorrect: Boolean
        get() {
            val optional = optionalData
            val checkDigit = optionalDataCheckDigit
            return isOptionalDataCheckDigitCorrect(optional, checkDigit)
        }

    // An optional data field made only of fillers may carry '0' or '<' as its check digit
    private fun isOptionalDataCheckDigitCorrect(optionalData: String, checkDigit: String): Boolean {
        // The regular check runs first, so a correctly computed digit passes whatever the field
        // holds.
        if (isCorrectCheckDigit(optionalData, checkDigit)) {
            return true
        }
        // Any character other than '<' means real data with a wrong digit, so the check fails; an
        // empty string skips the loop and is handled like a filler-only field.
        for (c in optionalData) {
            if (c != '<') {
                return false
            }
        }
        return "0" == checkDigit || "<" == checkDigit
    }

    /**
     * The digit at offset 43 covers the whole of compositeInput, so a change in any of the eight
     * concatenated spans feeds into this result.
     */
    val isCompositeCheckDigitCorrect: Boolean
        get() {
            val compositeInput = compositeInput
            val compositeCheckDigit = compositeCheckDigit
            return isCorrectCheckDigit(compositeInput, compositeCheckDigit)
        }

    companion object {
        private val DOCUMENT_CODE = MRZField(0, 0, 2)
        private val ISSUING_COUNTRY = MRZField(0, 2, 3)
        private val NAME = MRZField(0, 5, 39)
        private val DOCUMENT_NUMBER = MRZField(1, 0, 9)
        private val DOCUMENT_NUMBER_CHECK_DIGIT = MRZField(1, 9, 1)
        private val NATIONALITY = MRZField(1, 10, 3)
        private val DATE_OF_BIRTH = MRZField(1, 13, 6)
        private val DATE_OF_BIRTH_CHECK_DIGIT = MRZField(1, 19, 1)
        private val GENDER = MRZField(1, 20, 1)
        private val DATE_OF_EXPIRY = MRZField(1, 21, 6)
        private val DATE_OF_EXPIRY_CHECK_DIGIT = MRZField(1, 27, 1)
        private val OPTIONAL_DATA = MRZField(1, 28, 14)
        private val OPTIONAL_DATA_CHECK_DIGIT = MRZField(1, 42, 1)
        private val COMPOSITE_CHECK_DIGIT = MRZField(1, 43, 1)
    }
}
