package nl.galtatia.ocr.engine.mrz.vehicle

import android.graphics.Bitmap

import androidx.annotation.Keep

import nl.galtatia.ocr.engine.OCRResult
import nl.galtatia.ocr.engine.mrz.MRZData
import nl.galtatia.ocr.engine.mrz.MRZField
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

/**
 * Contains all data that has been parsed from a French Vehicle Registration MRZ.
 */
@Keep
class VehicleFraData : VehicleData {

    //region Constructor
    constructor(machineReadableZone: MachineReadableZone, assumptions: Boolean) : super(machineReadableZone, assumptions) {
    }

    //endregion

    //region Overrides of MRZData
    override fun merge(data: MRZData): Boolean {
        if (data !is VehicleFraData) {
            return false
        }
        var changed = false
        var mrzUpdated = false
        // The composite check digit is compared first and decides whether the composite input is
        // now consistent; the grouped fields below reuse the same composite correctness values for
        // both objects.
        if (isNewFieldResultBetter(data, COMPOSITE_CHECK_DIGIT, isCompositeCheckDigitCorrect(), data.isCompositeCheckDigitCorrect())) {
            setCompositeCheckDigit(data.getCompositeCheckDigit())
            // Scores are taken with !! on the assumption that a field chosen as better always
            // carries scores in the other result.
            setScores(data.getScores(COMPOSITE_CHECK_DIGIT)!!, COMPOSITE_CHECK_DIGIT)
            changed = true
            mrzUpdated = true
        }
        if (isNewFieldResultBetter(data, DOCUMENT_CODE)) {
            setDocumentCode(data.getDocumentCode())
            setScores(data.getScores(DOCUMENT_CODE)!!, DOCUMENT_CODE)
            changed = true
        }
        if (isNewFieldResultBetter(data, ISSUING_COUNTRY)) {
            setIssuingCountry(data.getIssuingCountry())
            setScores(data.getScores(ISSUING_COUNTRY)!!, ISSUING_COUNTRY)
            changed = true
        }
        // A value and its check digit are taken over together, so a stored value is never paired
        // with a check digit read from a different scan.
        if (isNewFieldResultBetter(data, REGISTRATION_NUMBER, REGISTRATION_NUMBER_CHECK_DIGIT, isCompositeCheckDigitCorrect(), data.isCompositeCheckDigitCorrect())) {
            setRegistrationNumber(data.getRegistrationNumber())
            setScores(data.getScores(REGISTRATION_NUMBER)!!, REGISTRATION_NUMBER)
            setRegistrationNumberCheckDigit(data.getRegistrationNumberCheckDigit())
            setScores(data.getScores(REGISTRATION_NUMBER_CHECK_DIGIT)!!, REGISTRATION_NUMBER_CHECK_DIGIT)
            changed = true
            mrzUpdated = true
        }
        if (isNewFieldResultBetter(data, IDENTIFICATION_NUMBER, IDENTIFICATION_NUMBER_CHECK_DIGIT, isCompositeCheckDigitCorrect(), data.isCompositeCheckDigitCorrect())) {
            setIdentificationNumber(data.getIdentificationNumber())
            setScores(data.getScores(IDENTIFICATION_NUMBER)!!, IDENTIFICATION_NUMBER)
            setIdentificationNumberCheckDigit(data.getIdentificationNumberCheckDigit())
            setScores(data.getScores(IDENTIFICATION_NUMBER_CHECK_DIGIT)!!, IDENTIFICATION_NUMBER_CHECK_DIGIT)
            changed = true
            mrzUpdated = true
        }
        if (isNewFieldResultBetter(data, DATE_OF_FIRST_REGISTRATION, DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT, isCompositeCheckDigitCorrect(), data.isCompositeCheckDigitCorrect())) {
            setDateOfFirstRegistration(data.getDateOfFirstRegistration())
            setScores(data.getScores(DATE_OF_FIRST_REGISTRATION)!!, DATE_OF_FIRST_REGISTRATION)
            setDateOfFirstRegistrationCheckDigit(data.getDateOfFirstRegistrationCheckDigit())
            setScores(data.getScores(DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT)!!, DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT)
            changed = true
            mrzUpdated = true
        }
        if (isNewFieldResultBetter(data, CATEGORY)) {
            setCategory(data.getCategory())
            setScores(data.getScores(CATEGORY)!!, CATEGORY)
            changed = true
        }
        if (isNewFieldResultBetter(data, CLASSIFICATION)) {
            setClassification(data.getClassification())
            setScores(data.getScores(CLASSIFICATION)!!, CLASSIFICATION)
            changed = true
        }
        if (isNewFieldResultBetter(data, BRAND)) {
            setBrand(data.getBrand())
            setScores(data.getScores(BRAND)!!, BRAND)
            changed = true
        }
        if (isNewFieldResultBetter(data, MODEL)) {
            setModel(data.getModel())
            setScores(data.getScores(MODEL)!!, MODEL)
            changed = true
        }
        if (isNewFieldResultBetter(data, DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, isCompositeCheckDigitCorrect(), data.isCompositeCheckDigitCorrect())) {
            setDocumentNumber(data.getDocumentNumber())
            setScores(data.getScores(DOCUMENT_NUMBER)!!, DOCUMENT_NUMBER)
            setDocumentNumberCheckDigit(data.getDocumentNumberCheckDigit())
            setScores(data.getScores(DOCUMENT_NUMBER_CHECK_DIGIT)!!, DOCUMENT_NUMBER_CHECK_DIGIT)
            changed = true
            mrzUpdated = true
        }
        // The zone is only replaced when a field covered by the composite check digit changed and
        // the other zone is an OCR result. Changes to the unchecked fields alone (document code,
        // country, category, classification, brand, model) keep the current zone.
        if (mrzUpdated && data.machineReadableZone is OCRResult) {
            super.replaceMachineReadableZone(data)
        }
        // True when at least one field was taken from the other result; false for a different data
        // type or when nothing improved.
        return changed
    }

