/*
 * Shows a block of HTML-formatted text on the result page, either as a padded, tinted row or as
 * bare text. createViewHolder inflates the layout. bindViewHolder, via the base class's
 * dispatchBind, casts holder and item before TextViewHolder.bind styles the view and parses the
 * string.
 */
package com.pelmelin.core.resultpage.adapters

import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources.ReadIDColor.ROW_BACKGROUND_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.TEXT_COLOR
import com.pelmelin.core.databinding.ReadidViewResultTextBinding
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageText

internal class TextAdapter : BaseResultPageAdapter(ResultPageText::class.java) {
    internal class TextViewHolder(
        private val binding: ReadidViewResultTextBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ResultPageText) {
            binding.tvText.apply {
                // A backgroundResource of 0 means no row, so the else branch clears the background
                // and padding that a reused holder may still carry from an earlier row.
                if (item.backgroundResource != 0) {
                    setBackgroundResource(item.backgroundResource)
                    background.setTint(item.uiResources.get(context, ROW_BACKGROUND_COLOR))

                    val padding = context.resources.getDimensionPixelSize(R.dimen.readid_margin)
                    setPadding(padding, padding, padding, padding)
                } else {
                    background = null
                    setPadding(0, 0, 0, 0)
                }

                // The string resource is parsed as HTML in legacy mode, so tags such as <b> become
                // styling instead of literal text.
                text = Html.fromHtml(
                    context.getString(item.valueResId),
                    Html.FROM_HTML_MODE_LEGACY
                )
                setTextColor(item.uiResources.get(context, TEXT_COLOR))
            }
        }
    }

    override fun createViewHolder(parent: ViewGroup): TextViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ReadidViewResultTextBinding.inflate(inflater, parent, false)
        return TextViewHolder(binding)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: ResultPageItem) {
        bindText(holder as TextViewHolder, item as ResultPageText)
    }

    fun bindText(holder: TextViewHolder, item: ResultPageText) {
        holder.bind(item)
    }
}
