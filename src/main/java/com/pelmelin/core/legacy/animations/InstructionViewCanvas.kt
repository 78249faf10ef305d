/*
 * Sizes the instruction canvas from the offered width and the screen orientation, keeping a 3:4
 * width-to-height shape, and hands that size to each AnimatableObject child before measuring.
 */
package com.pelmelin.core.legacy.animations

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.RelativeLayout
import androidx.core.view.children
import com.pelmelin.core.animations.AnimatableObject
import kotlin.math.roundToInt

class InstructionViewCanvas @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * The converted pixel value is truncated toward zero.
     */
    private fun dpToPx(context: Context, dp: Int) =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val configuration = context.resources.configuration
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val measureWidth = MeasureSpec.getSize(widthMeasureSpec)

        // Example: portrait with 1080 px offered gives 810 x 1080; landscape with 1000 px offered,
        // below 860 dp, gives 275 x 367; wider landscape uses 0.4.
        val factor = when {
            isPortrait -> 0.75f
            measureWidth <= dpToPx(context, 860) -> 0.275f
            else -> 0.4f
        }

        val width = (measureWidth * factor).roundToInt()
        val height = (width.toFloat() / 0.75f).roundToInt()

        children.forEach { view ->
            if (view is AnimatableObject) {
                // Children receive the size before super.onMeasure so they can size themselves
                // against it.
                view.setInstructionCanvasSize(width, height)
            }
        }

        // EXACTLY forces these sizes whatever mode the parent requested.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }
}