    /**
     * Only the date and the check digits are expected to be numeric, so only these are coerced
     * with interpretAsNumeric. The registration, identification and document numbers keep their
     * letters.
     */
    override fun doAssumptions() {
        setDateOfFirstRegistration(interpretAsNumeric(getDateOfFirstRegistration(), true))
        setDateOfFirstRegistrationCheckDigit(interpretAsNumeric(getDateOfFirstRegistrationCheckDigit(), true))
        setRegistrationNumberCheckDigit(interpretAsNumeric(getRegistrationNumberCheckDigit(), true))
        setIdentificationNumberCheckDigit(interpretAsNumeric(getIdentificationNumberCheckDigit(), true))
        setDocumentNumberCheckDigit(interpretAsNumeric(getDocumentNumberCheckDigit(), true))
        setCompositeCheckDigit(interpretAsNumeric(getCompositeCheckDigit(), true))
    }

    /**
     * These are five of the six fields that doAssumptions coerces, so after doAssumptions has run
     * this check is expected to pass for those fields.
     */
    override fun assumptionsCorrect(): Boolean {
        return isNumeric(getDateOfFirstRegistration(), true)
                && isNumeric(getRegistrationNumberCheckDigit(), true)
                && isNumeric(getIdentificationNumberCheckDigit(), true)
                && isNumeric(getDocumentNumberCheckDigit(), true)
                && isNumeric(getCompositeCheckDigit(), true)
    }
    //endregion

    //region Getters
    /**
     * Returns the document code. The document code identifies the registration document as a type of Vehicle Registration document.
     */
    fun getDocumentCode(): String {
        return getField(DOCUMENT_CODE)
    }

    /**
     * Returns the country code of the authority that issued the registration document.
     */
    fun getIssuingCountry(): String {
        return getField(ISSUING_COUNTRY)
    }

