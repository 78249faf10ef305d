package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import qd.JsonName

/**
 * Event recording that an SDK session was created, serialized under the JSON names given on each
 * field. The shared envelope fields come from SessionEvent and the event-specific payload is
 * carried in data.
 */
@Keep
public data class SessionCreatedSdkEvent(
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
    public val data: SessionCreatedSdkData,
) : SessionEvent {
    /**
     * Copies every envelope field from base unchanged, including its type string. base can
     * therefore be any SessionEvent, and the result keeps whatever type base had.
     */
    public constructor(
        base: SessionEvent,
        data: SessionCreatedSdkData,
    ) : this(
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
