/*
 * Gson envelope shared by analytics events. The id, type and schema version identify the event.
 * The source, its sequence number and its timestamp place the event within the stream of the
 * component that emitted it.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * Gson's built-in UUID adapter writes the id in its string form.
 */
@Keep
data class BaseEvent (
    @SerializedName("id")
    val id: UUID,
    @SerializedName("type")
    val type: String,
    @SerializedName("version")
    val version: Int,
    @SerializedName("source")
    val source: Source,
    @SerializedName("sourceSequenceNumber")
    val sourceSequenceNumber: Int,
    @SerializedName("sourceTimestamp")
    val sourceTimestamp: Long,
) {
    /**
     * Constant names spell each dot as "Period"; the SerializedName string holds the actual dotted value that
     * is sent.
     */
    @Keep
    enum class Source(val value: String) {
        /**
         * Each constant here is serialized as its annotated dotted text, not as its Kotlin name.
         */
        @SerializedName("ReadID.SDK.Base")
        ReadIDPeriodSDKPeriodBase("ReadID.SDK.Base"),
        @SerializedName("ReadID.SDK.UI")
        ReadIDPeriodSDKPeriodUI("ReadID.SDK.UI"),
        @SerializedName("ReadID.Server")
        ReadIDPeriodServer("ReadID.Server"),
    }
}
