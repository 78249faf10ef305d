/*
 * Gson model pairing optional raw data text, defaulting to null, with a required list of strings
 * under "supportedPaceAlgorithms".
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IcaoDocumentDG14 (
    @SerializedName("rawData")
    val rawData: String? = null,
    @SerializedName("supportedPaceAlgorithms")
    val supportedPaceAlgorithms: List<String>,
)
