package nl.galtatia.analytics.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Every field may be null; a missing challenge or configuration does not prevent building this
 * result.
 */
@Keep
data class ActiveAuthenticationResult(
    /**
     * Configuration used for active authentication.
     */
    @SerializedName("aaConfig")
    val aaConfig: ActiveAuthenticationConfiguration? = null,
    /**
     * Optional challenge used.
     */
    @SerializedName("challenge")
    val challenge: String? = null,
    /**
     * Response to the challenge.
     */
    @SerializedName("response")
    val response: String? = null
)