    /**
     * Returns the registration number.
     */
    fun getRegistrationNumber(): String {
        return getField(REGISTRATION_NUMBER)
    }

    /**
     * Returns the check digit for the registration number.
     */
    fun getRegistrationNumberCheckDigit(): String {
        return getField(REGISTRATION_NUMBER_CHECK_DIGIT)
    }

    /**
     * Returns the Vehicle Identification Number
     */
    fun getIdentificationNumber(): String {
        return getField(IDENTIFICATION_NUMBER)
    }

    /**
     * Returns the check digit for the Vehicle Identification Number
     */
    fun getIdentificationNumberCheckDigit(): String {
        return getField(IDENTIFICATION_NUMBER_CHECK_DIGIT)
    }

    /**
     * Returns the date of first registration in YYMMDD format
     */
    fun getDateOfFirstRegistration(): String {
        return getField(DATE_OF_FIRST_REGISTRATION)
    }

    /**
     * Returns the check digit for the date of first registration
     */
    fun getDateOfFirstRegistrationCheckDigit(): String {
        return getField(DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT)
    }

    /**
     * Returns the category of the Vehicle as codified by the UNECE
     */
    fun getCategory(): String {
        return getField(CATEGORY)
    }

    /**
     * Returns the EU classification of the Vehicle
     */
    fun getClassification(): String {
        return getField(CLASSIFICATION)
    }

    /**
     * Returns the brand of the Vehicle
     */
    fun getBrand(): String {
        return getField(BRAND)
    }

    /**
     * Returns the technical model of the vehicle
     */
    fun getModel(): String {
        return getField(MODEL)
    }

    /**
     * Returns the Vehicle document number
     */
    fun getDocumentNumber(): String {
        return getField(DOCUMENT_NUMBER)
    }

    /**
     * Returns the check digit for the Vehicle document number
     */
    fun getDocumentNumberCheckDigit(): String {
        return getField(DOCUMENT_NUMBER_CHECK_DIGIT)
    }

    /**
     * Returns the check digit for the composite data.
     */
    fun getCompositeCheckDigit(): String {
        return getField(COMPOSITE_CHECK_DIGIT)
    }
    //endregion

    //region Setters
    /**
     * Sets the document code of the registration document.
     */
    fun setDocumentCode(documentCode: String) {
        setField(documentCode, DOCUMENT_CODE)
    }

    /**
     * Sets the issuing country.
     */
    fun setIssuingCountry(issuingCountry: String) {
        setField(issuingCountry, ISSUING_COUNTRY)
    }

    /**
     * Sets the registration number of the vehicle
     */
    fun setRegistrationNumber(registrationNumber: String) {
        setField(registrationNumber, REGISTRATION_NUMBER)
    }

    /**
     * Sets the registration check digit of the vehicle.
     */
    fun setRegistrationNumberCheckDigit(registrationNumberCheckDigit: String) {
        setField(registrationNumberCheckDigit, REGISTRATION_NUMBER_CHECK_DIGIT)
    }

    /**
     * Sets the Vehicle Identification Number
     */
    fun setIdentificationNumber(identificationNumber: String) {
        setField(identificationNumber, IDENTIFICATION_NUMBER)
    }

    /**
     * Sets the check digit for the Vehicle Identification Number
     */
    fun setIdentificationNumberCheckDigit(identificationNumberCheckDigit: String) {
        setField(identificationNumberCheckDigit, IDENTIFICATION_NUMBER_CHECK_DIGIT)
    }

    /**
     * Sets the date of first registration in YYMMDD format
     */
    fun setDateOfFirstRegistration(dateOfFirstRegistration: String) {
        setField(dateOfFirstRegistration, DATE_OF_FIRST_REGISTRATION)
    }

