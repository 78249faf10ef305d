package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.JsonName

/**
 * Wrapper that puts the flow object under the "flow" key of the event data.
 */
@Keep
data class FlowStartedData(
    @JsonName("flow") val flow: FlowStartedDataFlow,
)
