/*
 * Shows a list of result page items from VIZConfirmationViewModel in a RecyclerView and a progress
 * state driven by its uiState. The primary button continues to the next screen. The secondary and
 * back buttons both discard and go back, but only the secondary one also emits a cancelled event.
 * The enter transition is held until the parent view is about to draw. The tracking hooks emit
 * VIZConfirmation events before calling the base class.
 */
package com.pelmelin.mrz.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.viewModels
import com.pelmelin.core.R
import com.pelmelin.core.events.VIZConfirmationFinished
import com.pelmelin.core.events.VIZConfirmationStarted
import com.pelmelin.core.fragments.ScreenFragment
import com.pelmelin.core.resultpage.ResultPageAdapter
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageTitle
import com.pelmelin.core.results.Screen
import com.pelmelin.mrz.databinding.VizConfirmationBinding
import com.pelmelin.mrz.viewmodels.VIZConfirmationViewModel

class VizConfirmationFragment : ScreenFragment() {

    private var binding: VizConfirmationBinding? = null
    private val viewModel: VIZConfirmationViewModel by viewModels()

    override val screenName: String get() = "viz_confirmation"

    override val screen: Screen get() = Screen.VIZ_CONFIRMATION

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = VizConfirmationBinding.inflate(inflater, container, false)
        initViews(
            binding!!.root,
            R.string.readid_viz_confirmation_primary_button,
            R.string.readid_viz_confirmation_secondary_button
        )
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the view sits inside a parent ViewGroup, the enter transition is postponed until that
        // parent's next pre-draw, so it starts once layout is done.
        val pager = view.parent as? ViewGroup?
        if (pager != null) {
            postponeEnterTransition()
            pager.doOnPreDraw { startPostponedEnterTransition() }
        }

        val adapter = ResultPageAdapter(this)
        binding!!.recyclerView.adapter = adapter

        // Both observers are bound to viewLifecycleOwner, so they stop before onDestroyView nulls
        // the binding.
        viewModel.pages.observe(viewLifecycleOwner) { pages -> updateAdapterData(adapter, pages) }
        viewModel.uiState.observe(viewLifecycleOwner) { state -> showProgressState(state) }

        observeNavigation(viewModel)
    }

    override fun onDestroyView() {
        // The adapter is detached before the binding is dropped because ResultPageAdapter was
        // built with this fragment.
        binding!!.recyclerView.adapter = null
        super.onDestroyView()
        binding = null
    }

    override fun primaryButtonPressed() {
        viewModel.continueToNextScreen()
    }

    override fun secondaryButtonPressed() {
        // The order is base handling first, then the cancelled event, then discarding in the view
        // model.
        super.secondaryButtonPressed()
        trackFragmentCancelledEvent()
        viewModel.discardAndGoBack()
    }

    override fun backButtonPressed() {
        // Unlike the secondary button, back discards without emitting a cancelled event here.
        viewModel.discardAndGoBack()
    }

    override fun trackFragmentButtonSucceededEvent() {
        trackEvent(VIZConfirmationFinished("succeeded"))
        super.trackFragmentButtonSucceededEvent()
    }

    override fun trackFragmentCancelledEvent() {
        trackEvent(VIZConfirmationFinished("cancelled"))
        super.trackFragmentCancelledEvent()
    }

    override fun trackFragmentPausedEvent() {
        trackEvent(VIZConfirmationFinished("paused"))
        super.trackFragmentPausedEvent()
    }

    override fun trackFragmentStartedEvent() {
        trackEvent(VIZConfirmationStarted())
        super.trackFragmentStartedEvent()
    }

    override fun trackFragmentSucceededEvent() {
        // This emits the same "succeeded" value as trackFragmentButtonSucceededEvent.
        trackEvent(VIZConfirmationFinished("succeeded"))
        super.trackFragmentSucceededEvent()
    }

    override fun trackScreenPresentedEvent() {
        viewModel.reportScreenPresented(screenName)
    }

    /**
     * The list is rebuilt in the original order, dropping only ResultPageTitle items whose string
     * resolves blank. For example, [blank title, field A, title "Name"] becomes [field A, title
     * "Name"].
     */
    private fun updateAdapterData(adapter: ResultPageAdapter, pages: List<ResultPageItem>) {
        // don't display result page title if it is blank
        val result = mutableListOf<ResultPageItem>()
        pages.forEach {
            if (
                !(it is ResultPageTitle && getString(it.valueResId).isBlank())
            ) {
                result.add(it)
            }
        }
        // A new list is assigned on each emission of pages.
        adapter.data = result
    }

    private fun showProgressState(state: VIZConfirmationViewModel.UiState) {
        // Only the loading flag of the UI state is used.
        showProgress(state.isLoading)
    }
}
