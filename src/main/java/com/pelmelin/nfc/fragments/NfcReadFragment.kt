/*
 * Guides the user through reading an identity document chip over NFC, switching a view switcher
 * between an instruction animation (child 0) and a reading panel (child 1). The fragment collects
 * the view model's UI state and animation flows and renders them through updateUi, updateReadState
 * and updateReadViews, while button taps and error dialogs call back into the view model. Timed
 * work runs on the base class handler: a retry after an error, a delayed success hand-off, a
 * snackbar hint and a debounce flag, with retryScheduled, startPending and retryRunnable
 * coordinating them. Reading is started in onStart and stopped in onStop, where the NFC adapter
 * state receiver is also registered and unregistered.
 */
package com.pelmelin.nfc.fragments

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.drawable.Animatable
import android.nfc.NfcAdapter
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.RelativeLayout

import androidx.annotation.StringRes
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.viewModels

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.snackbar.Snackbar
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.events.NFCAnimationFinished
import com.pelmelin.core.events.NFCAnimationStarted
import com.pelmelin.core.events.NFCDisabled
import com.pelmelin.core.events.NFCEnabled
import com.pelmelin.core.events.NFCFinished
import com.pelmelin.core.events.NFCProcessFinished
import com.pelmelin.core.events.NFCReadProcessFinished
import com.pelmelin.core.events.NFCSkipClicked
import com.pelmelin.core.events.NFCStarted
import com.pelmelin.core.fragments.ConfigurableRotationFragment
import com.pelmelin.core.fragments.ScreenFragment
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.ColorUtils
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.NfcUtils
import com.pelmelin.core.utils.ReadIDViewDecorator
import com.pelmelin.core.utils.initAsHelpButton
import com.pelmelin.nfc.animations.InstructionViewNFC
import com.pelmelin.nfc.components.InstructionCarouselView
import com.pelmelin.nfc.databinding.FragmentNfcBinding
import com.pelmelin.nfc.databinding.NfcHeaderInstructionBinding
import com.pelmelin.nfc.utils.launchAndRepeatWithViewLifecycle
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData
import com.pelmelin.nfc.viewmodels.NFCViewModel

import kotlinx.coroutines.launch

import nl.galtatia.nfcjmrtd.MRTDReadRequest

/**
 * Handles configuration changes itself by re-inflating its layout in onConfigurationChanged, and
 * reports through canRotateWithViewRecreation whether rotating with view recreation is allowed.
 */
internal class NfcReadFragment : ScreenFragment(), ConfigurableRotationFragment {

    /**
     * Scoped to this fragment through the viewModels delegate; it holds the state that the views
     * are rebuilt from after re-inflation.
     */
    private val viewModel: NFCViewModel by viewModels()

    /**
     * Set in onCreateView, replaced in onConfigurationChanged and cleared in onDestroyView; most
     * methods dereference it with !!, so they must only run while a view exists.
     */
    private var binding: FragmentNfcBinding? = null
    /**
     * Local copy of the view switcher index, 0 for the animation and 1 for the reading panel; it
     * picks screen names, analytics events and which child is restored after recreation.
     */
    private var displayedChild: Int = 0

    /**
     * True for 500 ms after debounce returns false; it keeps a repeated Success state from
     * starting the success display twice.
     */
    private var debouncing = false
    private var nfcStateReceiver: BroadcastReceiver? = null

    /**
     * Makes reportCancelled send its events at most once per fragment instance.
     */
    private var cancelTracked = false
    /**
     * Set while an error or success panel is on screen and cleared by retryReadingAction or
     * onStop; while it is set, a Waiting state without an error does not replace that panel.
     */
    private var retryScheduled = false
    /**
     * True while a retry is pending after the reading panel was shown; saved as the
     * back-to-animation flag so the retry can be posted again after recreation.
     */
    private var startPending = false
    /**
     * Only the latest retry callback is kept, so it can be removed from the handler before being
     * replaced or when the view goes away.
     */
    private var retryRunnable: Runnable? = null
    /**
     * The help bottom sheet currently open, or null; screenName reads it to report the help
     * screen.
     */
    private var helpDialog: BottomSheetDialog? = null

    private var snackbar: Snackbar? = null

    /**
     * A single instance, so the object posted in restartReadingDelayed is the same one
     * removeCallbacks cancels in dismissSnackbar.
     */
    private val snackbarRunnable = Runnable { showNfcSnackbar() }

    /**
     * Throws a NullPointerException when called outside the view's lifetime.
     */
    private fun requireBinding(): FragmentNfcBinding = binding!!

    // region Lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentNfcBinding.inflate(inflater, container, false)

        // Only a recreated fragment has a bundle; the saved index and flag are pushed into the
        // view model so the state it emits matches the screen the user left.
        savedInstanceState?.let {
            viewModel.restoreState(
                it.getInt(INSTANCE_STATE_DISPLAYED_CHILD),
                it.getBoolean(INSTANCE_STATE_BACK_TO_ANIMATION),
            )
        }
        // Read after the restore, so the local index agrees with the state the view model is about
        // to emit.
        displayedChild = viewModel.uiState.value.content.displayedChild

        // onDestroyView removes any pending retry, so a retry that was pending when the state was
        // saved is posted afresh here.
        startPending = viewModel.uiState.value.backToAnimation
        if (startPending) {
            scheduleRetry()
        }

