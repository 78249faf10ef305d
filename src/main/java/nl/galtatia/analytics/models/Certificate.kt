/*
 * Gson model of certificate details. It holds the issuer and subject distinguished names, a
 * validity window given as two Long timestamps, the serial number and signature algorithm as
 * strings, and an integer version.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Certificate (
    @SerializedName("issuerDN")
    val issuerDN: String,
    @SerializedName("notAfterTimestamp")
    val notAfterTimestamp: Long,
    @SerializedName("notBeforeTimestamp")
    val notBeforeTimestamp: Long,
    @SerializedName("serialNumber")
    val serialNumber: String,
    @SerializedName("signatureAlgorithm")
    val signatureAlgorithm: String,
    @SerializedName("subjectDN")
    val subjectDN: String,
    @SerializedName("version")
    val version: Int,
)
