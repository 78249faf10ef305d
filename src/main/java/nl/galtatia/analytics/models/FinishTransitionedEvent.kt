package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * ## Class FinishTransitionedEvent
 *
 * Transition to the Finish view.
 *
 * @property  id  (required)  Unique identifier for this event.
 * @property  type  (required)  Type of the event.
 * @property  version  (required)  Format version.
 * @property  source  (required)  Source of the event.
 * @property  sourceSequenceNumber  (required)  Sequence number.
 * @property  sourceTimestamp  (required)  Timestamp of the event.
 * @property  sessionId  (required)  ID of the session in which this event occurred.
 * @property  correlationId  (optional)  Correlation ID of the session.
 * @property  data  (required)  A [FinishTransitionedData] object
 * containing information about the event.
 */
@Keep
data class FinishTransitionedEvent(
    @SerializedName("id") override val id: UUID,
    @SerializedName("type") override val type: String,
    @SerializedName("version") override val version: Int,
    @SerializedName("source") override val source: SessionEvent.Source,
    @SerializedName("sourceSequenceNumber") override val sourceSequenceNumber: Int,
    @SerializedName("sourceTimestamp") override val sourceTimestamp: Long,
    @SerializedName("sessionId") override val sessionId: UUID,
    @SerializedName("correlationId") override val correlationId: String? = null,
    @SerializedName("data") val data: FinishTransitionedData
) : SessionEvent {

    /**
     * Builds the typed event from a generic SessionEvent plus its payload, taking all eight shared
     * fields from base in constructor order. Because type is copied rather than set here, a base
     * whose type names another event kind yields a FinishTransitionedEvent carrying that type.
     * Adding a SessionEvent member requires updating this list.
     */
    constructor(base: SessionEvent, data: FinishTransitionedData) : this(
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
