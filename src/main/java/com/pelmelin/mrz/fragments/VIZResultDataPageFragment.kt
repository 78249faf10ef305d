/*
 * Shows one result page: each list emitted by VIZResultViewModel.resultPages is passed to
 * setResultData.
 */
package com.pelmelin.mrz.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.pelmelin.core.fragments.BaseResultPageFragment
import com.pelmelin.mrz.viewmodels.VIZResultViewModel

internal class VIZResultDataPageFragment : BaseResultPageFragment() {

    private val viewModel: VIZResultViewModel by viewModels()

    override val screenName: String get() {
        return "viz_data_result"
    }

    override fun onResume() {
        // Runs on every resume, so returning to this page records the started event again.
        trackFragmentStartedEvent()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.resultPages.observe(viewLifecycleOwner) { resultList ->
            setResultData(resultList)
        }
    }
}
