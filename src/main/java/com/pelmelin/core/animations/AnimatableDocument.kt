/*
 * Abstract base for animatable document views; it adds nothing to AnimatableObject beyond this
 * place in the type hierarchy.
 */
package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep

@Keep
abstract class AnimatableDocument @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AnimatableObject(context, attrs, defStyleAttr)
