package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import serialization.JsonName

/**
 * Every property overrides SessionEvent and carries its own JSON name, so this event serializes
 * with the same field names as other session events.
 */
@Keep
data class SessionCommittedSdkEvent(
    @JsonName("id") override val id: UUID,
    @JsonName("type") override val type: String,
    @JsonName("version") override val version: Int,
    @JsonName("source") override val source: SessionEvent.Source,
    @JsonName("sourceSequenceNumber") override val sourceSequenceNumber: Int,
    @JsonName("sourceTimestamp") override val sourceTimestamp: Long,
    @JsonName("sessionId") override val sessionId: UUID,
    @JsonName("correlationId") override val correlationId: String? = null
) : SessionEvent {

    /**
     * Copies every field of any SessionEvent into this type, keeping the same id, sequence number
     * and timestamp, so the committed event can be serialized on its own without taking on a new
     * identity.
     */
    constructor(base: SessionEvent) : this(
        base.id,
        base.type,
        base.version,
        base.source,
        base.sourceSequenceNumber,
        base.sourceTimestamp,
        base.sessionId,
        base.correlationId
    )
}
