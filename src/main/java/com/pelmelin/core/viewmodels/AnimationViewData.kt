package com.pelmelin.core.viewmodels

import androidx.annotation.Keep

import com.pelmelin.core.configuration.UIResources

/**
 * Kept so code shrinking leaves this interface and its members in place.
 */
@Keep
interface AnimationViewData {

    val uiResources: UIResources

    /**
     * The count of plays for the animation; the allowed range is set by whoever implements this.
     */
    val playCount: Int
}
