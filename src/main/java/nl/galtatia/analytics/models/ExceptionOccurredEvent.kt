package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * ## Class ExceptionOccurredEvent
 *
 * Notification that an exception occurred.
 *
 * @property  id  (required)  Unique identifier for this event.
 * @property  type  (required)  Type of the event.
 * @property  version  (required)  Format version.
 * @property  source  (required)  Source of the event.
 * @property  sourceSequenceNumber  (required)  Sequence number.
 * @property  sourceTimestamp  (required)  Timestamp of the event.
 * @property  sessionId  (required)  ID of the session in which this event occurred.
 * @property  correlationId  (optional)  Correlation ID of the session.
 * @property  data  (required)  An [ExceptionOccurredData] object containing information
 * about the event.
 */
@Keep
data class ExceptionOccurredEvent(
    @SerializedName("id") override val id: UUID,
    @SerializedName("type") override val type: String,
    @SerializedName("version") override val version: Int,
    @SerializedName("source") override val source: SessionEvent.Source,
    @SerializedName("sourceSequenceNumber") override val sourceSequenceNumber: Int,
    @SerializedName("sourceTimestamp") override val sourceTimestamp: Long,
    @SerializedName("sessionId") override val sessionId: UUID,
    @SerializedName("correlationId") override val correlationId: String? = null,
    @SerializedName("data") val data: ExceptionOccurredData
) : SessionEvent {

    /**
     * Copies every envelope field from base unchanged and attaches only the payload, so the event
     * keeps the same id, sequence number, timestamp and session as the base it wraps. The base's
     * concrete class is dropped. A null correlationId in base stays null. A new SessionEvent
     * member needs adding both here and to the primary constructor, or it will be lost.
     */
    constructor(base: SessionEvent, data: ExceptionOccurredData) : this(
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
