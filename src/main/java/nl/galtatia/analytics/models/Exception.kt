package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Within this package the name shadows kotlin.Exception; only message is required.
 */
@Keep
internal data class Exception(
    @JsonName("level") val level: String? = null,
    @JsonName("message") val message: String,
    @JsonName("stackTrace") val stackTrace: String? = null,
    @JsonName("timestamp") val timestamp: Long? = null
)
