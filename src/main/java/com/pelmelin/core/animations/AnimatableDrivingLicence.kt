/*
 * Animated driving licence view that applies the shared UI resources, then picks its front and
 * back drawables from the document type.
 */
package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import com.pelmelin.core.R
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources

@Keep
class AnimatableDrivingLicence @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DefaultWidthAnimatableDocument(context, attrs, defStyleAttr) {

    fun init(uiResources: UIResources, documentType: InternalDocumentType) {
        init(uiResources)
        // Only DRIVING_LICENCE gets the no-MRZ front; every other type, even a non-licence one,
        // gets the standard licence front.
        val frontResId = when (documentType) {
            InternalDocumentType.DRIVING_LICENCE -> R.drawable.readid_svg_no_mrz_driving_licence_front
            else -> R.drawable.readid_svg_driving_licence_front
        }
        setInitialFrontImageResource(frontResId)
        // The back drawable is the same for every document type.
        setInitialBackImageResource(R.drawable.readid_svg_driving_licence_back)
    }
}
