package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

@Keep
data class NfcConfig(
    @JsonName("aaEnabled") val aaEnabled: Boolean? = null,
    @JsonName("accessControlPreference") val accessControlPreference: AccessControlPreference? = null,
    @JsonName("allowedFids") val allowedFids: List<Int>? = null,
    @JsonName("allowResumeNfcReading") val allowResumeNfcReading: Boolean? = null,
    @JsonName("bacByDefaultEnabled") val bacByDefaultEnabled: Boolean? = null,
    @JsonName("csCaKeyStoreType") val csCaKeyStoreType: String? = null,
    @JsonName("debugModeEnabled") val debugModeEnabled: Boolean? = null,
    @JsonName("dsCsEnabled") val dsCsEnabled: Boolean? = null,
    @JsonName("eacCaEnabled") val eacCaEnabled: Boolean? = null,
    @JsonName("extendedLengthPreference") val extendedLengthPreference: ExtendedLengthPreference? = null,
    @JsonName("extendedLengthMaxBufferBlockSize") val extendedLengthMaxBufferBlockSize: Int,
) {
    @Keep
    enum class AccessControlPreference(val value: String) {
        @JsonName("AUTO") AUTO("AUTO"),
        @JsonName("BAC_PREFERRED") BAC_PREFERRED("BAC_PREFERRED"),
        @JsonName("PACE_PREFERRED") PACE_PREFERRED("PACE_PREFERRED"),
        @JsonName("BAC_ONLY") BAC_ONLY("BAC_ONLY"),
        @JsonName("PACE_ONLY") PACE_ONLY("PACE_ONLY"),
    }

    /**
     * AUTO and DISABLED are the only choices; a null preference in NfcConfig is distinct from
     * either.
     */
    @Keep
    enum class ExtendedLengthPreference(val value: String) {
        @JsonName("AUTO") AUTO("AUTO"),
        @JsonName("DISABLED") DISABLED("DISABLED"),
    }
}
