package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Only computeFrameworksSupported may be left out; the other fields must always be supplied.
 */
@Keep
data class VizStartedDataViz(
	@JsonName("computeFrameworksSupported") val computeFrameworksSupported: List<ComputeFramework>? = null,
	@JsonName("libVersion") val libVersion: String,
	@JsonName("captureRequest") val captureRequest: VizCaptureRequest,
	@JsonName("startupCount") val startupCount: Int
)
