package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

@Keep
data class NfcOperation(
    @c_2("accessControlPriority")
    val accessControlPriority: AccessControlPriority,
    @c_2("batteryLevel")
    val batteryLevel: Float? = null,
    @c_2("batterySavingOrLowPowerMode")
    val batterySavingOrLowPowerMode: Boolean? = null,
    @c_2("device")
    val device: NfcOperationDevice,
    @c_2("extendedLengthEnabled")
    val extendedLengthEnabled: Boolean,
    @c_2("extendedLengthFallbackTriggered")
    val extendedLengthFallbackTriggered: Boolean? = null,
    @c_2("findTime")
    val findTime: Long? = null,
    @c_2("metrics")
    val metrics: Metrics? = null,
    @c_2("paceEnabled")
    val paceEnabled: Boolean?,
    @c_2("resumeAttempts")
    val resumeAttempts: Int,
    @c_2("tagFoundTimestamps")
    val tagFoundTimestamps: List<Long>,
    @c_2("tagLostTimestamps")
    val tagLostTimestamps: List<Long>,
    @c_2("tagTechnology")
    val tagTechnology: List<String>,
    @c_2("traceLog")
    val traceLog: String? = null
) {
    /**
     * Each constant's value equals its name, so renaming a constant also requires changing its
     * value string.
     */
    @Keep
    enum class AccessControlPriority(val value: String) {
        @c_2("BAC_PACE")
        BAC_PACE("BAC_PACE"),
        @c_2("PACE_BAC")
        PACE_BAC("PACE_BAC"),
        @c_2("BAC")
        BAC("BAC"),
        @c_2("PACE")
        PACE("PACE"),
        @c_2("PACE_IOS16_NATIVE")
        PACE_IOS16_NATIVE("PACE_IOS16_NATIVE")
    }
}
