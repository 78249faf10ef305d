/*
 * Holds a driving licence category row: an icon drawable, the category name, and issue and expiry
 * dates as display strings. Its background starts as the single-row drawable, which setBackgrounds
 * may replace.
 */
package com.pelmelin.core.resultpage.model

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources

@Keep
data class ResultPageDrivingLicenceCategory(
    val uiResources: UIResources,
    @DrawableRes
    val imageResId: Int,
    val name: String,
    val dateOfIssuance: String,
    val dateOfExpiry: String,
    override var backgroundResource: Int = R.drawable.readid_row_background_single
): ResultPageItem(backgroundResource)
