/*
 * Exposes the fields of a two-line, 44-character-wide zone whose first line starts with "V" as
 * text, as bitmaps and as check-digit results. Every property is a getter that rereads the zone
 * through TDData helpers on each access. Nothing is cached, so values always follow the zone
 * passed to the constructor. A field's text and its bitmap share one MRZField constant. The three
 * check results each pair a value getter with its check-digit getter.
 */
package nl.galtatia.ocr.engine.mrz.icao

import android.graphics.Bitmap
import androidx.annotation.Keep
import nl.galtatia.ocr.engine.mrz.MRZField
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

@Keep
class MRVAData(machineReadableZone: MachineReadableZone) : TDData(machineReadableZone) {
    override val dateOfBirth: String
        get() = getField(DATE_OF_BIRTH)
    override val dateOfBirthBitmap: Bitmap?
        get() = getBitmapFromField(DATE_OF_BIRTH)
    override val dateOfBirthCheckDigit: String
        get() = getField(DATE_OF_BIRTH_CHECK_DIGIT)
    override val dateOfBirthCheckDigitBitmap: Bitmap?
        get() = getBitmapFromField(DATE_OF_BIRTH_CHECK_DIGIT)
    override val dateOfExpiry: String
        get() = getField(DATE_OF_EXPIRY)
    override val dateOfExpiryBitmap: Bitmap?
        get() = getBitmapFromField(DATE_OF_EXPIRY)
    override val dateOfExpiryCheckDigit: String
        get() = getField(DATE_OF_EXPIRY_CHECK_DIGIT)
    override val dateOfExpiryCheckDigitBitmap: Bitmap?
        get() = getBitmapFromField(DATE_OF_EXPIRY_CHECK_DIGIT)
    override val documentCode: String
        get() = getField(DOCUMENT_CODE)
    override val documentCodeBitmap: Bitmap?
        get() = getBitmapFromField(DOCUMENT_CODE)
    override val documentNumber: String
        get() = getField(DOCUMENT_NUMBER)
    override val documentNumberBitmap: Bitmap?
        get() = getBitmapFromField(DOCUMENT_NUMBER)
    override val documentNumberCheckDigit: String
        get() = getField(DOCUMENT_NUMBER_CHECK_DIGIT)
    override val documentNumberCheckDigitBitmap: Bitmap?
        get() = getBitmapFromField(DOCUMENT_NUMBER_CHECK_DIGIT)
    /**
     * firstName and lastName both come from the single NAME field through getName, using part
     * index 1 here and 0 for lastName. The bitmap variants pass the same indexes plus the NAME
     * position to getNameBitmap.
     */
    override val firstName: String
        get() = getName(name, 1)
    override val firstNameBitmap: Bitmap?
        get() = getNameBitmap(1, NAME)
    override val gender: String
        get() = getField(GENDER)
    override val genderBitmap: Bitmap?
        get() = getBitmapFromField(GENDER)
    override val issuingCountry: String
        get() = getField(ISSUING_COUNTRY)
    override val issuingCountryBitmap: Bitmap?
        get() = getBitmapFromField(ISSUING_COUNTRY)
    override val lastName: String
        get() = getName(name, 0)
    override val lastNameBitmap: Bitmap?
        get() = getNameBitmap(0, NAME)
    override val name: String
        get() = getField(NAME)
    override val nameBitmap: Bitmap?
        get() = getBitmapFromField(NAME)
    override val nationality: String
        get() = getField(NATIONALITY)
    override val nationalityBitmap: Bitmap?
        get() = getBitmapFromField(NATIONALITY)
    override val optionalData: String
        get() = getField(OPTIONAL_DATA)
    override val optionalDataBitmap: Bitmap?
        get() = getBitmapFromField(OPTIONAL_DATA)
    /**
     * This is recomputed on every read from the current dateOfBirth and dateOfBirthCheckDigit
     * strings. The two properties below follow the same pattern for expiry and document number.
     */
    override val isDateOfBirthCheckDigitCorrect: Boolean
        get() = isCorrectCheckDigit(dateOfBirth, dateOfBirthCheckDigit)
    override val isDateOfExpiryCheckDigitCorrect: Boolean
        get() = isCorrectCheckDigit(dateOfExpiry, dateOfExpiryCheckDigit)
    override val isDocumentNumberCheckDigitCorrect: Boolean
        get() = isCorrectCheckDigit(documentNumber, documentNumberCheckDigit)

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
        private val OPTIONAL_DATA = MRZField(1, 28, 16)
    }
}
