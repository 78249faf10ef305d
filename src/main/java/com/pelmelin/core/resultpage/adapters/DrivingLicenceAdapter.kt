/*
 * Shows one driving-licence category as a result-page row: the category name with its icon, the
 * date of issue and the date of expiry, each next to a label. createViewHolder inflates the row
 * layout. bindViewHolder, called through the base class's dispatchBind, casts holder and item to
 * their concrete types and hands them to DrivingLicenceViewHolder.bind. bind sets each view's
 * content and color from the item and its uiResources.
 */
package com.pelmelin.core.resultpage.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources.ReadIDColor.ROW_BACKGROUND_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.ROW_LABEL_TEXT_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.ROW_SEPARATOR_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.TEXT_COLOR
import com.pelmelin.core.databinding.ReadidViewDrivingLicenceBinding
import com.pelmelin.core.resultpage.model.ResultPageDrivingLicenceCategory
import com.pelmelin.core.resultpage.model.ResultPageItem

internal class DrivingLicenceAdapter :
    BaseResultPageAdapter(ResultPageDrivingLicenceCategory::class.java) {

    internal class DrivingLicenceViewHolder(private val binding: ReadidViewDrivingLicenceBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ResultPageDrivingLicenceCategory) {
            val context = binding.root.context

            // Both colors are resolved once and reused: all labels share ROW_LABEL_TEXT_COLOR,
            // while the values and the category icon share TEXT_COLOR.
            val rowLabelTextColor = item.uiResources.get(context, ROW_LABEL_TEXT_COLOR);
            val textColor = item.uiResources.get(context, TEXT_COLOR);
            with(binding.root)
            {
                // The item picks the row shape drawable, and setTint then acts on the background
                // that setBackgroundResource just installed, so the resource must be set first.
                setBackgroundResource(item.backgroundResource)
                background.setTint(item.uiResources.get(context, ROW_BACKGROUND_COLOR))
            }

            binding.separator.apply {
                // The separator shows only for the middle and bottom row backgrounds; a top or any
                // other background hides it.
                isVisible =
                    item.backgroundResource == R.drawable.readid_row_background_middle || item.backgroundResource == R.drawable.readid_row_background_bottom
                setBackgroundColor(item.uiResources.get(context, ROW_SEPARATOR_COLOR))
            }

            binding.tvCategoryLabel.setTextColor(rowLabelTextColor)
            binding.tvCategory.apply {
                text = item.name
                setTextColor(textColor)
            }
            binding.ivCategoryImage.apply {
                setImageResource(item.imageResId)
                // The tint follows setImageResource because drawable refers to the image just set.
                drawable.setTint(textColor)
            }

            binding.tvDateOfIssueLabel.setTextColor(rowLabelTextColor)
            binding.tvDateOfIssue.apply {
                // The dates are shown as the item holds them; no formatting happens here.
                text = item.dateOfIssuance
                setTextColor(textColor)
            }

            binding.tvDateOfExpiryLabel.setTextColor(rowLabelTextColor)
            binding.tvDateOfExpiry.apply {
                text = item.dateOfExpiry
                setTextColor(textColor)
            }
        }
    }

    override fun createViewHolder(parent: ViewGroup): DrivingLicenceViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ReadidViewDrivingLicenceBinding.inflate(inflater, parent, false)
        return DrivingLicenceViewHolder(binding)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: ResultPageItem) {
        // Throws ClassCastException unless the holder came from this adapter and the item is a
        // ResultPageDrivingLicenceCategory.
        bindCategory(holder as DrivingLicenceViewHolder, item as ResultPageDrivingLicenceCategory)
    }

    fun bindCategory(holder: DrivingLicenceViewHolder, item: ResultPageDrivingLicenceCategory) {
        holder.bind(item)
    }
}
