package com.pelmelin.mrz.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.pelmelin.core.fragments.BaseResultPageFragment
import com.pelmelin.mrz.viewmodels.VizPerformanceResultViewModel

/**
 * Result page with how each side was captured and how its quality checks came out.
 */
internal class VizPerformanceResultPageFragment : BaseResultPageFragment() {

    private val viewModel: VizPerformanceResultViewModel by viewModels()

    override val screenName: String
        get() = "viz_performance_result"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.items.observe(viewLifecycleOwner) { setResultData(it) }
    }
}
