package nl.galtatia.analytics.models

import androidx.annotation.Keep
import serialization.JsonName

/**
 * OCR outcome where only scores is required; mrz and the string fields default to null when
 * absent.
 */
@Keep
data class OcrResult(
    @JsonName("mrz")
    val mrz: MRZ? = null,
    @JsonName("assumptionsUsed")
    val assumptionsUsed: String? = null,
    @JsonName("customMrzValidator")
    val customMrzValidator: String? = null,
    @JsonName("scores")
    val scores: List<Float>,
    @JsonName("issuingStateOrOrganizationReplaced")
    val issuingStateOrOrganizationReplaced: String? = null
)
