package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Both fields default to null, so either may be absent.
 */
@Keep
data class EacCaResult(
    @c_2("keyId") val keyId: String? = null,
    @c_2("protocol") val protocol: String? = null
)
