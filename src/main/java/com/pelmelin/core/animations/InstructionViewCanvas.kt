/*
 * Derives the canvas size from the parent's measure spec and the screen orientation, gives that
 * size to each AnimatableObject child, then measures itself with exact specs.
 */
package com.pelmelin.core.animations

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.getSize
import android.view.View.MeasureSpec.makeMeasureSpec
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import kotlin.math.roundToInt

/**
 * Parent view of animation elements; determines its own size and passes it on to them.
 */
internal class InstructionViewCanvas
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private fun Context.dpToPx(dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val isPortrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val parentWidth = getSize(widthMeasureSpec)
        var parentHeight = getSize(heightMeasureSpec)

        val scale = if (isPortrait) {
            0.75f
        } else {
            if (parentWidth <= context.dpToPx(860)) 0.275f else 0.4f
        }

        // In portrait the width is 75% of the parent's; in landscape it equals the parent height,
        // and the height stays as given.
        val localWidth = if (isPortrait) parentWidth.times(scale).roundToInt() else parentHeight

        if (isPortrait) {
            // Keeps a 3:4 width-to-height ratio, e.g. a 1000 px parent gives 750 × 1000 px.
            parentHeight = localWidth.div(0.75f).roundToInt()
        }
        children.forEach {
            if (it is AnimatableObject) {
                // Children get the size before super.onMeasure measures them.
                it.setInstructionCanvasSize(localWidth, parentHeight)
            }
        }

        super.onMeasure(
            makeMeasureSpec(localWidth, EXACTLY),
            makeMeasureSpec(parentHeight, EXACTLY)
        )
    }

}
