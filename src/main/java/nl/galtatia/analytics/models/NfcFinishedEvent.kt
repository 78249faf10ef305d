/*
 * Combines the fields every SessionEvent carries with an NfcFinishedData payload, and Gson maps
 * each one to a fixed JSON key. The secondary constructor lets a caller build a generic event
 * first and then attach the payload to it.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking from renaming or removing this class, so the SerializedName annotations still map each
 * property to its fixed serialized key.
 */
@Keep
data class NfcFinishedEvent(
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
    val data: NfcFinishedData,
) : SessionEvent {
    /**
     * Copies all eight SessionEvent properties from base in primary-constructor order, so the
     * resulting event keeps the base's id, sequence number, timestamp and correlationId unchanged
     * when the payload is added.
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
