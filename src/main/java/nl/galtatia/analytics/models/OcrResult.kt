/*
 * Holds an OCR result for Gson: an optional MRZ, three optional strings and a required list of
 * float scores.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Only scores has no default, so every Kotlin construction must supply it.
 */
@Keep
data class OcrResult(
    @SerializedName("mrz")
    val mrz: MRZ? = null,
    @SerializedName("assumptionsUsed")
    val assumptionsUsed: String? = null,
    @SerializedName("customMrzValidator")
    val customMrzValidator: String? = null,
    @SerializedName("scores")
    val scores: List<Float>,
    @SerializedName("issuingStateOrOrganizationReplaced")
    val issuingStateOrOrganizationReplaced: String? = null
)
