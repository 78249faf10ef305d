/*
 * Runs a pager screen for typing in document details, backed by MrzInputViewModel, which supplies
 * the pages, the UI state and navigation. Switching tabs clears the input of the newly shown page,
 * and the primary button starts NFC reading with the visible page's id. Loading and button-enabled
 * state flow from the view model's LiveData into the shared pager controls. Each tracking hook
 * records a screen-specific event and then defers to the base class.
 */
package com.pelmelin.mrz.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.pelmelin.core.R
import com.pelmelin.core.events.VIZManualInputFinished
import com.pelmelin.core.events.VIZManualInputStarted
import com.pelmelin.core.fragments.BasePagerFragment
import com.pelmelin.core.results.Screen
import com.pelmelin.mrz.viewmodels.MrzInputViewModel

internal class VIZManualInputFragment : BasePagerFragment() {

    private val viewModel: MrzInputViewModel by viewModels()

    override val screenName: String get() {
        return "viz_manual_input"
    }

    override val screen: Screen get() {
        return Screen.VIZ_MANUAL_INPUT
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view, R.string.readid_viz_manual_input_primary_button, 0)
        setTitle(R.string.readid_title_input)
        setOffscreenPageLimit(1)
        setPages(viewModel.pages)

        // Observing with viewLifecycleOwner stops updates once the fragment's view is destroyed.
        viewModel.uiStateData.observe(viewLifecycleOwner) { uiState: MrzInputViewModel.UiState ->
            updateUi(uiState)
        }
        observeNavigation(viewModel)
    }

    override fun onTabSelected() {
        // The page's id, not the tab index, is passed, so the view model resets the input
        // belonging to the tab now selected.
        viewModel.resetInput(viewModel.pages[currentItem].id)
    }

    override fun backButtonPressed() {
        viewModel.navigateBack()
    }

    override fun primaryButtonPressed() {
        // The id of the page at currentItem selects which page's input the view model reads from.
        viewModel.startNfcReading(viewModel.pages[currentItem].id)
    }

    override fun trackFragmentStartedEvent() {
        // The screen-specific event is recorded before the base class runs its own tracking.
        trackEvent(VIZManualInputStarted())
        super.trackFragmentStartedEvent()
    }

    override fun trackFragmentCancelledEvent() {
        trackEvent(VIZManualInputFinished("cancelled"))
        super.trackFragmentCancelledEvent()
    }

    override fun trackFragmentButtonSucceededEvent() {
        trackEvent(VIZManualInputFinished("succeeded"))
        super.trackFragmentButtonSucceededEvent()
    }

    override fun trackFragmentPausedEvent() {
        trackEvent(VIZManualInputFinished("paused"))
        super.trackFragmentPausedEvent()
    }

    /**
     * The progress indicator follows isLoading and the primary button follows isButtonEnabled, so
     * the button's state changes only when a new UiState arrives.
     */
    private fun updateUi(uiState: MrzInputViewModel.UiState) {
        showProgress(uiState.isLoading)
        setPrimaryButtonEnabled(uiState.isButtonEnabled)
    }
}
