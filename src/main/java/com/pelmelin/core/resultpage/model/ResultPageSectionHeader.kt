package com.pelmelin.core.resultpage.model

import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.pelmelin.core.configuration.UIResources

/**
 * A header for a section of the result page, with a title.
 */
@Keep
data class ResultPageSectionHeader(
    val uiResources: UIResources,
    @StringRes val titleResId: Int
) : ResultPageItem()
