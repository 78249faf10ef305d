/*
 * Models one session event that reports debug data: the SessionEvent header fields plus a
 * DebugOccurredData payload. Gson writes each property under the JSON key fixed by its
 * SerializedName, so renaming a property does not change the JSON. The second constructor builds
 * an event from an existing SessionEvent.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import com.google.gson.annotations.SerializedName

@Keep
data class DebugOccurredEvent(
    @SerializedName("id")                     override val id: UUID,
    @SerializedName("type")                   override val type: String,
    @SerializedName("version")                override val version: Int,
    @SerializedName("source")                 override val source: SessionEvent.Source,
    @SerializedName("sourceSequenceNumber")   override val sourceSequenceNumber: Int,
    @SerializedName("sourceTimestamp")        override val sourceTimestamp: Long,
    @SerializedName("sessionId")              override val sessionId: UUID,
    @SerializedName("correlationId")          override val correlationId: String? = null,
    @SerializedName("data")                   val data: DebugOccurredData
) : SessionEvent {
    /**
     * Copies every header field from base, including id, sequence number and correlationId, so
     * only data differs from base.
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
