/*
 * Animated identity card view that applies the shared UI resources, then chooses its front and
 * back drawables by document type.
 */
package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import com.pelmelin.core.R
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources

@Keep
class AnimatableIdentityCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DefaultWidthAnimatableDocument(context, attrs, defStyleAttr) {

    fun init(uiResources: UIResources, internalDocumentType: InternalDocumentType) {
        init(uiResources)
        // TD1 and plain IDENTITY_CARD share one drawable pair, while TD2 and CNIS each have their
        // own. Any other document type sets no images here.
        when (internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1,
            InternalDocumentType.IDENTITY_CARD -> {
                setInitialFrontImageResource(R.drawable.readid_svg_identity_card_front)
                // This is the only call that passes true as the extra argument to
                // setInitialBackImageResource; every other back image call leaves it out.
                setInitialBackImageResource(R.drawable.readid_svg_identity_card_back, true)
            }
            InternalDocumentType.IDENTITY_CARD_TD2 -> {
                setInitialFrontImageResource(R.drawable.readid_svg_identity_card_td2_front)
                setInitialBackImageResource(R.drawable.readid_svg_identity_card_td2_back)
            }
            InternalDocumentType.CNIS -> {
                setInitialFrontImageResource(R.drawable.readid_svg_cnis_front)
                setInitialBackImageResource(R.drawable.readid_svg_cnis_back)
            }
            else -> {}
        }
    }
}
