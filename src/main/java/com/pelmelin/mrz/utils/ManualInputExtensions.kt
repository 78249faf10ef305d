/*
 * Helpers for the manual input form: hiding the keyboard, showing a field's error or "required"
 * hint with matching colours, building localised error messages, tinting field borders, reporting
 * errors to accessibility services and forcing uppercase input. The error text from getErrorText
 * is meant to feed both setFieldErrorText and setAccessibilityError, and applyErrorBorderTint
 * marks the same field state on its border.
 */
package com.pelmelin.mrz.utils

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.pelmelin.core.R
import com.pelmelin.core.configuration.DateFormat
import com.pelmelin.core.configuration.UIResources
import java.util.Locale

internal fun View.hideKeyboard() {
    val inputMethodManager = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
}

internal fun TextView.setFieldErrorText(uiResources: UIResources, errorText: String?) {
    // A null error puts back the default "required" hint in the normal microcopy colour.
    if (errorText != null) {
        text = errorText
        setTextColor(uiResources.get(context, UIResources.ReadIDColor.ERROR_COLOR))
    } else {
        setText(R.string.readid_manual_input_required)
        setTextColor(uiResources.get(context, UIResources.ReadIDColor.MICROCOPY_TEXT_COLOR))
    }
}

internal fun Context.getErrorText(stringId: Int, errorOverride: Int?, dateFormat: DateFormat, fallback: Int = 0): String? {
    // Lowercases the field label only if uppercasing would change it, so "Date of birth" becomes
    // "date of birth" while an all-caps label such as "MRZ" is kept.
    val stringValue = getString(stringId).run {
        val upcased = uppercase(Locale.getDefault())
        if (upcased != this) lowercase(Locale.getDefault())
        else this
    }
    // Only the three known override ids build a message from the label; the date error also gets
    // the date format. Any other override uses the fallback if it is nonzero, or else null.
    val errorStringResId: String? = when {
        errorOverride == R.string.readid_manual_input_required_error -> getString(errorOverride, stringValue)
        errorOverride == R.string.readid_manual_input_invalid_format_error -> getString(errorOverride, stringValue)
        errorOverride == R.string.readid_manual_input_invalid_date_error -> getString(errorOverride, stringValue, dateFormat)
        fallback != 0 -> getString(fallback)
        else -> null
    }

    // Titlecases the first character of the final message.
    return errorStringResId?.run {
        replaceFirstChar { firstChar -> firstChar.titlecase(Locale.getDefault()) }
    }
}

internal fun EditText.setTextAndHintColors(color: Int, hintTextColor: Int) {
    setTextColor(color)
    setHintTextColor(hintTextColor)
}

internal fun EditText.applyErrorBorderTint(uiResources: UIResources, error: Boolean) {
    val colorMode = if (!error) {
        uiResources.get(context, UIResources.ReadIDColor.INPUT_FIELD_BORDER_COLOR)
    } else {
        uiResources.get(context, UIResources.ReadIDColor.ERROR_COLOR)
    }
    // SRC_IN recolours the background drawable with the chosen colour and keeps its shape and
    // transparency.
    background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorMode, BlendModeCompat.SRC_IN)
}

internal fun AccessibilityNodeInfo.setAccessibilityError(errorText: String?) {
    // The invalid flag follows whether there is an error text, so clearing the error also clears
    // the flag.
    isContentInvalid = errorText != null
    error = errorText
}

internal fun EditText.addAllCapsFilter() {
    // Appends AllCaps after the existing filters and keeps them; each call adds one more filter.
    val oldFilters = filters
    val newFilters = oldFilters.copyOf(oldFilters.size + 1)
    newFilters[oldFilters.size] = InputFilter.AllCaps()
    filters = newFilters
}
