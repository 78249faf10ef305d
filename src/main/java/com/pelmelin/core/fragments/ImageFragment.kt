package com.pelmelin.core.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.core.os.BundleCompat
import androidx.fragment.app.FragmentActivity
import com.pelmelin.core.activities.BaseActivity
import com.pelmelin.core.databinding.ReadidFragmentImageBinding

/**
 * Shows one result image full screen, zoomable.
 */
@Keep
class ImageFragment : ScreenFragment() {

    companion object {
        private const val KEY_IMAGE = "image"
        private const val KEY_CONTENT_DESCRIPTION = "content_description"
        private const val KEY_SCREEN_NAME = "screen_name"

        /** Opens [bitmap] full screen, moving from [imageView] when it has a transition name. */
        @JvmStatic
        fun show(activity: FragmentActivity?, bitmap: Bitmap, @StringRes contentDescriptionResId: Int, imageView: ImageView, screenName: String) {
            // Without a BaseActivity the image isn't opened.
            val baseActivity = activity as? BaseActivity ?: return
            val args = Bundle().apply {
                // The bitmap travels in the arguments, which are kept in saved state, so a large
                // image makes that state large.
                putParcelable(KEY_IMAGE, bitmap)
                putInt(KEY_CONTENT_DESCRIPTION, contentDescriptionResId)
                putString(KEY_SCREEN_NAME, screenName)
            }
            // imageView is handed to the activity as the view to move from.
            baseActivity.nextTo(ImageFragment::class.java, args, imageView)
        }
    }

    override val screenName: String
        get() = arguments?.getString(KEY_SCREEN_NAME) ?: ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ReadidFragmentImageBinding.inflate(inflater, container, false)
        val args = requireArguments()
        // BundleCompat gives the typed getParcelable on every API level.
        binding.tivImage.setImageBitmap(BundleCompat.getParcelable(args, KEY_IMAGE, Bitmap::class.java))
        val description = args.getInt(KEY_CONTENT_DESCRIPTION)
        // 0 means no description was given; getString(0) would throw.
        if (description != 0) {
            binding.tivImage.contentDescription = getString(description)
        }
        // The same name on every instance.
        binding.tivImage.transitionName = "transition_name_image"
        return binding.root
    }

    override fun backButtonPressed() {
        // Back returns only from this image to the screen below.
        parentFragmentManager.popBackStack()
    }
}
