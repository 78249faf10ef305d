package com.pelmelin.core.resultpage.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources.ReadIDColor.ROW_BACKGROUND_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.TEXT_COLOR
import com.pelmelin.core.databinding.ReadidViewResultTextBinding
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageMrzText

/**
 * Adapter for rows holding MRZ text lines, shown in a fixed-width font.
 */
internal class SupplementaryItemAdapter : BaseResultPageAdapter(ResultPageMrzText::class.java) {

    internal class MrzTextViewHolder(private val binding: ReadidViewResultTextBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ResultPageMrzText) {
            binding.tvText.apply {
                // 0 means no row background, and the padding is left as it was.
                if (item.backgroundResource != 0) {
                    setBackgroundResource(item.backgroundResource)
                    // Not null here, as a background was just set from a resource.
                    background.setTint(item.uiResources.get(context, ROW_BACKGROUND_COLOR))
                    // The same margin on all four sides.
                    val padding = context.resources.getDimensionPixelSize(R.dimen.readid_margin)
                    setPadding(padding, padding, padding, padding)
                }
                text = item.value
                // Fixed width keeps the MRZ characters in columns.
                typeface = Typeface.MONOSPACE
                setTextColor(item.uiResources.get(context, item.textColor ?: TEXT_COLOR))
            }
        }
    }

    override fun createViewHolder(parent: ViewGroup): MrzTextViewHolder =
        MrzTextViewHolder(ReadidViewResultTextBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * The adapter is registered for ResultPageMrzText, so the items reaching it are of that type.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: ResultPageItem) {
        (holder as MrzTextViewHolder).bind(item as ResultPageMrzText)
    }
}
