/*
 * Shows an instruction view that plays either a still image with a title and text or an animation,
 * depending on state collected from VIZAnimationViewModel while the view lifecycle is active.
 * Playback starts in onResume and stops in onPause, so it runs only while the screen is in the
 * foreground. The primary and back buttons hand navigation to the view model, and
 * observeNavigation carries it out. The tracking hooks emit their start and finish events before
 * calling the base class. The binding exists only between onCreateView and onDestroyView.
 */
package com.pelmelin.mrz.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.pelmelin.core.R
import com.pelmelin.core.ReadIDUI
import com.pelmelin.core.events.VIZAnimationFinished
import com.pelmelin.core.events.VIZAnimationStarted
import com.pelmelin.core.fragments.ScreenFragment
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.launchAndRepeatWithViewLifecycle
import com.pelmelin.mrz.databinding.VizAnimationBinding
import com.pelmelin.mrz.viewmodels.VIZAnimationViewModel

class VizAnimationFragment : ScreenFragment() {

    private var binding: VizAnimationBinding? = null
    private val viewModel: VIZAnimationViewModel by viewModels()

    override val screenName: String get() = "viz_animation"

    override val screen: Screen get() = Screen.VIZ_ANIMATION

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = VizAnimationBinding.inflate(inflater, container, false)
        initViews(binding!!.root, R.string.readid_viz_animation_primary_button, 0)
        return binding!!.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The engine is initialised only on first creation, not when the fragment is recreated
        // from saved state.
        if (savedInstanceState == null) {
            ReadIDUI.initEngine(context)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchAndRepeatWithViewLifecycle {
            viewModel.state.collect { state ->
                if (state.imageId != 0) // image
                    binding!!.instructionView.setAnimationImage(state.imageId, state.titleId, state.textId)
                else // animation
                    binding!!.instructionView.setAnimationViewData(state.animationViewData)
            }
        }
        observeNavigation(viewModel)
    }

    override fun onResume() {
        super.onResume()
        // This pairs with stop in onPause, so the view plays only between resume and pause.
        binding!!.instructionView.start()
    }

    override fun onPause() {
        // Playback is stopped before the base class pauses.
        binding!!.instructionView.stop()
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared so the destroyed view is not held. Any binding!! access after
        // this point throws.
        binding = null
    }

    override fun primaryButtonPressed() {
        viewModel.navigateToNextScreen()
    }

    override fun backButtonPressed() {
        viewModel.navigateBack()
    }

    override fun trackFragmentButtonSucceededEvent() {
        trackEvent(VIZAnimationFinished("succeeded", "button"))
        super.trackFragmentButtonSucceededEvent()
    }

    override fun trackFragmentCancelledEvent() {
        // Cancellation goes to the view model instead of emitting a VIZAnimationFinished event
        // here.
        viewModel.cancelAnimation()
        super.trackFragmentCancelledEvent()
    }

    override fun trackFragmentPausedEvent() {
        trackEvent(VIZAnimationFinished("paused"))
        super.trackFragmentPausedEvent()
    }

    override fun trackFragmentStartedEvent() {
        trackEvent(VIZAnimationStarted())
        super.trackFragmentStartedEvent()
    }

    override fun trackScreenPresentedEvent() {
        // The view model reports the presentation, passing "viz_animation".
        viewModel.onScreenPresented(screenName)
    }
}