    /**
     * Sets the check digit for the date of first registration
     */
    fun setDateOfFirstRegistrationCheckDigit(dateOfFirstRegistrationCheckDigit: String) {
        setField(dateOfFirstRegistrationCheckDigit, DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT)
    }

    /**
     * Sets the category of the Vehicle as codified by the UNECE
     */
    fun setCategory(category: String) {
        // Unlike the other setters, the four free-text fields (category, classification, brand,
        // model) pass true as the third argument to setField.
        setField(category, CATEGORY, true)
    }

    /**
     * Sets the EU classification of the Vehicle
     */
    fun setClassification(classification: String) {
        setField(classification, CLASSIFICATION, true)
    }

    /**
     * Sets the brand of the Vehicle
     */
    fun setBrand(brand: String) {
        setField(brand, BRAND, true)
    }

    /**
     * Sets the technical model of the vehicle
     */
    fun setModel(model: String) {
        setField(model, MODEL, true)
    }

    /**
     * Sets the Vehicle document number
     */
    fun setDocumentNumber(documentNumber: String) {
        setField(documentNumber, DOCUMENT_NUMBER)
    }

    /**
     * Sets the check digit for the Vehicle document number
     */
    fun setDocumentNumberCheckDigit(documentNumberCheckDigit: String) {
        setField(documentNumberCheckDigit, DOCUMENT_NUMBER_CHECK_DIGIT)
    }

    /**
     * Sets the check digit for the composite data.
     */
    fun setCompositeCheckDigit(compositeCheckDigit: String) {
        setField(compositeCheckDigit, COMPOSITE_CHECK_DIGIT)
    }
    //endregion

    //region Bitmap getters
    /**
     * Returns the bitmap of the document code. The document code identifies the registration document as a type of Vehicle Registration document.
     */
    fun getDocumentCodeBitmap(): Bitmap? {
        return getBitmapFromField(DOCUMENT_CODE)
    }

    /**
     * Returns the bitmap of the issuing country.
     */
    fun getIssuingCountryBitmap(): Bitmap? {
        return getBitmapFromField(ISSUING_COUNTRY)
    }

    /**
     * Returns the bitmap of the registration number.
     */
    fun getRegistrationNumberBitmap(): Bitmap? {
        return getBitmapFromField(REGISTRATION_NUMBER)
    }

    /**
     * Returns the bitmap of the Registration number check digit.
     */
    fun getRegistrationNumberCheckDigitBitmap(): Bitmap? {
        return getBitmapFromField(REGISTRATION_NUMBER_CHECK_DIGIT)
    }

    /**
     * Returns the bitmap of the Vehicle Identification Number
     */
    fun getIdentificationNumberBitmap(): Bitmap? {
        return getBitmapFromField(IDENTIFICATION_NUMBER)
    }

    /**
     * Returns the bitmap of the check digit for the Vehicle Identification Number
     */
    fun getIdentificationNumberCheckDigitBitmap(): Bitmap? {
        return getBitmapFromField(IDENTIFICATION_NUMBER_CHECK_DIGIT)
    }

    /**
     * Returns the bitmap of the date of first registration
     */
    fun getDateOfFirstRegistrationBitmap(): Bitmap? {
        return getBitmapFromField(DATE_OF_FIRST_REGISTRATION)
    }

    /**
     * Returns the bitmap of the date of first registration check digit
     */
    fun getDateOfFirstRegistrationCheckDigitBitmap(): Bitmap? {
        return getBitmapFromField(DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT)
    }

    /**
     * Returns the bitmap of the Vehicle category
     */
    fun getCategoryBitmap(): Bitmap? {
        return getBitmapFromField(CATEGORY)
    }

    /**
     * Returns the bitmap of the Vehicle EU classification
     */
    fun getClassificationBitmap(): Bitmap? {
        return getBitmapFromField(CLASSIFICATION)
    }

    /**
     * Returns the bitmap of the Vehicle brand
     */
    fun getBrandBitmap(): Bitmap? {
        return getBitmapFromField(BRAND)
    }

