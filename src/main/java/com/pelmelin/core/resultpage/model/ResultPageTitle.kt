package com.pelmelin.core.resultpage.model

import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.pelmelin.core.configuration.UIResources

/**
 * A text element of the result page.
 */
@Keep
data class ResultPageTitle(
    val uiResources: UIResources,
    @StringRes val valueResId: Int
) : ResultPageItem()
