/*
 * Typed session event: the shared SessionEvent fields are serialized beside a data payload of
 * finished captures, and only correlationId is optional.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import com.google.gson.annotations.SerializedName

@Keep
data class VizFinishedEvent(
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
    val data: VizFinishedData,
) : SessionEvent {
    /**
     * Builds the typed event from an existing SessionEvent by copying its eight shared properties
     * in primary-constructor order and attaching data, so id, sequence number and timestamps carry
     * over unchanged.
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
