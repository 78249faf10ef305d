package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Validity bounds are Long timestamps; no check here keeps notBefore below notAfter.
 */
@Keep
data class Certificate (
    @c_2("issuerDN")
    val issuerDN: String,
    @c_2("notAfterTimestamp")
    val notAfterTimestamp: Long,
    @c_2("notBeforeTimestamp")
    val notBeforeTimestamp: Long,
    @c_2("serialNumber")
    val serialNumber: String,
    @c_2("signatureAlgorithm")
    val signatureAlgorithm: String,
    @c_2("subjectDN")
    val subjectDN: String,
    @c_2("version")
    val version: Int,
)
