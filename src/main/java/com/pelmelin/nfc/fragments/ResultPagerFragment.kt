/*
 * Hosts the NFC result pages in a pager whose title, pages and navigation all come from
 * ResultPagerViewModel, while this class only wires the views and forwards button presses. Each
 * tracking hook logs a matching NFCResultStarted or NFCResultFinished event before the base
 * class's own tracking runs.
 */
package com.pelmelin.nfc.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.pelmelin.core.R
import com.pelmelin.core.events.NFCResultFinished
import com.pelmelin.core.events.NFCResultStarted
import com.pelmelin.core.fragments.BasePagerFragment
import com.pelmelin.core.results.Screen
import com.pelmelin.nfc.viewmodels.ResultPagerViewModel

internal class ResultPagerFragment : BasePagerFragment() {
    private val viewModel by viewModels<ResultPagerViewModel>()

    override val screenName: String
        get() {
            // Page index 1 reports the security screen name; index 0 and any other index report
            // the data screen name.
            return if (currentItem == 1) {
                "nfc_security_result"
            } else {
                "nfc_data_result"
            }
        }
    override val screen: Screen
        get() = Screen.NFC_RESULT


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view, R.string.readid_nfc_result_primary_button, 0)
        setTitle(viewModel.titleResId)
        setPages(viewModel.pages)
        observeNavigation(viewModel)
    }

    /**
     * Both buttons only forward to the view model, which drives navigation through the observer
     * registered by observeNavigation.
     */
    override fun primaryButtonPressed() = viewModel.onNextClicked()

    override fun backButtonPressed() = viewModel.onBackClicked()

    override fun trackFragmentPausedEvent() {
        trackEvent(NFCResultFinished("paused"))
        super.trackFragmentPausedEvent()
    }

    override fun trackFragmentButtonSucceededEvent() {
        // Button success and plain success log the same "succeeded" reason.
        trackEvent(NFCResultFinished("succeeded"))
        super.trackFragmentButtonSucceededEvent()
    }

    override fun trackFragmentCancelledEvent() {
        trackEvent(NFCResultFinished("cancelled"))
        super.trackFragmentCancelledEvent()
    }

    override fun trackFragmentSucceededEvent() {
        trackEvent(NFCResultFinished("succeeded"))
        super.trackFragmentSucceededEvent()
    }

    override fun trackFragmentStartedEvent() {
        trackEvent(NFCResultStarted())
        super.trackFragmentStartedEvent()
    }

    override fun onResume() {
        // The start event is logged on every resume, not just the first, and before the base
        // onResume runs.
        trackFragmentStartedEvent()
        super.onResume()
    }
}
