package com.daltelor.xs2awizard.form

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a custom-field of XS2A-Wizard's flow-transaction-output-format with the type `image`.
 *
 * Data specific (only intended for) to render the given XS2A-Wizard's custom-field as a image line.
 *
 * The identifier of implementing classes is `image`.
 */
@Serializable
@SerialName("image")
class ImageLineData(
    val data: String,
    val align: String,
    val description: String? = null
) : FormLineData()
