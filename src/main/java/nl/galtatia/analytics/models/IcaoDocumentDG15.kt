/*
 * Gson model with two optional strings, raw data and public key type, each defaulting to null.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IcaoDocumentDG15 (
    @SerializedName("rawData")
    val rawData: String? = null,
    @SerializedName("typeOfPublicKey")
    val typeOfPublicKey: String? = null,
)