    /**
     * Returns the bitmap of the Vehicle model
     */
    fun getModelBitmap(): Bitmap? {
        return getBitmapFromField(MODEL)
    }

    /**
     * Returns the bitmap of the Vehicle document number
     */
    fun getDocumentNumberBitmap(): Bitmap? {
        return getBitmapFromField(DOCUMENT_NUMBER)
    }

    /**
     * Returns the bitmap of the check digit for the Vehicle document number
     */
    fun getDocumentNumberCheckDigitBitmap(): Bitmap? {
        return getBitmapFromField(DOCUMENT_NUMBER_CHECK_DIGIT)
    }

    /**
     * Returns the bitmap of the check digit for the composite data.
     */
    fun getCompositeCheckDigitBitmap(): Bitmap? {
        return getBitmapFromField(COMPOSITE_CHECK_DIGIT)
    }
    //endregion

    //region Field scores
    fun isDocumentCodeScoreHigh(): Boolean {
        return isScoreHigh(DOCUMENT_CODE)
    }

    fun isIssuingCountryScoreHigh(): Boolean {
        return isScoreHigh(ISSUING_COUNTRY)
    }

    fun isRegistrationNumberScoreHigh(): Boolean {
        return isScoreHigh(REGISTRATION_NUMBER)
    }

    fun isRegistrationNumberCheckDigitScoreHigh(): Boolean {
        return isScoreHigh(REGISTRATION_NUMBER_CHECK_DIGIT)
    }

    fun isIdentificationNumberScoreHigh(): Boolean {
        return isScoreHigh(IDENTIFICATION_NUMBER)
    }

    fun isIdentificationNumberCheckDigitScoreHigh(): Boolean {
        return isScoreHigh(IDENTIFICATION_NUMBER_CHECK_DIGIT)
    }

    fun isDateOfFirstRegistrationScoreHigh(): Boolean {
        return isScoreHigh(DATE_OF_FIRST_REGISTRATION)
    }

    fun isDateOfFirstRegistrationCheckDigitScoreHigh(): Boolean {
        return isScoreHigh(DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT)
    }

    fun isCategoryScoreHigh(): Boolean {
        return isScoreHigh(CATEGORY)
    }

    fun isClassificationScoreHigh(): Boolean {
        return isScoreHigh(CLASSIFICATION)
    }

    fun isBrandScoreHigh(): Boolean {
        return isScoreHigh(BRAND)
    }

    fun isModelScoreHigh(): Boolean {
        return isScoreHigh(MODEL)
    }

    fun isDocumentNumberScoreHigh(): Boolean {
        return isScoreHigh(DOCUMENT_NUMBER)
    }

    fun isDocumentNumberCheckDigitScoreHigh(): Boolean {
        return isScoreHigh(DOCUMENT_NUMBER_CHECK_DIGIT)
    }

    fun isCompositeCheckDigitScoreHigh(): Boolean {
        return isScoreHigh(COMPOSITE_CHECK_DIGIT)
    }
    //endregion

    //region Check digits
    private fun getCompositeInput(): String {
        // The composite covers each checked number followed by its own check digit, in MRZ order:
        // registration number, identification number, date, then document number. Document code,
        // country and the free-text fields are left out. With the widths below the input is
        // 7+1+17+1+6+1+11+1 = 45 characters.
        var compositeInput = getField(REGISTRATION_NUMBER)
        compositeInput += getField(REGISTRATION_NUMBER_CHECK_DIGIT)
        compositeInput += getField(IDENTIFICATION_NUMBER)
        compositeInput += getField(IDENTIFICATION_NUMBER_CHECK_DIGIT)
        compositeInput += getField(DATE_OF_FIRST_REGISTRATION)
        compositeInput += getField(DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT)
        compositeInput += getField(DOCUMENT_NUMBER)
        compositeInput += getField(DOCUMENT_NUMBER_CHECK_DIGIT)
        return compositeInput
    }

