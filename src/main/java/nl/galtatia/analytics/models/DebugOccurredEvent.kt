package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import qd.c_2

@Keep
data class DebugOccurredEvent(
    @c_2("id")                     override val id: UUID,
    @c_2("type")                   override val type: String,
    @c_2("version")                override val version: Int,
    @c_2("source")                 override val source: SessionEvent.Source,
    @c_2("sourceSequenceNumber")   override val sourceSequenceNumber: Int,
    @c_2("sourceTimestamp")        override val sourceTimestamp: Long,
    @c_2("sessionId")              override val sessionId: UUID,
    @c_2("correlationId")          override val correlationId: String? = null,
    @c_2("data")                   val data: DebugOccurredData
) : SessionEvent {
    /**
     * Copies every SessionEvent field from base, including a null correlationId, so only data
     * differs from the base event.
     */
    constructor(base: SessionEvent, data: DebugOccurredData) : this(
        id = base.id,
        type = base.type,
        version = base.version,
        source = base.source,
        sourceSequenceNumber = base.sourceSequenceNumber,
        sourceTimestamp = base.sourceTimestamp,
        sessionId = base.sessionId,
        correlationId = base.correlationId,
        data = data
    )
}
