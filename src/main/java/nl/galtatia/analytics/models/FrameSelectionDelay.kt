package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Every field defaults to null, so a model built with no arguments is valid and an unmeasured
 * count stays distinguishable from zero.
 */
@Keep
data class FrameSelectionDelay(
    @JsonName("acceptableFrameCount") val acceptableFrameCount: Int? = null,
    @JsonName("bestFrameTime") val bestFrameTime: Int? = null,
    @JsonName("betterFrameCount") val betterFrameCount: Int? = null,
    @JsonName("totalFrameCount") val totalFrameCount: Int? = null,
)
