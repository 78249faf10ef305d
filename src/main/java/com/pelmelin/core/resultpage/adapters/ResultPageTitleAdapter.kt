/*
 * Renders a ResultPageTitle row in a RecyclerView. createViewHolder inflates the title layout into
 * a TitleViewHolder. The generic bindViewHolder casts the holder and item and passes them to the
 * typed overload, which calls bind. Binding shows the item's string resource parsed as legacy HTML
 * and colours it with the title colour from the item's UIResources.
 */
package com.pelmelin.core.resultpage.adapters

import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.databinding.ReadidViewResultTitleBinding
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageTitle

class ResultPageTitleAdapter :
    BaseResultPageAdapter(ResultPageTitle::class.java) {
    class TitleViewHolder(private val binding: ReadidViewResultTitleBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(title: ResultPageTitle) {
            with(binding.tvTitle) {
                text = Html.fromHtml(context.getString(title.valueResId), Html.FROM_HTML_MODE_LEGACY)
                setTextColor(
                    title.uiResources.get(
                        context,
                        UIResources.ReadIDColor.TITLE_COLOR,
                        ),
                )
            }
        }
    }

    override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, item: ResultPageItem) {
        // Expects the holder built by createViewHolder and a ResultPageTitle item; any other type
        // throws ClassCastException.
        val titleViewHolder = viewHolder as TitleViewHolder
        val resultPageTitle = item as ResultPageTitle
        bindViewHolder(titleViewHolder, resultPageTitle)
    }

    fun bindViewHolder(holder: TitleViewHolder, item: ResultPageTitle) {
        holder.bind(item)
    }

    override fun createViewHolder(parent: ViewGroup): TitleViewHolder = TitleViewHolder(
        ReadidViewResultTitleBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
    )
}
