package com.pelmelin.core.resultpage.model

import android.graphics.Bitmap
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources

/**
 * A list row with a label, the text value and an optional [Bitmap].
 */
@Keep
data class ResultPageMrzLabelText(
    val uiResources: UIResources,
    @StringRes val labelResId: Int,
    val value: String,
    val bitmap: Bitmap? = null,
    val textColor: UIResources.ReadIDColor? = null,
    override var backgroundResource: Int = R.drawable.readid_row_background_single
) : ResultPageItem(backgroundResource)
