package com.pelmelin.core.resultpage.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources.ReadIDColor.ROW_BACKGROUND_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.ROW_LABEL_TEXT_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.ROW_SEPARATOR_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.TEXT_COLOR
import com.pelmelin.core.databinding.ReadidViewResultLabelTextBinding
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageMrzLabelText

/**
 * Adapter for MRZ label and value rows: the value in a fixed-width font, with its optional image.
 */
internal class AdditionalItemAdapter : BaseResultPageAdapter(ResultPageMrzLabelText::class.java) {

    internal class MrzLabelTextViewHolder(private val binding: ReadidViewResultLabelTextBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ResultPageMrzLabelText) {
            val context = binding.root.context
            binding.root.setBackgroundResource(item.backgroundResource)
            // The tint is applied after the background is set, to the drawable that row now holds.
            binding.root.background?.setTint(item.uiResources.get(context, ROW_BACKGROUND_COLOR))
            // Only middle and bottom rows have a row above them, so only they show a separator.
            binding.separator.isVisible = item.backgroundResource == R.drawable.readid_row_background_middle ||
                item.backgroundResource == R.drawable.readid_row_background_bottom
            binding.separator.setBackgroundColor(item.uiResources.get(context, ROW_SEPARATOR_COLOR))
            binding.tvLabel.setText(item.labelResId)
            binding.tvLabel.setTextColor(item.uiResources.get(context, ROW_LABEL_TEXT_COLOR))
            binding.tvValue.text = item.value
            // Fixed width keeps the MRZ characters in columns.
            binding.tvValue.typeface = Typeface.MONOSPACE
            // Without a colour of its own the value uses TEXT_COLOR.
            binding.tvValue.setTextColor(item.uiResources.get(context, item.textColor ?: TEXT_COLOR))
            // Holders are recycled, so the views this row type doesn't use are hidden on every
            // bind.
            binding.tvValue2.isVisible = false
            binding.ivImage.isVisible = item.bitmap != null
            // Set only when present; when absent the view is hidden above.
            item.bitmap?.let { binding.ivImage.setImageBitmap(it) }
            binding.status.isVisible = false
        }
    }

    override fun createViewHolder(parent: ViewGroup): MrzLabelTextViewHolder =
        MrzLabelTextViewHolder(ReadidViewResultLabelTextBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: ResultPageItem) {
        (holder as MrzLabelTextViewHolder).bind(item as ResultPageMrzLabelText)
    }
}
