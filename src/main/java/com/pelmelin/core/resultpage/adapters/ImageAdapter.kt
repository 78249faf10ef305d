/*
 * Shows an image row on the result page and forwards taps on the image to the
 * ResultPageImageViewer passed into the adapter, which hands it to each ImageViewHolder it
 * creates. bindViewHolder, reached through the base class's dispatchBind, casts holder and item to
 * their concrete types. bind then styles the row background and separator and loads the item's
 * bitmap. It sizes the image from dimension resources and installs the accessibility delegate, the
 * transition name and the click listener.
 */
package com.pelmelin.core.resultpage.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources.ReadIDColor.ROW_BACKGROUND_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.ROW_SEPARATOR_COLOR
import com.pelmelin.core.databinding.ReadidViewResultImageBinding
import com.pelmelin.core.resultpage.ResultPageImageViewer
import com.pelmelin.core.resultpage.model.ResultPageImage
import com.pelmelin.core.resultpage.model.ResultPageItem

internal class ImageAdapter(private val clickListener: ResultPageImageViewer) :
    BaseResultPageAdapter(ResultPageImage::class.java) {

    internal class ImageViewHolder(
        private val binding: ReadidViewResultImageBinding,
        private val clickListener: ResultPageImageViewer
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ResultPageImage) {
            with(binding.root)
            {
                setBackgroundResource(item.backgroundResource)
                background.setTint(item.uiResources.get(context, ROW_BACKGROUND_COLOR))
            }

            // The separator shows only for the middle and bottom row backgrounds; any other
            // background hides it.
            binding.separator.apply {
                isVisible =
                    item.backgroundResource == R.drawable.readid_row_background_middle || item.backgroundResource == R.drawable.readid_row_background_bottom
                setBackgroundColor(item.uiResources.get(context, ROW_SEPARATOR_COLOR))
            }

            binding.ivEnlargeIcon.isVisible = item.showEnlargeIcon
            binding.ivImage.setImageBitmap(item.bitmap)
            // Width and height each go through resolveDimensionSize, so a resource id of 0 leaves
            // that side as WRAP_CONTENT while any other id becomes its pixel size.
            binding.ivImage.layoutParams.width =
                resolveDimensionSize(binding.ivImage.context, item.widthResId)
            binding.ivImage.layoutParams.height =
                resolveDimensionSize(binding.ivImage.context, item.heightResId)

            // A contentDescriptionResId of 0 means none is given, and the current description is
            // left unchanged.
            if (item.contentDescriptionResId != 0) {
                binding.ivImage.contentDescription =
                    binding.ivImage.context.getString(item.contentDescriptionResId)
            }
            binding.ivImage.accessibilityDelegate = ImageAccessibilityDelegate(binding.ivImage)
            // The transition name is set on the same view that the click listener passes to
            // showImage together with the item.
            binding.ivImage.transitionName = item.transitionName
            binding.ivImage.setOnClickListener { onImageClick(binding.ivImage, item) }
        }

        private fun onImageClick(view: ImageView, image: ResultPageImage) {
            clickListener.showImage(view, image)
        }

        /**
         * Reports the image to accessibility services as not clickable, but adds a click action
         * labelled with the readid_maximise_image string, so the action is announced with that
         * label.
         */
        class ImageAccessibilityDelegate(private val imageView: ImageView) :
            View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfo
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.isClickable = false
                // The action is added only when the image view has a context to load the label
                // string from.
                if (imageView.context != null) {
                    info.addAction(
                        AccessibilityNodeInfo.AccessibilityAction(
                            AccessibilityNodeInfo.ACTION_CLICK,
                            imageView.context.getString(R.string.readid_maximise_image)
                        )
                    )
                }
            }
        }

        /**
         * For example, dimensionRes 0 gives WRAP_CONTENT, while a real dimen id gives
         * getDimensionPixelSize, which rounds the value to whole pixels.
         */
        private fun resolveDimensionSize(context: Context, dimensionRes: Int): Int =
            when (dimensionRes) {
                0 -> WRAP_CONTENT
                else -> context.resources.getDimensionPixelSize(dimensionRes)
            }
    }

    override fun createViewHolder(parent: ViewGroup): ImageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ReadidViewResultImageBinding.inflate(inflater, parent, false)
        return ImageViewHolder(binding, clickListener)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: ResultPageItem) {
        bindImage(holder as ImageViewHolder, item as ResultPageImage)
    }

    fun bindImage(holder: ImageViewHolder, item: ResultPageImage) {
        holder.bind(item)
    }
}
