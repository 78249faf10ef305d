/*
 * Defines the session event sent when a flow finishes, pairing the shared SessionEvent envelope
 * fields with a finish payload under the JSON key data.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import com.google.gson.annotations.SerializedName

@Keep
data class FlowFinishedEvent(
    @SerializedName("id") override val id: UUID,
    @SerializedName("type") override val type: String,
    @SerializedName("version") override val version: Int,
    @SerializedName("source") override val source: SessionEvent.Source,
    @SerializedName("sourceSequenceNumber") override val sourceSequenceNumber: Int,
    @SerializedName("sourceTimestamp") override val sourceTimestamp: Long,
    @SerializedName("sessionId") override val sessionId: UUID,
    @SerializedName("correlationId") override val correlationId: String? = null,
    @SerializedName("data") val data: FlowFinishedData,
) : SessionEvent {
    /**
     * Copies every SessionEvent property from base, type included, unchanged and adds data.
     * Arguments pass by position, so they must follow the primary constructor's order.
     */
    constructor(base: SessionEvent, data: FlowFinishedData) : this(
        base.id,
        base.type,
        base.version,
        base.source,
        base.sourceSequenceNumber,
        base.sourceTimestamp,
        base.sessionId,
        base.correlationId,
        data,
    )
}
