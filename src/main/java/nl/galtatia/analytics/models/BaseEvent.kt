package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2
import java.util.UUID

/**
 * sourceTimestamp is a Long and sourceSequenceNumber an Int, so the sequence wraps far sooner than
 * the timestamp.
 */
@Keep
data class BaseEvent (
    @c_2("id")
    val id: UUID,
    @c_2("type")
    val type: String,
    @c_2("version")
    val version: Int,
    @c_2("source")
    val source: Source,
    @c_2("sourceSequenceNumber")
    val sourceSequenceNumber: Int,
    @c_2("sourceTimestamp")
    val sourceTimestamp: Long,
) {
    /**
     * Constant names spell each dot as "Period"; the c_2 string holds the actual dotted value that
     * is sent.
     */
    @Keep
    enum class Source(val value: String) {
        @c_2("ReadID.SDK.Base")
        ReadIDPeriodSDKPeriodBase("ReadID.SDK.Base"),
        @c_2("ReadID.SDK.UI")
        ReadIDPeriodSDKPeriodUI("ReadID.SDK.UI"),
        @c_2("ReadID.Server")
        ReadIDPeriodServer("ReadID.Server"),
    }
}
