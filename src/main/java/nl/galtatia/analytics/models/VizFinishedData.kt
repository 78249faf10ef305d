package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Wraps the page results under a single "viz" key; unlike its fields' types, this property is
 * required.
 */
@Keep
data class VizFinishedData(
    @JsonName("viz")
    val viz: VizFinishedDataViz,
)