        // Zero insets are passed; initViews returns early when no context is attached.
        initViews(binding!!.root, 0, 0)

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removing the pending retry keeps retryReadingAction, which renders through the binding,
        // from firing after the binding is set to null on the next line.
        binding!!.header.instructionView.stop()
        retryRunnable?.let { handler.removeCallbacks(it) }
        retryRunnable = null
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Both values are read back in onCreateView as the displayed child and as startPending.
        outState.putInt(INSTANCE_STATE_DISPLAYED_CHILD, displayedChild)
        outState.putBoolean(INSTANCE_STATE_BACK_TO_ANIMATION, startPending)
    }

    override fun onStart() {
        super.onStart()

        viewModel.setRequestedOrientation(activity?.requestedOrientation)
        // Registered on every start and unregistered in onStop, so adapter state broadcasts are
        // only handled while the fragment is visible.
        registerNfcReceiver()
        // Styling and buttons are reapplied on each start from the view model's current flags.
        view?.let {
            initViews(it, 0, 0)
        }
        // When NFC is off this shows the settings dialog instead of asking the view model to
        // start.
        startReading()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onScreenStopped()
        unregisterNfcReceiver()
        stopReading()
        // Stops the animation and closes the help sheet so neither stays active while the screen
        // is not visible.
        updateInstructionView(false)
        setHelpSheetVisible(false)
        // Clearing the flag lets the next Waiting state render the title panel again after the
        // screen returns.
        retryScheduled = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.updateConfiguration(resources.configuration)

        // Each flow is collected in its own coroutine, so a long collection of one does not hold
        // up the other.
        launchAndRepeatWithViewLifecycle {
            launch {
                viewModel.uiState.collect { state ->
                    updateUi(state)
                }
            }
            launch {
                viewModel.animationData.collect { data ->
                    updateAnimation(data)
                }
            }
        }

        observeNavigation(viewModel)
    }

    override fun showProgress(show: Boolean) {
        super.showProgress(show)

        // The null check lets the base call run even when no view exists, skipping only the local
        // progress ring.
        if (binding != null) {
            binding!!.nfc.waitProgress.pbWaitProgress.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    override fun backButtonPressed() {
        viewModel.onBackButtonPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Instead of recreating the fragment, a fresh layout for the new configuration is
        // inflated; the container is only used for layout parameters because attachToRoot is
        // false, and the old children of the root view are swapped for the new root below.
        binding = FragmentNfcBinding.inflate(
            layoutInflater,
            activity?.findViewById<ViewGroup>(R.id.fragmentContainer),
            false,
        )
        (view as? ViewGroup)?.let {
            it.removeAllViews()
            it.addView(binding!!.root)
        }
        // The new views are blank, so styling, the animation and the read panel are rebuilt from
        // the view model's current values.
        initViews(binding!!.root, 0, 0)
        updateAnimation(viewModel.animationData.value)
        updateReadState(viewModel.uiState.value.processState)

        // An open help sheet is closed and reopened so it is built again for the new
        // configuration.
        if (helpDialog?.isShowing == true) {
            helpDialog?.dismiss()
            helpDialog = null
            setHelpSheetVisible(true)
        }
        viewModel.updateConfiguration(newConfig)

        // On the reading panel a new retry is posted; scheduleRetry already sets startPending, so
        // the assignment after it changes nothing.
        if (displayedChild == 1) {
            scheduleRetry()
            startPending = true
        }
    }

    override val canRotateWithViewRecreation: Boolean
        get() {
            // Returns false while a chip read is in progress or its success is being shown; for
            // every other process state it returns true.
            return viewModel.uiState.value.processState !is NFCViewModel.ProcessState.Reading &&
                viewModel.uiState.value.processState !is NFCViewModel.ProcessState.Success
        }

    /**
     * Styles the shared views of both children with the view model's colours, wires the help and
     * skip buttons, and finally syncs the switcher to displayedChild without animation or start
     * events.
     */
    override fun initViews(rootView: View, insetTop: Int, insetBottom: Int) {
        val context = context ?: return
        initChildViews()

        val uiResources = viewModel.uiResources

        // Common
        binding!!.nfc.tvDescription.setTextColor(uiResources[context, UIResources.ReadIDColor.TEXT_COLOR])

        // Wait / Loading (progress ring)
        ReadIDViewDecorator.styleProgressBar(binding!!.nfc.waitProgress.pbWaitProgress, uiResources)

        // Linear progress
        binding!!.nfc.progressBar.indeterminateDrawable.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                uiResources[context, UIResources.ReadIDColor.LOADING_COLOR],
                BlendModeCompat.SRC_IN,
            )
        // Both drawables are tinted because updateReadViews switches the bar between indeterminate
        // and determinate mode.
        binding!!.nfc.progressBar.progressDrawable.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                uiResources[context, UIResources.ReadIDColor.LOADING_COLOR],
                BlendModeCompat.SRC_IN,
            )

        // Status texts
        binding!!.nfc.tvStatus.setTextColor(uiResources[context, UIResources.ReadIDColor.TEXT_COLOR])
        binding!!.nfc.ivSuccess.drawable.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                uiResources[context, UIResources.ReadIDColor.SUCCESS_COLOR],
                BlendModeCompat.SRC_IN,
            )
        binding!!.nfc.tvError.setTextColor(uiResources[context, UIResources.ReadIDColor.TEXT_COLOR])
        // Index 1 of compoundDrawablesRelative is the top drawable, in start, top, end, bottom
        // order.
        binding!!.nfc.tvError.compoundDrawablesRelative[1].colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                uiResources[context, UIResources.ReadIDColor.ERROR_COLOR],
                BlendModeCompat.SRC_IN,
            )

        // Buttons
        initHelpButton(uiResources)
        initSkipButton(uiResources)

        // Passing false skips the slide animation and the started events, so re-initialising does
        // not count as a new screen.
        setDisplayedChild(displayedChild, false)
    }

    // Temporarily switches displayedChild so the base implementation initialises each child for its own screen.
    private fun initChildViews() {
        val previousChild = displayedChild
        displayedChild = 1
        super.initViews(binding!!.viewSwitcher.getChildAt(displayedChild), 0, 0)
        displayedChild = 0
        super.initViews(binding!!.viewSwitcher.getChildAt(displayedChild), 0, 0)
        // The caller's index is restored afterwards; for example with displayedChild 1 the base
        // sees 1 then 0, and the field ends back at 1.
        displayedChild = previousChild
    }

    override val screenName: String
        get() {
            val helpVisible = helpDialog?.isShowing == true
            // An open help sheet wins over the child; otherwise child 0 gives nfc_animation, and
            // child 1 gives nfc_read once a tag was found and nfc_start before that.
            return when {
                helpVisible -> "nfc_help"

                displayedChild == 0 -> "nfc_animation"

                viewModel.isTagFound -> "nfc_read"

                else -> "nfc_start"
            }
        }

    override val screen: Screen
        get() = when (displayedChild) {
            0 -> Screen.NFC_ANIMATION
            else -> Screen.NFC_READ
        }

    override fun trackFragmentStartedEvent() {
        if (displayedChild == 0) {
            // The child-specific event is tracked before the base class's own started event.
            trackEvent(NFCAnimationStarted())
        } else {
            trackEvent(NFCStarted())
        }

        super.trackFragmentStartedEvent()
    }

    override fun trackFragmentCancelledEvent() {
        // The process-finished event is included on the animation child, or on the reading child
        // when the buttons are not placed in the animation.
        reportCancelled(displayedChild == 0 || !viewModel.showButtonsInAnimation)
    }

    override fun trackFragmentPausedEvent() {
        if (displayedChild == 0) {
            trackEvent(NFCAnimationFinished("paused"))
        } else {
            trackEvent(NFCFinished("paused"))
        }
        super.trackFragmentPausedEvent()
    }

    /**
     * Reports, once per instance, a read-finished event if a tag was found, the finished event of
     * the current child, the optional process-finished event and then the base cancel event, in
     * that order.
     */
    private fun reportCancelled(reportProcessFinishedRead: Boolean) {
        if (!cancelTracked) {
            cancelTracked = true
            if (viewModel.isTagFound) {
                trackEvent(NFCReadProcessFinished("cancelled"))
            }
            if (displayedChild == 0) {
                trackEvent(NFCAnimationFinished("cancelled"))
            } else {
                trackEvent(NFCFinished("cancelled"))
            }
            if (reportProcessFinishedRead) {
                trackEvent(NFCProcessFinished())
            }
            super.trackFragmentCancelledEvent()
        }
    }

    // endregion

    // region UI Updates

    private fun updateUi(state: NFCViewModel.UiState) {
        // Every emission reapplies the help text, progress ring, child, read panel and start
        // button, so repeated states with the same values render the same screen.
        setHelpText(state.helpTextRes)
        showProgress(state.shouldShowProgressBar)

        // Animates only when the state's index differs from the local one; setDisplayedChild then
        // updates the field.
        if (state.content.displayedChild != displayedChild) {
            setDisplayedChild(state.content.displayedChild, true)
        }

        updateReadState(state.processState)

        initStartButton(viewModel.uiResources, state.initialState)

        // Each of the three one-shot fields is acknowledged to the view model before its dialog or
        // read is started.
        state.progressTextError?.let {
            viewModel.onProgressTextErrorShown()
            showProgressText(it)
        }

        // The reading error carries an MRTDReadRequest, which is handed to startRead to begin a
        // chip read.
        state.readingError?.let {
            viewModel.onReadingErrorShown()
            startRead(it)
        }

        state.dialogError?.let {
            viewModel.onDialogErrorShown()

            // When the buttons live in the animation, the reading content is hidden before the
            // dialog appears.
            if (viewModel.showButtonsInAnimation) {
                viewModel.setReadingContentVisible(false)
            }

            when (it) {
                is NFCViewModel.NfcReadError.WrongDocumentType -> {
                    showWrongDocumentError()
                }

                is NFCViewModel.NfcReadError.ReadFailure -> {
                    showAccessControlError(it)
                }

                is NFCViewModel.NfcReadError.ReadFailureWithSkip -> {
                    showNfcInterruptedError(it)
                }
            }
        }
    }

    /**
     * With isRelevant true the slide direction follows the target, entering child 0 from the left
     * and child 1 from the right; with false, animations are cleared. Events are tracked only when
     * the switcher really changes and isRelevant is true. If the switcher already shows the target
     * and a tag was found, only the presented event is tracked.
     */
    private fun setDisplayedChild(childIndex: Int, isRelevant: Boolean) {
        if (isRelevant) {
            if (childIndex == 0) {
                binding!!.viewSwitcher.setInAnimation(context, R.anim.readid_slide_in_left)
                binding!!.viewSwitcher.setOutAnimation(context, R.anim.readid_slide_out_right)
            } else {
                binding!!.viewSwitcher.setInAnimation(context, R.anim.readid_slide_in_right)
                binding!!.viewSwitcher.setOutAnimation(context, R.anim.readid_slide_out_left)
            }
        } else {
            binding!!.viewSwitcher.inAnimation = null
            binding!!.viewSwitcher.outAnimation = null
        }

        // Compares against the switcher's own index, not the field, because a newly inflated
        // switcher can differ from the field that initViews passes in.
        if (binding!!.viewSwitcher.displayedChild != childIndex) {
            displayedChild = childIndex
            binding!!.viewSwitcher.displayedChild = displayedChild

            if (isRelevant) {
                trackScreenPresentedEvent()
                trackFragmentStartedEvent()
            }

            interruptAccessibilityServices()
        } else if (viewModel.isTagFound) {
            trackScreenPresentedEvent()
        }
        // updateInstructionView also requires displayedChild to be 0, so the animation runs only
        // on the animation child.
        updateInstructionView(childIndex == 0)
        // On the animation child the help, skip and start buttons are re-applied from the view
        // model flags.
        if (childIndex == 0) {
            updateHelpButton(viewModel.isHelpEnabled)
            updateSkipButton(viewModel.isSkipReadingEnabled)
            updateStartReadingButton(true)
        }
    }

    private fun updateReadState(state: NFCViewModel.ProcessState) {
        when (state) {
            is NFCViewModel.ProcessState.Waiting -> {
                // A Waiting state with an error shows only the error text; without one it shows
                // the title panel, unless a retry is pending, in which case the error or success
                // panel stays on screen.
                if (state.showError) {
                    updateReadViews(
                        errorVisible = true,
                    )
                } else if (!retryScheduled) {
                    updateReadViews(
                        titleVisible = true,
                        titleRes = state.titleRes,
                        helpVisible = state.helpVisible,
                        skipVisible = state.skipVisible,
                        startVisible = true,
                    )
                }
            }

            is NFCViewModel.ProcessState.Reading -> {
                // Progress 0 marks the first step of a read.
                if (state.progress == 0) {
                    interruptAccessibilityServices()
                }

                // Once reading begins, the snackbar hint, the help sheet and any pending retry are
                // cancelled; clearRetry also resets startPending.
                dismissSnackbar()
                setHelpSheetVisible(false)
                clearRetry()
                // A progress of -1 puts the bar in indeterminate mode inside updateReadViews.
                updateReadViews(
                    titleVisible = true,
                    titleRes = state.titleRes,
                    warningRes = state.statusRes,
                    progressVisible = true,
                    progressValue = state.progress,
                )
            }

            is NFCViewModel.ProcessState.Error -> {
                interruptAccessibilityServices()
                LogUtils.w(REPORTER_TAG, "Show NFC error")
                // On the animation child no error panel is drawn; reading is only restarted when
                // the state asks for it.
                if (displayedChild == 0) {
                    if (state.restartReading) {
                        startReading()
                    }
                } else {
                    // A repeated Error state with the error text already showing does nothing. For
                    // example, two equal emissions: the first shows the error and posts a retry
                    // after 5000 ms, the second sees tvError visible and returns.
                    val alreadyVisible = binding!!.nfc.tvError.visibility == View.VISIBLE
                    if (!alreadyVisible) {
                        updateReadViews(errorVisible = true)
                        // Keeps later Waiting states from replacing the error panel until
                        // retryReadingAction runs.
                        retryScheduled = true
                        scheduleRetry()
                        if (state.restartReading) {
                            startReading()
                        }
                    }
                }
            }

            is NFCViewModel.ProcessState.Success -> {
                val alreadyVisible = binding!!.nfc.ivSuccess.visibility == View.VISIBLE
                // debounce is only called when the success image is not yet visible, because &&
                // stops at the first false operand.
                if (!alreadyVisible && !debounce()) {
                    interruptAccessibilityServices()
                    updateReadViews(
                        successVisible = true,
                        warningRes = R.string.readid_chip_read,
                    )
                    retryScheduled = true

                    // The success panel stays at least 1000 ms, or 2000 ms when an accessibility
                    // service is on, before the view model is told it has been shown.
                    val minimumDuration = if (isAccessibilityServiceEnabled()) {
                        SUCCESS_WITH_ACCESSIBILITY_SERVICE_DELAY
                    } else {
                        SUCCESS_DELAY
                    }
                    handler.postDelayed({ viewModel.onReadSuccessShown() }, minimumDuration)
                }
            }
        }
    }

    /**
     * Every parameter defaults to hidden or 0, so each call describes the whole panel and anything
     * not passed is hidden; a titleRes of 0 clears the description text.
     */
    private fun updateReadViews(
        titleVisible: Boolean = false,
        titleRes: Int = 0,
        helpVisible: Boolean = false,
        skipVisible: Boolean = false,
        startVisible: Boolean = false,
        successVisible: Boolean = false,
        errorVisible: Boolean = false,
        warningRes: Int = 0,
        progressVisible: Boolean = false,
        progressValue: Int = 0,
    ) {
        binding!!.nfc.tvTitle.visibility = if (titleVisible) View.VISIBLE else View.GONE
        if (titleRes == 0) {
            binding!!.nfc.tvDescription.text = null
        } else {
            binding!!.nfc.tvDescription.setText(titleRes)
        }
        updateHelpButton(helpVisible)
        updateSkipButton(skipVisible)
        updateStartReadingButton(startVisible)
        binding!!.nfc.tvError.visibility = if (errorVisible) View.VISIBLE else View.GONE

        val successView = binding!!.nfc.ivSuccess
        successView.visibility = if (successVisible) View.VISIBLE else View.GONE
        if (successVisible) {
            (successView.drawable as? Animatable)?.start()
        }

        val statusView = binding!!.nfc.tvStatus
        statusView.visibility = if (warningRes != 0) View.VISIBLE else View.GONE
        // The status text is set only when the shown text differs from the requested string.
        if (warningRes != 0 && statusView.text != getString(warningRes)) {
            statusView.setText(warningRes)
        }

        val progressBar = binding!!.nfc.progressBar
        // A value of -1 switches to indeterminate mode; any other value is shown as determinate
        // progress.
        progressBar.isIndeterminate = progressValue == -1
        progressBar.progress = progressValue
        progressBar.visibility = if (!progressVisible) View.INVISIBLE else View.VISIBLE

        // Percentage is rounded down to steps of 5 and only shown to accessibility services.
        val progressText = binding!!.nfc.tvProgress
        // For progressValue 47 the integer expression 47 / 5 * 5 gives 45, so the text reads 45%;
        // -1 keeps whatever text was shown before.
        progressText.text = if (progressValue == -1) progressText.text else "${progressValue / 5 * 5}%"
        progressText.visibility = if (progressVisible && isAccessibilityServiceEnabled()) View.VISIBLE else View.GONE
    }

    private fun updateAnimation(data: NFCAnimationViewData?) {
        // A null value is ignored; otherwise the animation is bound, shown and the help button
        // refreshed.
        data?.let {
            binding!!.header.instructionView.setAnimationViewData(it)

            updateInstructionView(true)
            updateHelpButton(viewModel.isHelpEnabled)
        }
    }

    // endregion

    // region Actions

    private fun skipReading() {
        LogUtils.i(REPORTER_TAG, "Skip reading")
        trackEvent(NFCSkipClicked())
        // Reading is stopped and both buttons hidden before the view model is told to skip, so the
        // user cannot start or skip again in between.
        stopReading()
        updateSkipButton(false)
        updateStartReadingButton(false)
        viewModel.skipReading()
    }

    private fun showSkipReadingDialog() {
        LogUtils.i(REPORTER_TAG, "Show skip reading confirmation")
        showDialog(
            title = getString(R.string.readid_skip_reading),
            message = getString(R.string.readid_confirm_skip_message),
            positiveTextRes = R.string.readid_skip,
            positiveAction = { _, _ -> skipReading() },
            negativeTextRes = R.string.readid_keep_trying,
            isCancelable = true,
        )
    }

    private fun initSkipButton(uiResources: UIResources) {
        // The skip button in the animation header and the one in the reading panel both open the
        // same confirmation dialog.
        requireBinding().header.instructionView.initSkipButton(uiResources, ::showSkipReadingDialog)
        requireBinding().nfc.nfcSkipReading.apply {
            ReadIDViewDecorator.styleSecondaryButton(this, uiResources)
            setOnClickListener { showSkipReadingDialog() }
        }
    }

    private fun updateStartReadingButton(visible: Boolean) {
        // Exactly one location shows the button: the animation header when showButtonsInAnimation
        // is set, otherwise the reading panel, which also hides it once a tag was found.
        requireBinding().header.instructionView.showStartReadingButton(visible && viewModel.showButtonsInAnimation)
        requireBinding().nfc.nfcStartReading.root.visibility = if (
            visible && !viewModel.showButtonsInAnimation && !viewModel.isTagFound
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun startReading() {
        LogUtils.i(REPORTER_TAG, "Start reading")
        // checkNfcEnabled also tracks an enabled or disabled event on every call.
        if (!checkNfcEnabled(context)) {
            showNfcNotEnabledError()
        } else {
            viewModel.startReading()
        }
    }

    private fun stopReading() {
        LogUtils.i(REPORTER_TAG, "Stop reading")
        viewModel.stopReading()
    }

    private fun startRead(request: MRTDReadRequest) {
        // Nothing happens while no activity is attached, since the read needs it.
        activity?.let {
            viewModel.startRead(it, request)
        }
    }

    private fun registerNfcReceiver() {
        LogUtils.i(REPORTER_TAG, "Register NFC state receiver")
        // Any earlier receiver is unregistered first, so at most one is registered at a time.
        unregisterNfcReceiver()
        nfcStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Missing extras default to STATE_OFF.
                val state = intent.getIntExtra(
                    NfcAdapter.EXTRA_ADAPTER_STATE,
                    NfcAdapter.STATE_OFF,
                )
                // When the adapter is usable, any open dialog is hidden and the views and reading
                // restart; while it is still turning on no dialog is shown, so the next broadcast
                // decides.
                if (checkNfcEnabled(context)) {
                    hideDialog()
                    view?.let { initViews(it, 0, 0) }
                    startReading()
                } else if (state != NfcAdapter.STATE_TURNING_ON) {
                    showNfcNotEnabledError()
                }
            }
        }
        activity?.registerReceiver(
            nfcStateReceiver,
            IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED),
        )
    }

    private fun unregisterNfcReceiver() {
        LogUtils.i(REPORTER_TAG, "Unregister NFC state receiver")
        // Does nothing when no activity is attached or no receiver is registered.
        activity?.let {
            if (nfcStateReceiver != null) {
                it.unregisterReceiver(nfcStateReceiver)
                nfcStateReceiver = null
            }
        }
    }

    /**
     * Only the most recent Runnable is remembered. If this is called again before the first one
     * fires, the earlier one is removed first.
     */
    private fun scheduleRetry() {
        // Also marks a start as pending; after REPEAT_DELAY, 5000 ms, retryReadingAction resets
        // the process state.
        startPending = true
        retryRunnable?.let { handler.removeCallbacks(it) }
        retryRunnable = Runnable { retryReadingAction() }
        handler.postDelayed(retryRunnable!!, REPEAT_DELAY)
    }

    private fun retryReadingAction() {
        // Cleared first so that updateReadState can render the Waiting state rather than keep the
        // error or success panel.
        retryScheduled = false

        viewModel.resetProcessState()
        // The reset state is rendered right away from the current value instead of waiting for the
        // next flow emission.
        updateReadState(viewModel.uiState.value.processState)

        // Only when the buttons live in the animation and a start was pending is the reading
        // content hidden, and startPending is consumed so this happens once.
        if (viewModel.showButtonsInAnimation && startPending) {
            startPending = false
            viewModel.setReadingContentVisible(false)
        }
    }

    private fun clearRetry() {
        // retryScheduled is left unchanged here; the Reading state does not look at it.
        startPending = false
        if (retryRunnable != null) {
            handler.removeCallbacks(retryRunnable!!)
        }
        retryRunnable = null
    }

    // Returns true while a previous call happened less than 500 ms ago.
    private fun debounce(): Boolean {
        if (debouncing) {
            return true
        }
        debouncing = true
        // The flag is cleared by the handler after 500 ms, so a call made after that returns false
        // again.
        handler.postDelayed({ debouncing = false }, 500L)
        return false
    }

    private fun initHelpButton(uiResources: UIResources) {
        // The same action is used for the help buttons in both the animation header and the
        // reading panel.
        val action = { setHelpSheetVisible(true) }
        binding!!.header.instructionView.initHelpButton(uiResources, action)
        binding!!.nfc.help.initAsHelpButton(uiResources, action)
    }

    private fun setHelpText(@StringRes resId: Int) {
        binding!!.header.instructionView.setHelpButtonText(resId)
        // The string resource is parsed as HTML; the content description gets the plain text so
        // screen readers do not read markup.
        val helpText = Html.fromHtml(requireContext().getString(resId), 0)
        binding!!.nfc.help.text = helpText
        binding!!.nfc.help.contentDescription = helpText.toString()
    }

    private fun initStartButton(uiResources: UIResources, isSecondary: Boolean) {
        // isSecondary comes from the state's initialState flag; both start buttons share the same
        // action.
        val action = { restartReadingDelayed() }
        binding!!.header.instructionView.initStartReadingButton(
            uiResources,
            isSecondary,
            action,
        )
        ReadIDViewDecorator.initStartReadingButton(
            binding!!.nfc.nfcStartReading.root,
            uiResources,
            isSecondary,
            action,
        )
    }

    private fun restartReadingDelayed() {
        viewModel.onStartReadingClicked()

        // Posting the same runnable object each time means the single removeCallbacks in
        // dismissSnackbar cancels every pending post of it.
        handler.postDelayed(snackbarRunnable, DELAYED_RESTART_TIME)
    }

    private fun openNfcSettings(context: Context?) {
        LogUtils.i(REPORTER_TAG, "Open NFC settings")
        if (context == null) {
            return
        }
        try {
            // Falls back to the wireless settings screen when no activity handles the NFC settings
            // action.
            context.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        }
    }

    // endregion

    // region UI Controls

    private fun updateInstructionView(visibility: Boolean) {
        val binding = binding ?: return
        val header: NfcHeaderInstructionBinding = binding.header ?: return
        val instructionView: InstructionViewNFC = header.instructionView ?: return

        // Shown and started only on the animation child; in every other case it is stopped and
        // hidden.
        if (visibility && displayedChild == 0) {
            instructionView.binding.root.invalidate()
            instructionView.visibility = View.VISIBLE
            instructionView.start()
        } else {
            instructionView.stop()
            instructionView.visibility = View.GONE
        }
    }

    private fun updateHelpButton(visible: Boolean) {
        // The help button appears in the animation header when showButtonsInAnimation is set,
        // otherwise in the reading panel.
        binding!!.header.instructionView.showHelpButton(visible && viewModel.showButtonsInAnimation)
        binding!!.nfc.help.visibility =
            if (visible && !viewModel.showButtonsInAnimation) View.VISIBLE else View.GONE
    }

    private fun updateSkipButton(visible: Boolean) {
        binding!!.header.instructionView.showSkipReadingButton(visible && viewModel.showButtonsInAnimation)
        // The panel's skip button is also hidden once a tag has been found.
        binding!!.nfc.nfcSkipReading.visibility =
            if (visible && !viewModel.showButtonsInAnimation && !viewModel.isTagFound) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    /**
     * false dismisses and forgets the sheet; true builds a bottom sheet with a carousel from the
     * current animation data, and nothing happens without a context or animation data.
     */
    private fun setHelpSheetVisible(visible: Boolean) {
        if (!visible) {
            helpDialog?.dismiss()
            helpDialog = null
            return
        }

        dismissSnackbar()

        context?.let { ctx ->
            viewModel.animationData.value?.let { data ->
                updateInstructionView(false)
                val view = InstructionCarouselView(
                    context = ctx,
                )
                view.bindViewData(data)
                view.attachAdapter()

                val sheet = BottomSheetDialog(ctx, R.style.readid_bottomsheet_style)
                val uiResources = viewModel.uiResources
                // FLAG_SECURE keeps the sheet's window out of screenshots and screen recordings
                // when the view model does not allow them.
                if (!viewModel.isScreenshotAllowed) {
                    sheet.window?.setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE,
                    )
                }
                sheet.setContentView(R.layout.readid_bottomsheet_layout)
                sheet.findViewById<RelativeLayout>(R.id.bottomSheet)?.let {
                    it.background?.setTint(
                        uiResources[ctx, UIResources.ReadIDColor.BACKGROUND_COLOR],
                    )
                }
                sheet.findViewById<ImageButton>(R.id.ibClose)?.let {
                    it.setOnClickListener { sheet.dismiss() }
                }
                sheet.findViewById<ImageButton>(R.id.ibClose)?.let {
                    it.imageTintList = ColorUtils.getColorStateList(
                        ctx,
                        uiResources,
                        UIResources.ReadIDColor.CLOSE_BUTTON_COLOR,
                        UIResources.ReadIDColor.CLOSE_BUTTON_PRESSED_COLOR,
                        null,
                    )
                }
                sheet.findViewById<ViewGroup>(R.id.svContent)?.let { it.addView(view) }
                sheet.findViewById<BottomSheetDragHandleView>(R.id.dragHandle)?.let {
                    it.setBackgroundColor(
                        uiResources[
                            ctx,
                            UIResources.ReadIDColor.ANIMATION_BACKGROUND_COLOR,
                        ],
                    )
                }
                // Clears the carousel adapter and resumes the instruction animation, which
                // updateInstructionView only does on child 0.
                sheet.setOnDismissListener {
                    view.clearAdapter()
                    updateInstructionView(true)
                }
                sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // With skipCollapsed the expanded sheet is dismissed on swipe down instead of
                // stopping in a collapsed state.
                sheet.behavior.skipCollapsed = true
                sheet.show()
                // Stored so screenName reports the help screen and onStop or
                // onConfigurationChanged can close it.
                helpDialog = sheet
            }
        }
    }

    private fun showNfcSnackbar() {
        context?.let {
            val uiResources = viewModel.uiResources

            // The hint is only shown when skipping is disabled, anchored to whichever start button
            // is currently in use.
            if (!viewModel.isSkipReadingEnabled) {
                binding?.let { viewBinding ->
                    val snackbarAnchor = if (viewModel.showButtonsInAnimation) {
                        viewBinding.header.instructionView.findViewById<View>(
                            R.id.animationStartReading,
                        )
                    } else {
                        viewBinding.nfc.nfcStartReading.root
                    }
                    snackbar = Snackbar.make(
                        viewBinding.root,
                        R.string.readid_nfc_snackbar,
                        -2,
                    )
                        .setTextColor(uiResources[it, UIResources.ReadIDColor.DIALOG_TEXT_COLOR])
                        .setTextMaxLines(Int.MAX_VALUE)
                        .setBackgroundTint(uiResources[it, UIResources.ReadIDColor.DIALOG_BACKGROUND_COLOR])
                        .setActionTextColor(uiResources[it, UIResources.ReadIDColor.DIALOG_BUTTON_TEXT_COLOR])
                        .setAction(R.string.readid_close) { }
                        .setMaxInlineActionWidth(
                            it.resources.getDimension(R.dimen.readid_snack_bar_max_inline_action_width).toInt(),
                        )
                        .setAnchorView(snackbarAnchor)
                    snackbar?.show()
                }
            }
        }
    }

    private fun dismissSnackbar() {
        // Cancels a hint that has not appeared yet as well as one that is on screen.
        handler.removeCallbacks(snackbarRunnable)
        snackbar?.dismiss()
        snackbar = null
    }

    // endregion

    // region Errors

    private fun checkNfcEnabled(context: Context?): Boolean {
        // A missing context returns false without tracking any event.
        if (context == null) {
            return false
        }
        val nfcAdapter = NfcUtils.getNfcAdapter(context)
        return if (nfcAdapter != null && nfcAdapter.isEnabled) {
            trackEvent(NFCEnabled())
            true
        } else {
            trackEvent(NFCDisabled())
            false
        }
    }

    private fun showNfcNotEnabledError() {
        LogUtils.i(REPORTER_TAG, "Show NFC not enabled error")
        // The isDialogShowing check keeps repeated adapter broadcasts from stacking dialogs; the
        // dialog is not cancelable, so the user must go to settings or cancel.
        if (
            context != null &&
            !isDialogShowing
        ) {
            updateInstructionView(false)
            setHelpSheetVisible(false)
            showDialog(
                title = getString(R.string.readid_nfc_not_enabled_title),
                message = getString(R.string.readid_nfc_not_enabled_message),
                positiveTextRes = R.string.readid_settings,
                positiveAction = { _, _ -> openNfcSettings(activity) },
                negativeTextRes = R.string.readid_cancel,
                negativeAction = { _, _ -> viewModel.cancel() },
                isCancelable = false,
            )
        }
    }

    private fun showNfcInterruptedError(error: NFCViewModel.NfcReadError.ReadFailureWithSkip) {
        LogUtils.w(REPORTER_TAG, "Show NFC interrupted error")
        val message: Int
        val neutralText: Int
        // With tips on, the message mentions tips and a neutral button opens the help sheet and
        // restarts reading; with tips off the neutral text is 0.
        if (error.showTips) {
            message = R.string.readid_nfc_interrupt_error_message_with_tips
            neutralText = R.string.readid_view_tips
        } else {
            message = R.string.readid_nfc_interrupt_error_message
            neutralText = 0
        }
        val negativeText: Int
        val negativeAction: DialogInterface.OnClickListener
        if (error.canSkip) {
            negativeText = R.string.readid_skip_reading
            negativeAction = DialogInterface.OnClickListener { _, _ -> skipReading() }
        } else {
            negativeText = R.string.readid_cancel
            negativeAction = DialogInterface.OnClickListener { _, _ -> viewModel.cancel() }
        }
        // Trying again, opening tips and dismissing the dialog each restart reading.
        showDialog(
            title = getString(R.string.readid_nfc_interrupt_error_title),
            message = getString(message),
            positiveTextRes = R.string.readid_try_again,
            positiveAction = { _, _ -> startReading() },
            neutralTextRes = neutralText,
            neutralAction = { _, _ ->
                setHelpSheetVisible(true)
                startReading()
            },
            negativeTextRes = negativeText,
            negativeAction = negativeAction,
            isCancelable = true,
            onDismissAction = { startReading() },
        )
    }

    private fun showAccessControlError(error: NFCViewModel.NfcReadError.ReadFailure) {
        LogUtils.w(REPORTER_TAG, "Show access control error")
        // The neutral skip button gets text only when skipping is allowed, 0 otherwise.
        val neutralButton = if (error.canSkip) R.string.readid_skip_reading else 0
        showDialog(
            title = getString(R.string.readid_access_control_error_title),
            message = getString(R.string.readid_access_control_error_message),
            positiveTextRes = R.string.readid_repeat_scan,
            positiveAction = { _, _ -> viewModel.repeatScan() },
            neutralTextRes = neutralButton,
            neutralAction = { _, _ -> skipReading() },
            negativeTextRes = R.string.readid_cancel,
            negativeAction = { _, _ -> viewModel.cancel() },
            isCancelable = false,
        )
    }

    private fun showWrongDocumentError() {
        LogUtils.w(REPORTER_TAG, "Show wrong document type error")
        showDialog(
            title = getString(R.string.readid_wrong_document_selected_error_title),
            message = getString(R.string.readid_wrong_document_selected_error_message),
            positiveTextRes = R.string.readid_ok,
            positiveAction = { _, _ -> viewModel.onWrongDocumentConfirmed() },
            negativeTextRes = R.string.readid_cancel,
            negativeAction = { _, _ -> viewModel.cancel() },
            isCancelable = false,
        )
    }

    private fun showProgressText(chipError: NFCViewModel.ChipSupportError) {
        updateInstructionView(false)
        val title: Int
        val message: Int
        // NoChipError selects the no-chip texts; every other chip support error selects the
        // unsupported-document texts.
        if (chipError is NFCViewModel.ChipSupportError.NoChipError) {
            LogUtils.w(REPORTER_TAG, "No chip warning")
            title = R.string.readid_no_chip_warning_title
            message = R.string.readid_no_chip_warning_message
        } else {
            LogUtils.w(REPORTER_TAG, "Not supported document warning")
            title = R.string.readid_not_supported_chip_warning_title
            message = R.string.readid_not_supported_chip_warning_message
        }
        val negativeText: Int
        val negativeAction: DialogInterface.OnClickListener
        if (chipError.canSkip) {
            negativeText = R.string.readid_skip_reading
            negativeAction = DialogInterface.OnClickListener { _, _ -> skipReading() }
        } else {
            negativeText = R.string.readid_cancel
            negativeAction = DialogInterface.OnClickListener { _, _ -> viewModel.cancel() }
        }
        showDialog(
            title = getString(title),
            message = getString(message),
            positiveTextRes = R.string.readid_try_anyway,
            positiveAction = { _, _ ->
                viewModel.setTryAnyway(true)
                view?.let { initViews(it, 0, 0) }
                startReading()
            },
            negativeTextRes = negativeText,
            negativeAction = negativeAction,
            isCancelable = false,
        )
    }

    // endregion

    companion object {

        private const val REPORTER_TAG: String = "nfc_read"
        private const val INSTANCE_STATE_DISPLAYED_CHILD: String = "instance_state_displayed_child"
        private const val INSTANCE_STATE_BACK_TO_ANIMATION: String =
            "instance_state_back_to_animation"
        /**
         * Delay after a start tap before the snackbar hint appears.
         */
        private const val DELAYED_RESTART_TIME: Long = 5000L
        /**
         * Minimum time the success panel stays before the view model is notified.
         */
        private const val SUCCESS_DELAY: Long = 1000L
        /**
         * Longer success time used when an accessibility service is enabled.
         */
        private const val SUCCESS_WITH_ACCESSIBILITY_SERVICE_DELAY: Long = 2000L
        /**
         * Delay before a scheduled retry resets the process state.
         */
        private const val REPEAT_DELAY: Long = 5000L
    }
}
