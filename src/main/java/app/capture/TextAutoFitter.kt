/*
 * Finds the largest text size, in pixels, at which the text fits inside a TextView's padded area.
 * It binary-searches between 2 and 128 px. Each probe first checks the widest explicit line, then
 * the height of the wrapped layout. It then applies the text, the chosen size and centered
 * gravity.
 */
package app.capture

import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

object TextAutoFitter {

    private fun measureLayoutHeight(
        text: String,
        width: Int,
        view: TextView,
        paint: TextPaint
    ): Float {
        // Wraps the text at the padded width using the view's line spacing and no extra font
        // padding. The resulting height reflects the real wrapped size.
        val layout = StaticLayout.Builder
            .obtain(text, 0, text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(view.lineSpacingMultiplier, view.lineSpacingExtra)
            .setIncludePad(false)
            .build()
        return layout.height.toFloat()
    }

    /**
     * text is non-empty when this is called, so split yields at least one line and max() has a
     * value.
     */
    private fun maxTextWidth(lines: List<String>, paint: Paint): Float {
        return lines
            .map(paint::measureText)
            .max()
    }

    fun autoFitText(
        textView: TextView,
        text: String?,
        viewWidth: Int,
        viewHeight: Int
    ) {

        // On a zero-sized view or empty text the view is left unchanged.
        if (viewWidth <= 0 || viewHeight <= 0 || text.isNullOrEmpty()) return

        val widthLimit =
            viewWidth - textView.paddingLeft - textView.paddingRight
        val heightLimit =
            viewHeight - textView.paddingTop - textView.paddingBottom

        val textPaint = TextPaint(textView.paint)
        val lines = text.split("\n")

        var minTextSize = 2f
        var maxTextSize = 128f

        // Each pass halves the interval. Starting from a width of 126 it takes 8 passes to drop to
        // about 0.49.
        while (maxTextSize - minTextSize > 0.5f) {
            val midTextSize = (minTextSize + maxTextSize) / 2f
            textPaint.textSize = midTextSize

            val textTooWide = maxTextWidth(lines, textPaint) >= widthLimit
            // The layout height is only measured when the text fits the width
            val textTooTall = !textTooWide && measureLayoutHeight(text, widthLimit, textView, textPaint) >= heightLimit

            // minTextSize only ever rises to sizes that fit, so it is the size applied. If no
            // probe fits, it stays at 2.
            if (textTooWide || textTooTall) {
                maxTextSize = midTextSize
            } else {
                minTextSize = midTextSize
            }
        }

        // Apply the chosen size
        textView.text = text
        // Pixel units match the paint textSize used while measuring.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)

        // Center text vertically and horizontally
        textView.gravity = Gravity.CENTER
    }
}
