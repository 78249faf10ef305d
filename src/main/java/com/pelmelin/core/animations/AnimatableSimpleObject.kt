/*
 * AnimatableObject that sets its touch-point scale factor to zero when constructed, with no other
 * changes.
 */
package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep

@Keep
class AnimatableSimpleObject @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AnimatableObject(context, attrs, defStyleAttr) {

  init {
    setTouchPointScaleFactor(0f)
  }
}
