package com.daltelor.xs2awizard.form

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a custom-field of XS2A-Wizard's flow-transaction-output-format with the type `logo`.
 *
 * Data specific (only intended for) to render the given XS2A-Wizard's custom-field as a logo line.
 *
 * The identifier of implementing classes is `logo`.
 */
@Serializable
@SerialName("logo")
class LogoLineData(
    val tooltip: String? = null,
    @SerialName("logo_variation")
    val logoVariation: String? = null
) : FormLineData()
