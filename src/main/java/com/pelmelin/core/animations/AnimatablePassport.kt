/*
 * Passport version of AnimatableDocument that sets its initial image width percentage to 0.4 when
 * built. Its init() runs the base setup first, then sets the passport front and back cover
 * drawables built from the given UIResources.
 */
package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.getPassportBackDrawable
import com.pelmelin.core.utils.getPassportFrontDrawable

@Keep
open class AnimatablePassport @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AnimatableDocument(context, attrs, defStyleAttr) {

  init {
    setInitialImageWidthPercentage(0.4f)
  }

  override fun init(uiResources: UIResources) {
    super.init(uiResources)
    with(uiResources) {
      setInitialFrontImageDrawable(getPassportFrontDrawable(context, this))
      setInitialBackImageDrawable(getPassportBackDrawable(context, this), true)
    }
  }
}
