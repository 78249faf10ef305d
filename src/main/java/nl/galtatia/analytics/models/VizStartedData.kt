/*
 * Wraps the viz details under the JSON key "viz" as event payload.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VizStartedData(
	@SerializedName("viz") val viz: VizStartedDataViz
)
