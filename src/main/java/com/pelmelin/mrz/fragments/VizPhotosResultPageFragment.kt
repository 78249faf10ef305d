package com.pelmelin.mrz.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.pelmelin.core.fragments.BaseResultPageFragment
import com.pelmelin.mrz.viewmodels.PhotosPageViewModel

/**
 * Result page with the captured images: the document pages, the face image and the QR code.
 */
internal class VizPhotosResultPageFragment : BaseResultPageFragment() {

    private val viewModel: PhotosPageViewModel by viewModels()

    override val screenName: String
        get() = "viz_photos_result"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view's lifecycle rather than the fragment's, so a recreated view gets
        // exactly one observer and no stale one.
        viewModel.items.observe(viewLifecycleOwner) { setResultData(it) }
    }
}