    fun isRegistrationNumberCheckDigitCorrect(): Boolean {
        return isCorrectCheckDigit(getField(REGISTRATION_NUMBER), getField(REGISTRATION_NUMBER_CHECK_DIGIT))
    }

    fun isIdentificationNumberCheckDigitCorrect(): Boolean {
        return isCorrectCheckDigit(getField(IDENTIFICATION_NUMBER), getField(IDENTIFICATION_NUMBER_CHECK_DIGIT))
    }

    fun isDateOfFirstRegistrationCheckDigitCorrect(): Boolean {
        return isCorrectCheckDigit(getField(DATE_OF_FIRST_REGISTRATION), getField(DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT))
    }

    fun isDocumentNumberCheckDigitCorrect(): Boolean {
        return isCorrectCheckDigit(getField(DOCUMENT_NUMBER), getField(DOCUMENT_NUMBER_CHECK_DIGIT))
    }

    /**
     * Any error in one of the eight concatenated fields usually makes this fail, so merge uses it
     * as the overall trust signal.
     */
    fun isCompositeCheckDigitCorrect(): Boolean {
        return isCorrectCheckDigit(getCompositeInput(), getField(COMPOSITE_CHECK_DIGIT))
    }
    //endregion

    //region Companion
    companion object {
        /**
         * Identifies the registration document. Refers to the first and second characters of the MRZ.
         */
        private val DOCUMENT_CODE = MRZField(0, 0, 2)

        /**
         * Identifies the issuing country. Refers to the third through fifth characters of the MRZ.
         */
        private val ISSUING_COUNTRY = MRZField(0, 2, 3)
        /**
         * The registration number of the vehicle as given by the issuing country
         */
        private val REGISTRATION_NUMBER = MRZField(0, 5, 7)
        /**
         * The check digit sits directly after the 7-character number on line 0: 5 + 7 = 12.
         */
        private val REGISTRATION_NUMBER_CHECK_DIGIT = MRZField(0, 12, 1)
        /**
         * The unique identification number of the vehicle as given by the issuing country
         */
        private val IDENTIFICATION_NUMBER = MRZField(0, 13, 17)
        /**
         * The identification number covers 13 to 29 (17 characters), so its check digit sits at
         * 30.
         */
        private val IDENTIFICATION_NUMBER_CHECK_DIGIT = MRZField(0, 30, 1)
        /**
         * The date of first registration of the vehicle in YYMMDD format
         */
        private val DATE_OF_FIRST_REGISTRATION = MRZField(0, 31, 6)
        /**
         * The date covers 31 to 36, so its check digit sits at 37. The category follows at 38 and
         * runs for 6 characters, up to 43, making line 0 44 characters long.
         */
        private val DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT = MRZField(0, 37, 1)
        /**
         * The vehicle category as codified by the UNECE
         */
        private val CATEGORY = MRZField(0, 38, 6)
        /**
         * The vehicle classification
         */
        private val CLASSIFICATION = MRZField(1, 0, 4)
        /**
         * The vehicle brand
         */
        private val BRAND = MRZField(1, 4, 14)
        /**
         * The vehicle technical model
         */
        private val MODEL = MRZField(1, 18, 13)
        /**
         * The vehicle document number
         */
        private val DOCUMENT_NUMBER = MRZField(1, 31, 11)
        /**
         * On line 1 the fields are classification 0–3, brand 4–17, model 18–30 and document number
         * 31–41. This check digit sits at 42 and the composite at 43, so line 1 is also 44
         * characters long.
         */
        private val DOCUMENT_NUMBER_CHECK_DIGIT = MRZField(1, 42, 1)
        /**
         * Composite check digit
         */
        private val COMPOSITE_CHECK_DIGIT = MRZField(1, 43, 1)
    }
    //endregion
}
