/*
 * Gson fills these five string fields from JSON. Each one defaults to null, so a partial object
 * still parses and missing keys stay null.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DocumentEFSod(
    @SerializedName("digestAlgorithm")
    val digestAlgorithm: String? = null,
    @SerializedName("digestEncryptionAlgorithm")
    val digestEncryptionAlgorithm: String? = null,
    @SerializedName("docSigningCertificate")
    val docSigningCertificate: String? = null,
    @SerializedName("ldsVersion")
    val ldsVersion: String? = null,
    @SerializedName("rawData")
    val rawData: String? = null,
)
