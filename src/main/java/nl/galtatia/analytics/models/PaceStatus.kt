package nl.galtatia.analytics.models

import androidx.annotation.Keep
import serialization.JsonName

/**
 * Status of Password Authentication Connection Establishment
 */
@Keep
data class PaceStatus(
    /**
     * Algorithm name used with PACE
     */
    @JsonName("algorithm") val algorithm: String? = null,
    /**
     * Domain parameter ID
     */
    @JsonName("domainParameter") val domainParameter: Long? = null,
    @JsonName("reason") val reason: AccessControlReason,
    @JsonName("verdict") val verdict: AccessControlVerdict? = null
)
