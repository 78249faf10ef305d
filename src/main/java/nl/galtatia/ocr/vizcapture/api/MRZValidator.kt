/*
 * Decides whether a machine readable zone is acceptable for one document family at a chosen
 * validation level. isValid parses the zone with AllDataFactory, then dispatches on MRZValidation
 * to one of three private checks. Each check passes only when the enum constant matches the parsed
 * data's type (EDL with EDLData, ICAO with TDData, CNIS with CNISData), so a type mismatch is
 * always false.
 */
package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep
import nl.galtatia.ocr.engine.mrz.AllDataFactory
import nl.galtatia.ocr.engine.mrz.MRZData
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.cnis.CNISData
import nl.galtatia.ocr.engine.mrz.edl.EDLData
import nl.galtatia.ocr.engine.mrz.icao.TD1Data
import nl.galtatia.ocr.engine.mrz.icao.TD2Data
import nl.galtatia.ocr.engine.mrz.icao.TD3Data
import nl.galtatia.ocr.engine.mrz.icao.TDData

@Keep
enum class MRZValidator(private val description: String) {
    ICAO("ICAO compliant document"),
    EDL("Electronic driving licence"),
    CNIS("Carte nationale d’identité");

    /**
     * Checks fewer digits than full validation: ICAO needs only the birth, expiry and document
     * number digits, and CNIS data passes with no digit check at all.
     */
    private fun accessControlIsValid(data: MRZData): Boolean {
        if (this == EDL && data is EDLData) {
            return data.isCompositeCheckDigitCorrect
        }
        if (this == ICAO && data is TDData) {
            //Also check document number, date of birth and expiry.
            return (data.isDateOfBirthCheckDigitCorrect
                    && data.isDateOfExpiryCheckDigitCorrect
                    && data.isDocumentNumberCheckDigitCorrect)
        }
        if (this == CNIS && data is CNISData) {
            return true
        }
        return false
    }

    private fun fullValidationIsValid(data: MRZData): Boolean {
        if (this == EDL && data is EDLData) {
            return data.isCompositeCheckDigitCorrect
        }
        if (this == ICAO && data is TDData) {
            return isCorrectICAO(data)
        }
        if (this == CNIS && data is CNISData) {
            return (data.isDocumentNumberCheckDigitCorrect
                    && data.isDateOfBirthCheckDigitCorrect
                    && data.isCompositeCheckDigitCorrect)
        }
        return false
    }

    /**
     * Reached only after fullValidationIsValid has matched TDData, so the cast holds there. TD1
     * and TD2 add the composite digit, and TD3 also needs the optional data digit. Any other
     * TDData subtype relies on the three base digits alone.
     */
    private fun isCorrectICAO(data: MRZData): Boolean {
        data as TDData
        var isCorrect = data.isDateOfBirthCheckDigitCorrect
        isCorrect = isCorrect && data.isDateOfExpiryCheckDigitCorrect
        isCorrect = isCorrect && data.isDocumentNumberCheckDigitCorrect
        if (data is TD1Data) {
            isCorrect = isCorrect and data.isCompositeCheckDigitCorrect
        } else if (data is TD2Data) {
            isCorrect = isCorrect and data.isCompositeCheckDigitCorrect
        } else if (data is TD3Data) {
            isCorrect = isCorrect and data.isCompositeCheckDigitCorrect
            isCorrect = isCorrect and data.isOptionalDataCheckDigitCorrect
        }
        return isCorrect
    }

    /**
     * Accepts any parsed data of the matching type without looking at check digits.
     */
    private fun noValidationIsValid(data: MRZData): Boolean {
        return (this == EDL && data is EDLData
                || this == ICAO && data is TDData
                || this == CNIS && data is CNISData)
    }

    fun isValid(zone: MachineReadableZone?, validation: MRZValidation): Boolean {
        // A null zone, a zone the factory cannot create, or a parse that throws
        // IllegalArgumentException all yield false rather than an exception.
        return if (zone == null) {
            false
        } else {
            val factory: AllDataFactory = AllDataFactory()
            if (factory.canCreate(zone)) {
                try {
                    val data = factory.create(zone)
                    when (validation) {
                        MRZValidation.NO_VALIDATION -> noValidationIsValid(data)
                        MRZValidation.ACCESS_CONTROL -> accessControlIsValid(data)
                        MRZValidation.FULL -> fullValidationIsValid(data)
                    }
                } catch (e: IllegalArgumentException) {
                    false
                }
            } else {
                false
            }
        }
    }

    /**
     * Returns the readable description, so CNIS prints "Carte nationale d’identité" rather than
     * the constant name.
     */
    override fun toString(): String {
        return description
    }
}
