/*
 * A TextView that is GONE whenever its text is null or blank and VISIBLE whenever text is set.
 * Overriding setVisibility stops callers from showing it while it is blank.
 */
package com.pelmelin.core.components

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

@SuppressLint("AppCompatCustomView")
internal class ReadIDTitleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        updateVisibility()
    }

    override fun setVisibility(visibility: Int) {
        if (text.isNullOrBlank()) {
            super.setVisibility(GONE)
        } else {
            super.setVisibility(visibility)
        }
    }

    private fun updateVisibility() {
        // Any non-blank text forces VISIBLE, even if a caller had hidden the view before.
        visibility = if (text.isNullOrBlank()) GONE else VISIBLE
    }
}
