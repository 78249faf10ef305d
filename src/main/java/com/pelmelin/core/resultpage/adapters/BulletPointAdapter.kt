/*
 * Builds and fills result-page rows for bullet-point items. createViewHolder inflates the
 * bullet-point layout into a BulletPointViewHolder, and bindViewHolder, reached through the base
 * class's dispatchBind, casts holder and item back to their concrete types so bind can set the
 * text, colors and optional top padding.
 */
package com.pelmelin.core.resultpage.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources.ReadIDColor.TEXT_COLOR
import com.pelmelin.core.databinding.ReadidViewResultBulletPointBinding
import com.pelmelin.core.resultpage.model.ResultPageBulletPoint
import com.pelmelin.core.resultpage.model.ResultPageItem

internal class BulletPointAdapter : BaseResultPageAdapter(ResultPageBulletPoint::class.java) {
    internal class BulletPointViewHolder(private val binding: ReadidViewResultBulletPointBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ResultPageBulletPoint) {
            val textView = binding.tvText
            val context = textView.context
            val titleMarginDimen = context.resources.getDimensionPixelSize(R.dimen.readid_margin)
            textView.text = textView.context.getString(item.valueResId)
            // The text and the bullet glyph both take TEXT_COLOR from the item's uiResources, so
            // the bullet matches its line.
            textView.setTextColor(item.uiResources.get(context, TEXT_COLOR))
            // With paddingTop set, the text gets readid_margin pixels of top padding and zero on
            // the other three sides.
            if (item.paddingTop) {
                textView.setPadding(0, titleMarginDimen, 0, 0)
            }

            binding.bulletPoint.apply {
                setTextColor(item.uiResources.get(this.context, TEXT_COLOR))
            }
        }
    }

    override fun createViewHolder(parent: ViewGroup): BulletPointViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ReadidViewResultBulletPointBinding.inflate(inflater, parent, false)
        return BulletPointViewHolder(binding)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: ResultPageItem) {
        // Throws ClassCastException unless the holder came from this adapter and the item is a
        // ResultPageBulletPoint.
        bindBulletPoint(holder as BulletPointViewHolder, item as ResultPageBulletPoint)
    }

    fun bindBulletPoint(holder: BulletPointViewHolder, item: ResultPageBulletPoint) {
        holder.bind(item)
    }
}
