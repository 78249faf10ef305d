package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import serialization.JsonName

/**
 * Session event indicating that NFC chip reading has started.
 */
@Keep
data class NfcStartedEvent(
    // Base SessionEvent properties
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
    val data: NfcStartedData
) : SessionEvent {

    // Copies the base event's properties and attaches the given data
    constructor(
        base: SessionEvent,
        data: NfcStartedData
    ) : this(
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
