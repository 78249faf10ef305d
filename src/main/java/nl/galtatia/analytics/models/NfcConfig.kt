/*
 * Holds NFC reading settings as a Gson-mapped data class whose JSON keys match the property names.
 * Every setting except extendedLengthMaxBufferBlockSize is nullable and defaults to null, so
 * Kotlin callers must always pass that block size.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NfcConfig(
    @SerializedName("aaEnabled") val aaEnabled: Boolean? = null,
    @SerializedName("accessControlPreference") val accessControlPreference: AccessControlPreference? = null,
    @SerializedName("allowedFids") val allowedFids: List<Int>? = null,
    @SerializedName("allowResumeNfcReading") val allowResumeNfcReading: Boolean? = null,
    @SerializedName("bacByDefaultEnabled") val bacByDefaultEnabled: Boolean? = null,
    @SerializedName("csCaKeyStoreType") val csCaKeyStoreType: String? = null,
    @SerializedName("debugModeEnabled") val debugModeEnabled: Boolean? = null,
    @SerializedName("dsCsEnabled") val dsCsEnabled: Boolean? = null,
    @SerializedName("eacCaEnabled") val eacCaEnabled: Boolean? = null,
    @SerializedName("extendedLengthPreference") val extendedLengthPreference: ExtendedLengthPreference? = null,
    @SerializedName("extendedLengthMaxBufferBlockSize") val extendedLengthMaxBufferBlockSize: Int,
) {
    @Keep
    enum class AccessControlPreference(val value: String) {
        @SerializedName("AUTO") AUTO("AUTO"),
        @SerializedName("BAC_PREFERRED") BAC_PREFERRED("BAC_PREFERRED"),
        @SerializedName("PACE_PREFERRED") PACE_PREFERRED("PACE_PREFERRED"),
        @SerializedName("BAC_ONLY") BAC_ONLY("BAC_ONLY"),
        @SerializedName("PACE_ONLY") PACE_ONLY("PACE_ONLY"),
    }

    @Keep
    enum class ExtendedLengthPreference(val value: String) {
        @SerializedName("AUTO") AUTO("AUTO"),
        @SerializedName("DISABLED") DISABLED("DISABLED"),
    }
}
