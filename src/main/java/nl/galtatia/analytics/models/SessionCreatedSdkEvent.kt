/*
 * Gson-serialized analytics event that pairs the shared SessionEvent envelope fields with a
 * SessionCreatedSdkData payload under the "data" key. @Keep and the @SerializedName keys hold the
 * JSON field names fixed.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import com.google.gson.annotations.SerializedName

/**
 * correlationId is the only field with a default, null; data and every other envelope field are
 * required.
 */
@Keep
public data class SessionCreatedSdkEvent(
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
    public val data: SessionCreatedSdkData,
) : SessionEvent {
    /**
     * Copies every envelope field from base, including correlationId, and adds the payload. The
     * type string is copied as is rather than taken from getTypeFor, and nothing here checks that
     * base.type matches this class.
     */
    public constructor(
        base: SessionEvent,
        data: SessionCreatedSdkData,
    ) : this(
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
