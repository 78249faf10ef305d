package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import qd.c_2

/**
 * Keep stops shrinking from renaming or removing this class, so the c_2 annotations still map each
 * property to its fixed serialized key.
 */
@Keep
data class NfcFinishedEvent(
    @c_2("id")
    override val id: UUID,
    @c_2("type")
    override val type: String,
    @c_2("version")
    override val version: Int,
    @c_2("source")
    override val source: SessionEvent.Source,
    @c_2("sourceSequenceNumber")
    override val sourceSequenceNumber: Int,
    @c_2("sourceTimestamp")
    override val sourceTimestamp: Long,
    @c_2("sessionId")
    override val sessionId: UUID,
    @c_2("correlationId")
    override val correlationId: String? = null,
    @c_2("data")
    val data: NfcFinishedData,
) : SessionEvent {
    /**
     * Copies every SessionEvent field from base unchanged, so the new event keeps the same id,
     * sequence number and timestamp; only the data payload is added.
     */
    constructor(base: SessionEvent, data: NfcFinishedData) : this(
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
