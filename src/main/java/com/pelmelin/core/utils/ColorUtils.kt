package com.pelmelin.core.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.Keep
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.UIResources.ReadIDColor

@Keep
object ColorUtils {
    /**
     * Returns a [Drawable] according to the defined background color, border color and corner radius.
     *
     * @param context context
     * @param uiResources UIResources object
     * @param color background color to be set as a part of the button background
     * @param borderColor border color to be set as a part of the button background
     * @return [Drawable] representing the button background
     */
    fun getButtonBackground(
        context: Context,
        uiResources: UIResources,
        color: ReadIDColor,
        borderColor: ReadIDColor
    ): Drawable {
        // Normal, pressed and disabled states all use the same color, so the background does not
        // change with button state.
        val backgroundStateList =
            getColorStateList(context, uiResources, color, color, color)
        val backgroundBorderStateList =
            getColorStateList(context, uiResources, borderColor, borderColor, borderColor)

        return getButtonBackground(context, backgroundStateList, backgroundBorderStateList)
    }

    /**
     * Returns the [ColorStateList] according to the defined color and pressed/disabled color.
     *
     * @param context context
     * @param uiResources UIResources object
     * @param color [ReadIDColor]
     * @param pressedColor [ReadIDColor] for when pressed
     * @param disabledColor [ReadIDColor] for when disabled
     * @return [ColorStateList] according to the defined colors
     */
    fun getColorStateList(
        context: Context,
        uiResources: UIResources,
        color: ReadIDColor,
        pressedColor: ReadIDColor,
        disabledColor: ReadIDColor?
    ): ColorStateList {
        // With no disabled color given, 0 is used for the disabled state, which as an ARGB value
        // is fully transparent.
        val disableColor = disabledColor?.let { uiResources.get(context, it) } ?: 0

        return getColorStateList(
            uiResources.get(context, color),
            uiResources.get(context, pressedColor),
            disableColor
        )
    }

    fun getButtonBackground(
        context: Context,
        colorState: ColorStateList,
        borderColorState: ColorStateList
    ): Drawable {
        // The same radius is applied to all four corners; cornerRadii takes an x and y radius per
        // corner, hence eight values.
        val borderRadius = context.resources.getDimension(R.dimen.readid_button_corner_radius)

        val roundedRectDrawable = GradientDrawable()
        roundedRectDrawable.shape = GradientDrawable.RECTANGLE
        val bc = FloatArray(8)
        for (c in 0..7) {
            bc[c] = borderRadius
        }
        roundedRectDrawable.cornerRadii = bc
        roundedRectDrawable.color = colorState
        // Stroke width comes from a pixel-size dimension, rounded to whole pixels, while the
        // corner radius keeps its fractional value.
        roundedRectDrawable.setStroke(
            context.resources.getDimensionPixelSize(R.dimen.readid_button_stroke_width),
            borderColorState
        )

        return roundedRectDrawable
    }

    private fun getColorStateList(color: Int, pressedColor: Int, disabledColor: Int): ColorStateList {
        // ColorStateList picks the first matching state set, so pressed wins over disabled, and
        // the empty set must stay last as the catch-all.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf()
        )
        val colors = intArrayOf(pressedColor, disabledColor, color)

        return ColorStateList(states, colors)
    }

    /**
     * Returns the [ColorStateList] according to the defined regular and selected color.
     *
     * @param context context
     * @param uiResources UIResources object
     * @param color [ReadIDColor]
     * @param selectedColor [ReadIDColor] for when selected
     * @return [ColorStateList] according to the defined colors
     */
    fun getColorStateList(
        context: Context,
        uiResources: UIResources,
        color: ReadIDColor,
        selectedColor: ReadIDColor
    ): ColorStateList {
        return getColorStateList(uiResources.get(context, color), uiResources.get(context, selectedColor))
    }

    private fun getColorStateList(color: Int, selectedColor: Int): ColorStateList {
        // Selected is checked first; the empty state set must stay last because it matches every
        // state.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf()
        )

        val colors = intArrayOf(selectedColor, color)

        return ColorStateList(states, colors)
    }
}
