package com.pelmelin.core.resultpage.model

import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources

/**
 * A list row with a label and the text value.
 *
 * [labelArgument] optionally carries an argument for the label text given by [labelResId].
 * The value is given either as [value] or as [valueResId], optionally in [valueColor], with an optional
 * second value in [value2] or [value2ResId]. [status] defaults to [Status.NONE].
 */
@Keep
data class ResultPageLabelText(
    val uiResources: UIResources,
    @StringRes val labelResId: Int,
    val labelArgument: Any? = null,
    val value: String? = null,
    @StringRes val valueResId: Int = 0,
    val valueColor: UIResources.ReadIDColor? = null,
    val value2: String? = null,
    @StringRes val value2ResId: Int = 0,
    val status: Status = Status.NONE,
    override var backgroundResource: Int = R.drawable.readid_row_background_single
) : ResultPageItem(backgroundResource)
