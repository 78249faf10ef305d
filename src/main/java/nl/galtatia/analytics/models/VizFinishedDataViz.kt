package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Front, back and custom captures are each optional, so a one-sided result leaves the others null.
 */
@Keep
data class VizFinishedDataViz(
    @JsonName("back")
    val back: VizCapture? = null,

    @JsonName("front")
    val front: VizCapture? = null,

    @JsonName("custom")
    val custom: VizCaptureCustom? = null,
)
