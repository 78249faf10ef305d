package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import com.google.gson.annotations.SerializedName

/**
 * Session event indicating that NFC chip data has been verified.
 *
 * This event contains the verification status of the NFC chip data.
 */
@Keep
data class NfcVerifiedEvent(
    // Base SessionEvent properties
    @SerializedName("id")
    override val id: UUID,
    @SerializedName("type")
    override val type: String,
    @SerializedName("version")
    override val version: Int,
    @SerializedName("source")
    override val source: SessionEvent.Source,
    @SerializedName("sourceSequenceNumber")
    override val sourceSequenceNumber: Int,
    @SerializedName("sourceTimestamp")
    override val sourceTimestamp: Long,
    @SerializedName("sessionId")
    override val sessionId: UUID,
    @SerializedName("correlationId")
    override val correlationId: String? = null,
    @SerializedName("data")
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
