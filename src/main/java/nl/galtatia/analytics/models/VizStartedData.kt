package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Wraps the payload under a single "viz" key so the serialized data object has one top-level
 * field.
 */
@Keep
data class VizStartedData(
	@JsonName("viz") val viz: VizStartedDataViz
)
