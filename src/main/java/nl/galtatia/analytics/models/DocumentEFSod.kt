package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Every field defaults to null, so a security object can be recorded with any subset known;
 * rawData and the certificate are held as strings.
 */
@Keep
data class DocumentEFSod(
    @JsonName("digestAlgorithm")
    val digestAlgorithm: String? = null,
    @JsonName("digestEncryptionAlgorithm")
    val digestEncryptionAlgorithm: String? = null,
    @JsonName("docSigningCertificate")
    val docSigningCertificate: String? = null,
    @JsonName("ldsVersion")
    val ldsVersion: String? = null,
    @JsonName("rawData")
    val rawData: String? = null,
)
