/*
 * Shows a result-page row with a label, a value, an optional second value and a status icon.
 * createViewHolder inflates the row layout. bindViewHolder, reached through the base class's
 * dispatchBind, casts holder and item to their concrete types for LabelTextViewHolder.bind. On
 * every call bind sets the visibility of the separator, the second value, the image and the status
 * icon.
 */
package com.pelmelin.core.resultpage.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources.ReadIDColor.ERROR_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.ROW_BACKGROUND_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.ROW_LABEL_TEXT_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.ROW_SEPARATOR_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.SUCCESS_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.TEXT_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.WARNING_COLOR
import com.pelmelin.core.databinding.ReadidViewResultLabelTextBinding
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageLabelText
import com.pelmelin.core.resultpage.model.Status

internal class LabelTextAdapter : BaseResultPageAdapter(ResultPageLabelText::class.java) {
    internal class LabelTextViewHolder(private val binding: ReadidViewResultLabelTextBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ResultPageLabelText) {
            with(binding.root)
            {
                setBackgroundResource(item.backgroundResource)
                background.setTint(
                    item.uiResources.get(context, ROW_BACKGROUND_COLOR)
                )
            }

            binding.separator.apply {
                // The separator shows only for the middle and bottom row backgrounds.
                isVisible =
                    item.backgroundResource == R.drawable.readid_row_background_middle
                            || item.backgroundResource == R.drawable.readid_row_background_bottom
                setBackgroundColor(item.uiResources.get(context, ROW_SEPARATOR_COLOR))
            }

            binding.tvLabel.apply {
                // With a labelArgument the label resource is formatted with it, for example
                // filling a %s placeholder; otherwise the resource text is shown as is.
                if (item.labelArgument != null) {
                    text = context.getString(item.labelResId, item.labelArgument)
                } else {
                    setText(item.labelResId)
                }
                setTextColor(item.uiResources.get(context, ROW_LABEL_TEXT_COLOR))
            }

            binding.tvValue.apply {
                // A non-zero valueResId wins over the plain value string, and the same rule
                // applies to value2ResId and value2 below.
                if (item.valueResId != 0) {
                    setText(item.valueResId)
                } else {
                    text = item.value
                }

                // Values in WARNING or ERROR rows are bold; every other status sets the default
                // typeface, which also undoes bold left on a reused view.
                typeface =
                    if (item.status == Status.WARNING || item.status == Status.ERROR) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                // The item's valueColor, when given, overrides TEXT_COLOR for this value only.
                setTextColor(
                    item.uiResources.get(
                        context,
                        item.valueColor
                            ?: TEXT_COLOR
                    )
                )
            }

            binding.tvValue2.apply {
                if (item.value2ResId != 0) {
                    setText(item.value2ResId)
                } else {
                    text = item.value2
                }
                setTextColor(item.uiResources.get(context, TEXT_COLOR))
                // The second value is hidden when it resolves to empty text, such as a null value2
                // with value2ResId 0.
                isVisible = text.isNotEmpty()
            }

            // This row type never shows the image view.
            binding.ivImage.isVisible = false

            binding.status.apply {
                // WARNING and ERROR share the error drawable and differ only in tint,
                // WARNING_COLOR versus ERROR_COLOR, while NONE hides the icon.
                when (item.status) {
                    Status.NONE -> {
                        isVisible = false
                    }
                    Status.SUCCESS -> {
                        isVisible = true
                        setImageResource(R.drawable.readid_result_success)
                        // The tint follows setImageResource because drawable is the one just set.
                        drawable.setTint(item.uiResources.get(context, SUCCESS_COLOR))
                    }
                    Status.WARNING -> {
                        isVisible = true
                        setImageResource(R.drawable.readid_result_error)
                        drawable.setTint(item.uiResources.get(context, WARNING_COLOR))
                    }
                    Status.ERROR -> {
                        isVisible = true
                        setImageResource(R.drawable.readid_result_error)
                        drawable.setTint(item.uiResources.get(context, ERROR_COLOR))
                    }
                }
            }
        }
    }

    override fun createViewHolder(parent: ViewGroup): LabelTextViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ReadidViewResultLabelTextBinding.inflate(inflater, parent, false)
        return LabelTextViewHolder(binding)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: ResultPageItem) {
        bindLabelText(holder as LabelTextViewHolder, item as ResultPageLabelText)
    }

    fun bindLabelText(holder: LabelTextViewHolder, item: ResultPageLabelText) {
        holder.bind(item)
    }
}
