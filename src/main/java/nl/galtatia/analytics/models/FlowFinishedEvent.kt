package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import qd.JsonName

/**
 * Flow-finished session event. Its fields mirror SessionEvent so that a generic event can be
 * turned into this typed form.
 */
@Keep
data class FlowFinishedEvent(
    @JsonName("id") override val id: UUID,
    @JsonName("type") override val type: String,
    @JsonName("version") override val version: Int,
    @JsonName("source") override val source: SessionEvent.Source,
    @JsonName("sourceSequenceNumber") override val sourceSequenceNumber: Int,
    @JsonName("sourceTimestamp") override val sourceTimestamp: Long,
    @JsonName("sessionId") override val sessionId: UUID,
    @JsonName("correlationId") override val correlationId: String? = null,
    @JsonName("data") val data: FlowFinishedData,
) : SessionEvent {
    /**
     * Copies every SessionEvent field from base, including a null correlationId, and attaches
     * data. Nothing is validated or changed.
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
