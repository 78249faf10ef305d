/*
 * Shows a section title on the result page. createViewHolder inflates the header layout into a
 * SectionHeaderViewHolder. bindViewHolder, reached through the base class's dispatchBind, casts
 * holder and item to their concrete types. bind then sets the title from titleResId and colors it
 * with SECTION_HEADER_TEXT_COLOR from the item's uiResources.
 */
package com.pelmelin.core.resultpage.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelmelin.core.configuration.UIResources.ReadIDColor.SECTION_HEADER_TEXT_COLOR
import com.pelmelin.core.databinding.ReadidViewResultSectionHeaderBinding
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader

internal class SectionHeaderAdapter : BaseResultPageAdapter(ResultPageSectionHeader::class.java) {
    internal class SectionHeaderViewHolder(private val binding: ReadidViewResultSectionHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ResultPageSectionHeader) {
            with(binding.tvTitle)
            {
                setTextColor(item.uiResources.get(context, SECTION_HEADER_TEXT_COLOR))
                setText(item.titleResId)
            }
        }
    }

    override fun createViewHolder(parent: ViewGroup): SectionHeaderViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ReadidViewResultSectionHeaderBinding.inflate(inflater, parent, false)
        return SectionHeaderViewHolder(binding)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: ResultPageItem) {
        // Throws ClassCastException if the holder was not created here or the item is not a
        // ResultPageSectionHeader.
        bindSectionHeader(holder as SectionHeaderViewHolder, item as ResultPageSectionHeader)
    }

    fun bindSectionHeader(holder: SectionHeaderViewHolder, item: ResultPageSectionHeader) {
        holder.bind(item)
    }
}
