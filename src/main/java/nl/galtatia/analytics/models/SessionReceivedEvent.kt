package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import qd.JsonName

/**
 * Event recording that a session was received, with the same envelope as the other SessionEvent
 * types. Only the payload type in data differs.
 */
@Keep
public data class SessionReceivedEvent(
    @JsonName("id")
    override val id: UUID,
    @JsonName("type")
    override val type: String,
    @JsonName("version")
    override val version: Int,
    @JsonName("source")
    override val source: SessionEvent.Source,
    @JsonName("sourceSequenceNumber")
    override val sourceSequenceNumber: Int,
    @JsonName("sourceTimestamp")
    override val sourceTimestamp: Long,
    @JsonName("sessionId")
    override val sessionId: UUID,
    @JsonName("correlationId")
    override val correlationId: String? = null,

    /**
     * data.
     */
    @JsonName("data")
    public val data: SessionReceivedData,
) : SessionEvent {
    /**
     * Builds the event from an existing envelope, copying id, type, sequence number, timestamp and
     * correlationId verbatim from base and attaching the new data.
     */
    public constructor(base: SessionEvent, data: SessionReceivedData) : this(
        id = base.id,
        type = base.type,
        version = base.version,
        source = base.source,
        sourceSequenceNumber = base.sourceSequenceNumber,
        sourceTimestamp = base.sourceTimestamp,
        sessionId = base.sessionId,
        correlationId = base.correlationId,
        data = data,
    )
}
