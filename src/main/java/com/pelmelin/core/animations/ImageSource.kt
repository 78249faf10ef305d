/*
 * Holds one image as either a resource id or a drawable; each setter clears the other, and applyTo
 * shows whichever was set last.
 */
package com.pelmelin.core.animations

import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * Class used for storing drawables. Either as resource identifier or as drawable object.
 */
internal class ImageSource {
    private var resId: Int = 0
    private var drawable: Drawable? = null

    fun setResId(resId: Int) {
        this.resId = resId
        this.drawable = null
    }

    fun setDrawable(drawable: Drawable?) {
        this.drawable = drawable
        this.resId = 0
    }

    fun applyTo(imageView: ImageView) {
        val drawable = drawable
        // A drawable wins whenever one is held, since setResId clears it.
        if (drawable != null) {
            imageView.setImageDrawable(drawable)
        } else {
            imageView.setImageResource(resId)
        }
    }

}
