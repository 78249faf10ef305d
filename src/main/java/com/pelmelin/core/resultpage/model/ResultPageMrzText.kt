package com.pelmelin.core.resultpage.model

import androidx.annotation.Keep
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources

/**
 * A list row with the text value.
 */
@Keep
data class ResultPageMrzText(
    val uiResources: UIResources,
    val value: String,
    val textColor: UIResources.ReadIDColor? = null,
    override var backgroundResource: Int = R.drawable.readid_row_background_single
) : ResultPageItem(backgroundResource)
