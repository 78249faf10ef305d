/*
 * Sealed base of all result rows; a backgroundResource of 0 keeps a row out of setBackgrounds.
 */
package com.pelmelin.core.resultpage.model

import androidx.annotation.DrawableRes
import androidx.annotation.Keep

@Keep
sealed class ResultPageItem(
    @DrawableRes
    open var backgroundResource: Int = 0,
)
