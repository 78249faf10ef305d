/*
 * Shows the NFC security result page, passing each item list from SecurityResultViewModel to the
 * base page's setResultData and logging a start event whenever it resumes.
 */
package com.pelmelin.nfc.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.pelmelin.core.fragments.BaseResultPageFragment
import com.pelmelin.nfc.viewmodels.SecurityResultViewModel

class SecurityResultPageFragment : BaseResultPageFragment() {
    override val screenName: String
        get() {
            return "nfc_security_result"
        }

    private val viewModel: SecurityResultViewModel by viewModels<SecurityResultViewModel>()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null item list throws here; observation ends when the view's lifecycle is destroyed.
        viewModel.resultItems.observe(viewLifecycleOwner) { setResultData(it!!) }
    }

    override fun onResume() {
        trackFragmentStartedEvent()
        super.onResume()
    }
}
