/*
 * Immutable Gson-mapped record of five prefixed checks (aa, cs, ds, eacCa, ht), each holding a
 * verdict and a reason, with aa and eacCa also carrying a result, plus a required certificate
 * chain.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VerificationStatus(
    @field:SerializedName("aaReason") val aaReason: ChipVerificationReason? = null,
    @field:SerializedName("aaResult") val aaResult: ActiveAuthenticationResult? = null,
    @field:SerializedName("aaVerdict") val aaVerdict: ChipVerificationVerdict? = null,
    @field:SerializedName("certificateChain") val certificateChain: List<Certificate>,
    @field:SerializedName("csReason") val csReason: ChipVerificationReason? = null,
    @field:SerializedName("csVerdict") val csVerdict: ChipVerificationVerdict? = null,
    @field:SerializedName("dsReason") val dsReason: ChipVerificationReason? = null,
    @field:SerializedName("dsVerdict") val dsVerdict: ChipVerificationVerdict? = null,
    @field:SerializedName("eacCaReason") val eacCaReason: ChipVerificationReason? = null,
    @field:SerializedName("eacCaResult") val eacCaResult: EacCaResult? = null,
    @field:SerializedName("eacCaVerdict") val eacCaVerdict: ChipVerificationVerdict? = null,
    @field:SerializedName("htReason") val htReason: ChipVerificationReason? = null,
    @field:SerializedName("htVerdict") val htVerdict: ChipVerificationVerdict? = null,
)
