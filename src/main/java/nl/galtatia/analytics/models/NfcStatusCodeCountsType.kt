package nl.galtatia.analytics.models

import androidx.annotation.Keep
import serialization.JsonName

/**
 * Pairs one NFC status code with how many times it occurred; both serialize as plain integers.
 */
@Keep
data class NfcStatusCodeCountsType(
    @JsonName("statusCode")
    val statusCode: Int,
    @JsonName("count")
    val count: Int
)
