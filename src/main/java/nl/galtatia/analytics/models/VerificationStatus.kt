package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Every check except certificateChain defaults to null, so a check that did not run is left out
 * rather than reported. certificateChain has no default and must always be given; an empty list is
 * allowed. Each check pairs a verdict with a reason, and aa and eacCa also carry a raw result.
 */
@Keep
data class VerificationStatus(
    @field:c_2("aaReason") val aaReason: ChipVerificationReason? = null,
    @field:c_2("aaResult") val aaResult: ActiveAuthenticationResult? = null,
    @field:c_2("aaVerdict") val aaVerdict: ChipVerificationVerdict? = null,
    @field:c_2("certificateChain") val certificateChain: List<Certificate>,
    @field:c_2("csReason") val csReason: ChipVerificationReason? = null,
    @field:c_2("csVerdict") val csVerdict: ChipVerificationVerdict? = null,
    @field:c_2("dsReason") val dsReason: ChipVerificationReason? = null,
    @field:c_2("dsVerdict") val dsVerdict: ChipVerificationVerdict? = null,
    @field:c_2("eacCaReason") val eacCaReason: ChipVerificationReason? = null,
    @field:c_2("eacCaResult") val eacCaResult: EacCaResult? = null,
    @field:c_2("eacCaVerdict") val eacCaVerdict: ChipVerificationVerdict? = null,
    @field:c_2("htReason") val htReason: ChipVerificationReason? = null,
    @field:c_2("htVerdict") val htVerdict: ChipVerificationVerdict? = null,
)
