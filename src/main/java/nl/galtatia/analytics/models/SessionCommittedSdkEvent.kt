/*
 * Implements SessionEvent as a data class whose eight overridden properties carry Gson keys of the
 * same names; correlationId alone is optional and defaults to null.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import com.google.gson.annotations.SerializedName

@Keep
data class SessionCommittedSdkEvent(
    @SerializedName("id") override val id: UUID,
    @SerializedName("type") override val type: String,
    @SerializedName("version") override val version: Int,
    @SerializedName("source") override val source: SessionEvent.Source,
    @SerializedName("sourceSequenceNumber") override val sourceSequenceNumber: Int,
    @SerializedName("sourceTimestamp") override val sourceTimestamp: Long,
    @SerializedName("sessionId") override val sessionId: UUID,
    @SerializedName("correlationId") override val correlationId: String? = null
) : SessionEvent {

    /**
     * Copies each of the eight properties from any SessionEvent into a new instance of this class.
     */
    constructor(base: SessionEvent) : this(
        base.id,
        base.type,
        base.version,
        base.source,
        base.sourceSequenceNumber,
        base.sourceTimestamp,
        base.sessionId,
        base.correlationId
    )
}
