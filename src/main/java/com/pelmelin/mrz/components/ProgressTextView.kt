/*
 * Wraps a progress bar and a status text in one constraint layout and forwards every getter and
 * setter to those two children. Progress, text, color, the leading icon and the tint filters are
 * all held by the child views, not by this class.
 */
package com.pelmelin.mrz.components

import android.content.Context
import android.graphics.ColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelmelin.mrz.databinding.ViewProgressTextBinding

class ProgressTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The binding inflates the layout with this view as parent during construction, so both
     * children exist before any accessor below can run.
     */
    private val binding: ViewProgressTextBinding = ViewProgressTextBinding.inflate(LayoutInflater.from(context), this)

    fun getProgressPercentage():Int {
        return binding.progressBar.progress
    }

    fun setProgressPercentage(percentage:Int) {
        binding.progressBar.progress = percentage
    }

    fun getText(): CharSequence {
        return binding.statusText.text
    }

    fun setText(@StringRes resId:Int) {
        binding.statusText.setText(resId)
    }

    fun setTextColor(color:Int){
        binding.statusText.setTextColor(color)
    }

    fun setText(text: CharSequence?) {
        binding.statusText.text = text
    }

    fun setIconWithColorFilter(@DrawableRes drawableRes:Int, colorFilter:ColorFilter?){
        // Index 0 of compoundDrawables is the left slot set on the line above, so the filter
        // reaches only that icon; reversing these two calls would tint the icon being replaced.
        binding.statusText.setCompoundDrawablesWithIntrinsicBounds(drawableRes,0,0,0)
        binding.statusText.compoundDrawables[0].setColorFilter(colorFilter)
    }

    fun clearIcon(){
        binding.statusText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
    }

    fun setColorFilters(backgroundFilter: ColorFilter?, progressFilter: ColorFilter?) {
        // Track and fill take separate filters, and passing null for either one clears it.
        binding.progressBar.background.colorFilter = backgroundFilter
        binding.progressBar.progressDrawable.colorFilter = progressFilter
    }

}
