/*
 * Holds the viz start details: library version, capture request, startup count and an optional
 * list of supported compute frameworks, each serialized under its annotated key.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VizStartedDataViz(
	@SerializedName("computeFrameworksSupported") val computeFrameworksSupported: List<ComputeFramework>? = null,
	@SerializedName("libVersion") val libVersion: String,
	@SerializedName("captureRequest") val captureRequest: VizCaptureRequest,
	@SerializedName("startupCount") val startupCount: Int
)
