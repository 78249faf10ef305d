/*
 * Holds a session event whose JSON body pairs the shared SessionEvent header fields with a
 * metadata payload, using SerializedName to fix each JSON key. @Keep stops code shrinking from
 * removing the class.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import com.google.gson.annotations.SerializedName

/**
 * See [MetadataRetrievedData] for the content of the event payload.
 */
@Keep
public data class MetadataRetrievedEvent(
    @SerializedName("id") override val id: UUID,
    @SerializedName("type") override val type: String,
    @SerializedName("version") override val version: Int,
    @SerializedName("source") override val source: SessionEvent.Source,
    @SerializedName("sourceSequenceNumber") override val sourceSequenceNumber: Int,
    @SerializedName("sourceTimestamp") override val sourceTimestamp: Long,
    @SerializedName("sessionId") override val sessionId: UUID,
    @SerializedName("correlationId") override val correlationId: String? = null,
    @SerializedName("data") val data: MetadataRetrievedData
) : SessionEvent {
    /**
     * Copies the eight header fields from any existing SessionEvent, in primary-constructor order,
     * and attaches data. The base event's correlationId is passed on as is, so a null there stays
     * null.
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
