package com.pelmelin.core.fragments

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.pelmelin.core.R
import com.pelmelin.core.databinding.ReadidFragmentLoadingBinding
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.launchAndRepeatWithViewLifecycle
import com.pelmelin.core.viewmodels.SessionStartViewModel
import kotlinx.coroutines.delay

/**
 * First screen when the flow brings no session: fetches one, then goes on to the flow's first
 * screen.
 */
@Keep
class LoadingFragment : ScreenFragment() {

    private val viewModel: SessionStartViewModel by viewModels()
    private var binding: ReadidFragmentLoadingBinding? = null
    /**
     * Uptime, so a wall-clock change can't move the 500 ms window.
     */
    private var shownAt = 0L

    override val screenName: String
        get() = "loading"

    override val screen: Screen
        get() = viewModel.getCurrentScreen()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ReadidFragmentLoadingBinding.inflate(inflater, container, false)
        this.binding = binding
        // Both texts 0 hide both buttons and the footer.
        initViews(binding.root, 0, 0)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeNavigation(viewModel)
        // Stamped again whenever the view is recreated.
        shownAt = SystemClock.uptimeMillis()
        launchAndRepeatWithViewLifecycle {
            viewModel.uiState.collect { state ->
                showProgress(state.isLoading)
                state.nextFragmentClass?.let {
                    // The activity drops navigation within 500 ms of the one that showed this
                    // screen; a session that comes sooner goes on once that window has passed.
                    delay(shownAt + 500 - SystemClock.uptimeMillis())
                    // Cleared before navigating so that a repeated collect doesn't navigate twice.
                    viewModel.setNextFragmentClass(null)
                    @Suppress("UNCHECKED_CAST")
                    navigateTo(NavigationRequest.NextToFragment(it as Class<out Fragment>))
                }
            }
        }
        // Only on first creation; after recreation the view model keeps the request going.
        if (savedInstanceState == null) {
            viewModel.retrieveReadIDSession()
        }
    }

    override fun showProgress(show: Boolean) {
        super.showProgress(show)
        // The spinner is looked up by id and may be absent from the layout.
        binding?.root?.findViewById<View?>(R.id.pbWaitProgress)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun backButtonPressed() {
        viewModel.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
