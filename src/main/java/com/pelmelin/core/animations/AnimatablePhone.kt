/*
 * AnimatableObject that sets its initial image width percentage to 0.33 when constructed, with no
 * other changes.
 */
package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep

@Keep
open class AnimatablePhone @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AnimatableObject(context, attrs, defStyleAttr) {

  init {
    setInitialImageWidthPercentage(0.33f)
  }
}
