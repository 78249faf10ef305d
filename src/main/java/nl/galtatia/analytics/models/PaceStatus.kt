package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Status of Password Authentication Connection Establishment
 */
@Keep
data class PaceStatus(
    /**
     * Algorithm name used with PACE
     */
    @SerializedName("algorithm") val algorithm: String? = null,
    /**
     * Domain parameter ID
     */
    @SerializedName("domainParameter") val domainParameter: Long? = null,
    @SerializedName("reason") val reason: AccessControlReason,
    @SerializedName("verdict") val verdict: AccessControlVerdict? = null
)
