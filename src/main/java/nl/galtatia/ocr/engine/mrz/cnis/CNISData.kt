/*
 * Reads the fields of a two-line, 36-column identity card zone by cutting fixed slices out of its
 * lines, and offers each field both as text and as the matching image crop. Each MRZField gives a
 * line index, a start column and a length. Every getter calls the inherited lookup again on each
 * access. The three check-digit flags pass a field's text and its recorded digit to the inherited
 * isCorrectCheckDigit.
 */
package nl.galtatia.ocr.engine.mrz.cnis

import android.graphics.Bitmap
import androidx.annotation.Keep
import nl.galtatia.ocr.engine.mrz.MRZData
import nl.galtatia.ocr.engine.mrz.MRZField
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

@Keep
class CNISData(machineReadableZone: MachineReadableZone) : MRZData(machineReadableZone) {
    val documentCode: String
        get() = getField(DOCUMENT_CODE)
    val documentCodeBitmap: Bitmap
        get() = getBitmapFromField(DOCUMENT_CODE)
    val issuingCountry: String
        get() = getField(ISSUING_COUNTRY)
    val issuingCountryBitmap: Bitmap
        get() = getBitmapFromField(ISSUING_COUNTRY)
    val lastName: String
        get() = getField(LAST_NAME)
    val lastNameBitmap: Bitmap
        get() = getBitmapFromField(LAST_NAME)
    val firstName: String
        get() = getField(FIRST_NAME)
    val firstNameBitmap: Bitmap
        get() = getBitmapFromField(FIRST_NAME)
    val issuingDepartment: String
        get() = getField(ISSUING_DEPARTMENT)
    val issuingDepartmentBitmap: Bitmap
        get() = getBitmapFromField(ISSUING_DEPARTMENT)
    val issuingOffice: String
        get() = getField(ISSUING_OFFICE)
    val issuingOfficeBitmap: Bitmap
        get() = getBitmapFromField(ISSUING_OFFICE)
    val dateOfIssue: String
        get() = getField(DATE_OF_ISSUE)
    val dateOfIssueBitmap: Bitmap
        get() = getBitmapFromField(DATE_OF_ISSUE)
    val issuingDepartment2: String
        get() = getField(ISSUING_DEPARTMENT_2)
    val issuingDepartment2Bitmap: Bitmap
        get() = getBitmapFromField(ISSUING_DEPARTMENT_2)
    val documentNumber: String
        get() = getField(DOCUMENT_NUMBER)
    val documentNumberBitmap: Bitmap
        get() = getBitmapFromField(DOCUMENT_NUMBER)
    val documentNumberCheckDigit: String
        get() = getField(DOCUMENT_NUMBER_CHECK_DIGIT)
    val documentNumberCheckDigitBitmap: Bitmap
        get() = getBitmapFromField(DOCUMENT_NUMBER_CHECK_DIGIT)
    val dateOfBirth: String
        get() = getField(DATE_OF_BIRTH)
    val dateOfBirthBitmap: Bitmap
        get() = getBitmapFromField(DATE_OF_BIRTH)
    val dateOfBirthCheckDigit: String
        get() = getField(DATE_OF_BIRTH_CHECK_DIGIT)
    val dateOfBirthCheckDigitBitmap: Bitmap
        get() = getBitmapFromField(DATE_OF_BIRTH_CHECK_DIGIT)
    val gender: String
        get() = getField(GENDER)
    val genderBitmap: Bitmap
        get() = getBitmapFromField(GENDER)
    val compositeCheckDigit: String
        get() = getField(COMPOSITE_CHECK_DIGIT)
    val compositeCheckDigitBitmap: Bitmap
        get() = getBitmapFromField(COMPOSITE_CHECK_DIGIT)
    /**
     * Each of the first two flags pairs a field with the single digit that directly follows it on
     * line two.
     */
    val isDocumentNumberCheckDigitCorrect: Boolean
        get() = isCorrectCheckDigit(documentNumber, documentNumberCheckDigit)
    val isDateOfBirthCheckDigitCorrect: Boolean
        get() = isCorrectCheckDigit(dateOfBirth, dateOfBirthCheckDigit)
    /**
     * The composite digit covers 71 characters: all 36 of the first line and columns 0 to 34 of
     * the second. Every field except that digit therefore feeds into it.
     */
    val isCompositeCheckDigitCorrect: Boolean
        get() = isCorrectCheckDigit(compositeInput, compositeCheckDigit)

    // Whole first line followed by the second line without its final check digit
    private val compositeInput: String
        get() = getField(MRZField(0, 0, 36)) + getField(MRZField(1, 0, 35))

    companion object {
        // Line one is filled end to end: columns 0-1 hold the code, 2-4 the country, 5-29 the last
        // name, and 30-32 and 33-35 the two issuing codes, for all 36 columns.
        private val DOCUMENT_CODE = MRZField(0, 0, 2)
        private val ISSUING_COUNTRY = MRZField(0, 2, 3)
        private val LAST_NAME = MRZField(0, 5, 25)
        private val ISSUING_DEPARTMENT = MRZField(0, 30, 3)
        private val ISSUING_OFFICE = MRZField(0, 33, 3)
        // Date of issue and the second department code fall inside columns 0 to 11, the same slice
        // that DOCUMENT_NUMBER reads. So dateOfIssue is the first 4 characters of documentNumber,
        // and issuingDepartment2 is its characters 4 to 6.
        private val DATE_OF_ISSUE = MRZField(1, 0, 4)
        private val ISSUING_DEPARTMENT_2 = MRZField(1, 4, 3)
        private val DOCUMENT_NUMBER = MRZField(1, 0, 12)
        // After the 12-character number, line two continues with the check digit at 12, the first
        // name at 13-26, the birth date at 27-32 with its check at 33, gender at 34, and the
        // composite digit at 35, the last column.
        private val DOCUMENT_NUMBER_CHECK_DIGIT = MRZField(1, 12, 1)
        private val FIRST_NAME = MRZField(1, 13, 14)
        private val DATE_OF_BIRTH = MRZField(1, 27, 6)
        private val DATE_OF_BIRTH_CHECK_DIGIT = MRZField(1, 33, 1)
        private val GENDER = MRZField(1, 34, 1)
        private val COMPOSITE_CHECK_DIGIT = MRZField(1, 35, 1)
    }
}
