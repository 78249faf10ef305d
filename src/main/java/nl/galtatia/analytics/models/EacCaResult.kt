/*
 * Holds an optional key id and protocol name as Gson-mapped strings.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Both fields default to null, so either may be absent.
 */
@Keep
data class EacCaResult(
    @SerializedName("keyId") val keyId: String? = null,
    @SerializedName("protocol") val protocol: String? = null
)
