package com.pelmelin.core.utils

import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources

/**
 * Shrinks the text size by binary search until the trimmed text fits into the view's inner width.
 */
fun TextView.shrinkTextToFit() {
    // Call after layout. Before layout, width is 0, so any non-empty text fails the check and
    // shrinks towards size 0.
    val textViewWidth = width - paddingStart - paddingEnd
    val paragraph = text.toString().trim()
    if (paint.measureText(paragraph) <= textViewWidth) return
    // Search range is [0, current size] in px. Each pass halves it, e.g. 40 → 20 → 10 → 5 → 2.5 →
    // 1.25 → 0.625, ending once it is 1px wide or less.
    var textSizeMax = textSize

    var textSizeMin = 0f

    while (textSizeMax - textSizeMin > 1) {
        val currentTextSize = (textSizeMax - textSizeMin) / 2 + textSizeMin
        // Changing the text size also updates paint, so the next measureText uses the trial size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize)
        if (paint.measureText(paragraph) <= textViewWidth) {
            // Move one step up to reduce blank space
            textSizeMin = currentTextSize
        } else {
            // Move one step down until all the words fit into text view
            textSizeMax = currentTextSize
        }
    }
    // textSizeMin is the largest size measured to fit, or 0 if none fit, so the result never
    // overflows.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMin)
}

/**
 * Initializes help button associated view with text, content description, colors, underline, etc.
 * Additionally, sets given [onClick] on help button click and hides the view.
 *
 * @receiver [TextView] help button associated view to be initialized with help button attributes
 * @param uiResources [UIResources] initialization UI resources
 * @param onClick action to be performed on help button associated view click
 *
 */
@Keep
fun TextView.initAsHelpButton(uiResources: UIResources, onClick: () -> Unit) {
    setCompoundDrawableTintList(
        ColorUtils.getColorStateList(
            context, uiResources,
            UIResources.ReadIDColor.SECONDARY_BUTTON_TEXT_COLOR,
            UIResources.ReadIDColor.SECONDARY_BUTTON_PRESSED_TEXT_COLOR,
            UIResources.ReadIDColor.SECONDARY_BUTTON_DISABLED_TEXT_COLOR
        )
    )
    setText(R.string.readid_nfc_help_button_first_attempt)
    // The spoken description adds ". Button." to the label, so screen readers announce the text as
    // a button.
    contentDescription = "${resources.getText(R.string.readid_nfc_help_button_first_attempt)}. Button."
    setTextColor(
        ColorUtils.getColorStateList(
            context, uiResources, UIResources.ReadIDColor.SECONDARY_BUTTON_TEXT_COLOR,
            UIResources.ReadIDColor.SECONDARY_BUTTON_PRESSED_TEXT_COLOR,
            UIResources.ReadIDColor.SECONDARY_BUTTON_DISABLED_TEXT_COLOR
        )
    )
    // OR keeps the existing paint flags and adds underline.
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    setOnClickListener { onClick.invoke() }
    // Starts hidden; the caller decides when to show it.
    visibility = View.GONE
}
