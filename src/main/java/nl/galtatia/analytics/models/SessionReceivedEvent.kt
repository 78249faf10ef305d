/*
 * Analytics event whose "data" key holds a SessionReceivedData payload beside the shared
 * SessionEvent envelope. Its envelope fields and keys match the other event classes one for one,
 * so only the payload type differs.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import com.google.gson.annotations.SerializedName

@Keep
public data class SessionReceivedEvent(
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

    /**
     * data.
     */
    @SerializedName("data")
    public val data: SessionReceivedData,
) : SessionEvent {
    /**
     * Builds the event from an existing envelope plus payload. Every field, type included, is
     * taken from base unchanged, so the type string is whatever base holds rather than
     * getTypeFor's value.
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
