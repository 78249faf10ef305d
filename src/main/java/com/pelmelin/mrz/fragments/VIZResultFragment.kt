/*
 * Shows a pager of result pages, with the pages and navigation supplied by VIZNavigationViewModel.
 * The back button returns through the view model, and the primary button moves on to the next
 * step. The reported screen name is worked out from the id of the visible page, so analytics
 * follow the current tab. Every tracking hook records a VIZResult event with its outcome before
 * calling the base class.
 */
package com.pelmelin.mrz.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.pelmelin.core.R
import com.pelmelin.core.events.VIZResultFinished
import com.pelmelin.core.events.VIZResultStarted
import com.pelmelin.core.fragments.BasePagerFragment
import com.pelmelin.core.results.Screen
import com.pelmelin.mrz.viewmodels.VIZNavigationViewModel

internal class VIZResultFragment : BasePagerFragment() {
    private val viewModel: VIZNavigationViewModel by viewModels()

    override val screenName: String get() {
        // Example: if the visible page has id 2, the name is "viz_data_result"; any id other than
        // 1, 2 or 3 falls through to the return below.
        when (viewModel.pages[currentItem].id) {
            1 -> {
                return "viz_photos_result"
            }
            2 -> {
                return "viz_data_result"
            }
            3 -> {
                return "viz_performance_result"
            }
        }
        return ""
    }

    override val screen: Screen get() {
        return Screen.VIZ_RESULT
    }

    override fun onResume() {
        // The started event is tracked on every resume, before the base resume runs.
        trackFragmentStartedEvent()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view, R.string.readid_viz_result_primary_button, 0)
        setTitle(R.string.readid_viz_result_title)
        setPages(viewModel.pages)
        observeNavigation(viewModel)
    }

    override fun backButtonPressed() {
        viewModel.navigateBack()
    }

    override fun primaryButtonPressed() {
        viewModel.navigateToNext()
    }

    override fun trackFragmentStartedEvent() {
        trackEvent(VIZResultStarted())
        super.trackFragmentStartedEvent()
    }

    override fun trackFragmentSucceededEvent() {
        // This and the button-succeeded hook both report "succeeded", so the two cannot be told
        // apart by outcome.
        trackEvent(VIZResultFinished("succeeded"))
        super.trackFragmentSucceededEvent()
    }

    override fun trackFragmentCancelledEvent() {
        trackEvent(VIZResultFinished("cancelled"))
        super.trackFragmentCancelledEvent()
    }

    override fun trackFragmentButtonSucceededEvent() {
        trackEvent(VIZResultFinished("succeeded"))
        super.trackFragmentButtonSucceededEvent()
    }

    override fun trackFragmentPausedEvent() {
        // A pause is reported as its own "paused" outcome, separate from cancellation.
        trackEvent(VIZResultFinished("paused"))
        super.trackFragmentPausedEvent()
    }
}
