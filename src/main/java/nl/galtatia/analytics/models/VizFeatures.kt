package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * All three fields are optional strings and default to null when a feature was not recorded.
 */
@Keep
data class VizFeatures(
    @JsonName("faceImage")
    val faceImage: String? = null,

    @JsonName("mrz")
    val mrz: String? = null,

    @JsonName("qrCode")
    val qrCode: String? = null,
)
