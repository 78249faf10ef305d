package com.pelmelin.core.utils

import android.content.res.ColorStateList
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.UIResources.ReadIDBoolean
import com.pelmelin.core.configuration.UIResources.ReadIDColor

/**
 * Applies the flow's UI colours to the reader's buttons and progress bars.
 */
internal object ReadIDViewDecorator {

    fun stylePrimaryButton(button: TextView, uiResources: UIResources) {
        // Each array lists the normal, pressed and disabled colour, in that order.
        styleButton(
            button, uiResources,
            arrayOf(ReadIDColor.PRIMARY_BUTTON_COLOR, ReadIDColor.PRIMARY_BUTTON_PRESSED_COLOR, ReadIDColor.PRIMARY_BUTTON_DISABLED_COLOR),
            arrayOf(ReadIDColor.PRIMARY_BUTTON_BORDER_COLOR, ReadIDColor.PRIMARY_BUTTON_PRESSED_BORDER_COLOR, ReadIDColor.PRIMARY_BUTTON_DISABLED_BORDER_COLOR),
            arrayOf(ReadIDColor.PRIMARY_BUTTON_TEXT_COLOR, ReadIDColor.PRIMARY_BUTTON_PRESSED_TEXT_COLOR, ReadIDColor.PRIMARY_BUTTON_DISABLED_TEXT_COLOR),
        )
    }

    fun styleSecondaryButton(button: TextView, uiResources: UIResources) {
        styleButton(
            button, uiResources,
            arrayOf(ReadIDColor.SECONDARY_BUTTON_COLOR, ReadIDColor.SECONDARY_BUTTON_PRESSED_COLOR, ReadIDColor.SECONDARY_BUTTON_DISABLED_COLOR),
            arrayOf(ReadIDColor.SECONDARY_BUTTON_BORDER_COLOR, ReadIDColor.SECONDARY_BUTTON_PRESSED_BORDER_COLOR, ReadIDColor.SECONDARY_BUTTON_DISABLED_BORDER_COLOR),
            arrayOf(ReadIDColor.SECONDARY_BUTTON_TEXT_COLOR, ReadIDColor.SECONDARY_BUTTON_PRESSED_TEXT_COLOR, ReadIDColor.SECONDARY_BUTTON_DISABLED_TEXT_COLOR),
        )
    }

    /**
     * Each array must hold at least three colours in that order; fewer throws when indexed.
     */
    private fun styleButton(
        button: TextView,
        uiResources: UIResources,
        background: Array<ReadIDColor>,
        border: Array<ReadIDColor>,
        text: Array<ReadIDColor>,
    ) {
        val context = button.context
        // Fill and border each follow the button's state through their own colour state list.
        button.background = ColorUtils.getButtonBackground(
            context,
            ColorUtils.getColorStateList(context, uiResources, background[0], background[1], background[2]),
            ColorUtils.getColorStateList(context, uiResources, border[0], border[1], border[2]),
        )
        button.setTextColor(ColorUtils.getColorStateList(context, uiResources, text[0], text[1], text[2]))
        // Caps come from the flow's settings, not from the layout.
        button.isAllCaps = uiResources.get(context, ReadIDBoolean.BUTTON_ALL_CAPS)
    }

    fun styleProgressBar(progressBar: ProgressBar, uiResources: UIResources) {
        // Only the indeterminate tint is set; a determinate bar keeps its own colours.
        progressBar.indeterminateTintList =
            ColorStateList.valueOf(uiResources.get(progressBar.context, ReadIDColor.LOADING_COLOR))
    }

    /**
     * Sets up the start-reading button ([button] holds its label and spinner): secondary colours
     * while a read is active, primary otherwise.
     */
    fun initStartReadingButton(button: View, uiResources: UIResources, isProcessActive: Boolean, onClick: () -> Unit) {
        // A missing label or spinner is skipped, so the button may have either.
        button.findViewById<TextView?>(R.id.tvStartReading)?.let { label ->
            if (isProcessActive) styleSecondaryButton(label, uiResources) else stylePrimaryButton(label, uiResources)
        }
        button.findViewById<ProgressBar?>(R.id.pbStartReading)?.let {
            styleProgressBar(it, uiResources)
            // The spinner always starts hidden here, whatever isProcessActive is.
            it.visibility = View.GONE
        }
        // The click goes on the whole container, not only on the label.
        button.setOnClickListener { onClick() }
    }
}
