package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep

/**
 * How strictly a read MRZ is checked (see [MRZValidator.isValid]): not at all, only the fields
 * needed for chip access, or every check digit.
 */
@Keep
enum class MRZValidation {
    /**
     * The constants run from least to most strict.
     */
    NO_VALIDATION,
    ACCESS_CONTROL,
    FULL,
}
