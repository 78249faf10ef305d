package com.pelmelin.core.resultpage.model

import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.pelmelin.core.configuration.UIResources

/**
 * A list row with only text.
 */
@Keep
data class ResultPageText(
    val uiResources: UIResources,
    @StringRes val valueResId: Int, override var backgroundResource: Int = 0
) : ResultPageItem(backgroundResource)
