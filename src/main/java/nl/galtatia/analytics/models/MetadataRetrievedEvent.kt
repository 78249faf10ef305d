package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import qd.c_2

/**
 * See [MetadataRetrievedData] for the content of the event payload.
 */
@Keep
public data class MetadataRetrievedEvent(
    @c_2("id") override val id: UUID,
    @c_2("type") override val type: String,
    @c_2("version") override val version: Int,
    @c_2("source") override val source: SessionEvent.Source,
    @c_2("sourceSequenceNumber") override val sourceSequenceNumber: Int,
    @c_2("sourceTimestamp") override val sourceTimestamp: Long,
    @c_2("sessionId") override val sessionId: UUID,
    @c_2("correlationId") override val correlationId: String? = null,
    @c_2("data") val data: MetadataRetrievedData
) : SessionEvent {
    /**
     * Copies every SessionEvent field from base unchanged, correlationId included, so the new
     * event keeps the same id, sequence number and session as base; only the payload is supplied
     * separately.
     */
    public constructor(base: SessionEvent, data: MetadataRetrievedData) : this(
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
