/*
 * Holds a bullet-point row with a string resource and a top-padding flag; its background of 0
 * makes setBackgrounds skip it.
 */
package com.pelmelin.core.resultpage.model

import androidx.annotation.Keep
import com.pelmelin.core.configuration.UIResources

@Keep
data class ResultPageBulletPoint(
    val uiResources: UIResources,
    val valueResId: Int,
    val paddingTop: Boolean = false,
): ResultPageItem()
