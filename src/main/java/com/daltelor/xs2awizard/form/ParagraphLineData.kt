package com.daltelor.xs2awizard.form

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a custom-field of XS2A-Wizard's flow-transaction-output-format with the type `paragraph`.
 *
 * Data specific (only intended for) to render the given XS2A-Wizard's custom-field as a headline with a
 * paragraph field.
 *
 * The identifier of implementing classes is `paragraph`.
 */
@Serializable
@SerialName("paragraph")
class ParagraphLineData(
    val text: String,
    val title: String? = null,
    val severity: String? = null
) : FormLineData()
