/*
 * Opens an image in ImageFragment after recording a succeeded event, which is credited to the
 * parent fragment when that parent is a BaseFragment and to the current fragment otherwise.
 */
package com.pelmelin.core.resultpage

import android.widget.ImageView
import com.pelmelin.core.fragments.BaseFragment
import com.pelmelin.core.fragments.ImageFragment
import com.pelmelin.core.resultpage.model.ResultPageImage

class ResultPageImageViewer(private val currentFragment: BaseFragment) {
    fun showImage(imageView: ImageView, image: ResultPageImage) {
        val parentFragment = currentFragment.parentFragment

        if (parentFragment is BaseFragment) {
            parentFragment.trackFragmentSucceededEvent()
        } else {
            currentFragment.trackFragmentSucceededEvent()
        }

        ImageFragment.show(currentFragment.activity, image.bitmap, image.contentDescriptionResId, imageView, image.screenName)
    }
}
