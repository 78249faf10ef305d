package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * ## Class FlowFinishedData
 *
 * Data for a finished flow.
 *
 * @property  flow  (required)  Information about the flow.
 */
@Keep
data class FlowFinishedData(
    @SerializedName("flow") val flow: FlowFinishedDataFlow
)
