/*
 * Holds an image row: a bitmap, width, height and content description resources (each 0 by
 * default), a transition name, a screen name and whether an enlarge icon shows. Its nonzero
 * default background puts it in setBackgrounds grouping, which may swap it for a top, middle or
 * bottom drawable.
 */
package com.pelmelin.core.resultpage.model

import android.graphics.Bitmap
import androidx.annotation.DimenRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources

@Keep
data class ResultPageImage(val uiResources: UIResources,
                                    val bitmap: Bitmap,
                                    @DimenRes val widthResId: Int = 0,
                                    @DimenRes val heightResId: Int = 0,
                                    @StringRes val contentDescriptionResId: Int = 0,
                                    val transitionName: String,
                                    val screenName: String,
                                    val showEnlargeIcon: Boolean = true,
                                    override var backgroundResource: Int = R.drawable.readid_row_background_single
): ResultPageItem(backgroundResource)
