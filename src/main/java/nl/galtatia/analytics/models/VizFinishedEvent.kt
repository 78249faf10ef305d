package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import json.JsonName

/**
 * Carries the shared SessionEvent envelope plus a required VizFinishedData payload.
 */
@Keep
data class VizFinishedEvent(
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

    @JsonName("data")
    val data: VizFinishedData,
) : SessionEvent {
    /**
     * Copies every envelope field from an existing event, including a null correlationId, and
     * attaches only the new payload.
     */
    constructor(base: SessionEvent, data: VizFinishedData) : this(
        base.id,
        base.type,
        base.version,
        base.source,
        base.sourceSequenceNumber,
        base.sourceTimestamp,
        base.sessionId,
        base.correlationId,
        data
    )
}
