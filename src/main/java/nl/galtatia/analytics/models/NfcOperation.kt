/*
 * Models one NFC operation as a Gson-serialised record: access-control order, device capabilities
 * through NfcOperationDevice, battery state, tag found and lost timestamps, tag technologies, and
 * optional timing, metrics and trace log. Optional fields default to null, but paceEnabled has no
 * default and must be passed, even as null.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NfcOperation(
    @SerializedName("accessControlPriority")
    val accessControlPriority: AccessControlPriority,
    @SerializedName("batteryLevel")
    val batteryLevel: Float? = null,
    @SerializedName("batterySavingOrLowPowerMode")
    val batterySavingOrLowPowerMode: Boolean? = null,
    @SerializedName("device")
    val device: NfcOperationDevice,
    @SerializedName("extendedLengthEnabled")
    val extendedLengthEnabled: Boolean,
    @SerializedName("extendedLengthFallbackTriggered")
    val extendedLengthFallbackTriggered: Boolean? = null,
    @SerializedName("findTime")
    val findTime: Long? = null,
    @SerializedName("metrics")
    val metrics: Metrics? = null,
    @SerializedName("paceEnabled")
    val paceEnabled: Boolean?,
    @SerializedName("resumeAttempts")
    val resumeAttempts: Int,
    @SerializedName("tagFoundTimestamps")
    val tagFoundTimestamps: List<Long>,
    @SerializedName("tagLostTimestamps")
    val tagLostTimestamps: List<Long>,
    @SerializedName("tagTechnology")
    val tagTechnology: List<String>,
    @SerializedName("traceLog")
    val traceLog: String? = null
) {
    @Keep
    enum class AccessControlPriority(val value: String) {
        @SerializedName("BAC_PACE")
        BAC_PACE("BAC_PACE"),
        @SerializedName("PACE_BAC")
        PACE_BAC("PACE_BAC"),
        @SerializedName("BAC")
        BAC("BAC"),
        @SerializedName("PACE")
        PACE("PACE"),
        @SerializedName("PACE_IOS16_NATIVE")
        PACE_IOS16_NATIVE("PACE_IOS16_NATIVE")
    }
}
