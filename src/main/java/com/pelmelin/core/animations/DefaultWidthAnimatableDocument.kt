package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet

/**
 * Sets the initial image width to 0.43 for every subclass of this document.
 */
abstract class DefaultWidthAnimatableDocument(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : AnimatableDocument(context, attrs, defStyle) {

    // Default width is 0.43f for all inherited classes
    init {
        setInitialImageWidthPercentage(0.43f)
    }

}
