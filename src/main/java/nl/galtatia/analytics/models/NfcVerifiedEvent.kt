package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import serialization.JsonName

/**
 * Session event indicating that NFC chip data has been verified.
 *
 * This event contains the verification status of the NFC chip data.
 */
@Keep
data class NfcVerifiedEvent(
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
    val data: NfcVerifiedData
) : SessionEvent {

    // Copies the base event's properties and attaches the given data
    constructor(
        base: SessionEvent,
        data: NfcVerifiedData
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
