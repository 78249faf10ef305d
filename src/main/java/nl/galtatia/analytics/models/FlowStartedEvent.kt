package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import qd.JsonName

/**
 * Flow-started session event. It has the same SessionEvent envelope as FlowFinishedEvent and
 * differs only in the type of data.
 */
@Keep
data class FlowStartedEvent(
    @JsonName("id") override val id: UUID,
    @JsonName("type") override val type: String,
    @JsonName("version") override val version: Int,
    @JsonName("source") override val source: SessionEvent.Source,
    @JsonName("sourceSequenceNumber") override val sourceSequenceNumber: Int,
    @JsonName("sourceTimestamp") override val sourceTimestamp: Long,
    @JsonName("sessionId") override val sessionId: UUID,
    @JsonName("correlationId") override val correlationId: String? = null,
    @JsonName("data") val data: FlowStartedData,
) : SessionEvent {
    /**
     * Copies all SessionEvent fields from base unchanged, including a null correlationId, and only
     * adds the started-flow data.
     */
    constructor(base: SessionEvent, data: FlowStartedData) : this(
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
