/*
 * Shows an NFC result page. Each value of NFCResultViewModel's result goes to the base page's
 * setResultData, and a start event is logged on every resume.
 */
package com.pelmelin.nfc.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.pelmelin.core.fragments.BaseResultPageFragment
import com.pelmelin.nfc.viewmodels.NFCResultViewModel

class DataResultPageFragment : BaseResultPageFragment() {
    private val viewModel: NFCResultViewModel by viewModels<NFCResultViewModel>()

    override val screenName
        get() = "nfc_data_result"

    override fun onResume() {
        trackFragmentStartedEvent()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so updates stop with the view; a null result throws here.
        this.viewModel.result.observe(viewLifecycleOwner) { setResultData(it!!) }
    }
}
