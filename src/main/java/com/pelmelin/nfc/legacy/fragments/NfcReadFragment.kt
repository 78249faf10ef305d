/*
 * Drives an NFC chip-reading screen built from two view-switcher children: index 0 shows an
 * instruction animation and index 1 shows reading progress, status, errors and a skip button. It
 * watches the view model's instructionData and uiState. updateUi switches the visible child, shows
 * the one-shot error dialogs, and hands the process state to updateProcessState, which sets the
 * reading layout through applyDisplayState. onStart registers a receiver for NFC adapter state
 * broadcasts and starts reading; onStop undoes both. The displayedChild field mirrors the switcher
 * and selects analytics events and screen names, while errorShowing holds back waiting states
 * until a timed dismissal re-renders them.
 */
package com.pelmelin.nfc.legacy.fragments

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
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.viewModels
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
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.NfcUtils
import com.pelmelin.core.utils.ReadIDViewDecorator
import com.pelmelin.nfc.databinding.LegacyFragmentNfcBinding
import com.pelmelin.nfc.legacy.viewmodels.NFCViewModel
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData
import nl.galtatia.nfcjmrtd.MRTDReadRequest

class NfcReadFragment : ScreenFragment(), ConfigurableRotationFragment {
    /**
     * Reports that this screen must not be rotated by recreating its views; onCreateView also
     * inflates with a portrait configuration whatever the device orientation.
     */
    override val canRotateWithViewRecreation: Boolean
        get() = false

    override fun backButtonPressed() {
        viewModel.onBackPressed()
    }

    /**
     * Child 0 maps to the animation screen; any other index maps to the read screen.
     */
    override val screen: Screen get() = if (displayedChild == 0) {
        Screen.NFC_ANIMATION
    } else {
        Screen.NFC_READ
    }

    /**
     * Child 0 is always "nfc_animation". On the reading child, before a tag is found the name
     * depends on isShowInstructions ("nfc_help" or "nfc_start"); after a tag is found it is
     * "nfc_read".
     */
    override val screenName: String get() = when {
        displayedChild == 0 -> "nfc_animation"

        !viewModel.isTagFound -> if (viewModel.isShowInstructions) "nfc_help" else "nfc_start"
        else -> "nfc_read"
    }

    /**
     * Runs from onCreateView, onStart, the NFC state receiver and the chip-support dialog, so it
     * has to tolerate repeated calls. It returns early when the fragment has no context. It
     * applies colours from uiResources to the reading layout, then calls switchToChild without
     * animation so the switcher and instruction visibility match displayedChild.
     */
    override fun initViews(rootView: View, primaryButtonText: Int, secondaryButtonText: Int) {
        val context = context ?: return

        val nfcInstructionView = binding.nfcAnimationLayout.instructionView
        nfcInstructionView.setTitle(R.string.readid_read_chip)
        // Finishing the animation passes true to onAnimationFinished, while primaryButtonPressed
        // passes false, so the view model can tell the two apart.
        nfcInstructionView.setOnCompletionListener { viewModel.onAnimationFinished(true) }

        // Must run before switchToChild below; it temporarily changes displayedChild and restores
        // it before returning.
        setupChildViews()

        val uiResources = viewModel.uiResources

        binding.nfcReadLayout.tvStatus.setTextColor(uiResources.get(context, UIResources.ReadIDColor.TEXT_COLOR))
        ReadIDViewDecorator.styleProgressBar(binding.nfcReadLayout.includeCancelLayout.pbWaitProgress, uiResources)
        binding.nfcReadLayout.pbReadProgress.indeterminateDrawable.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                uiResources.get(context, UIResources.ReadIDColor.LOADING_COLOR),
                BlendModeCompat.SRC_IN
            )
        )
        binding.nfcReadLayout.pbReadProgress.progressDrawable.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                uiResources.get(context, UIResources.ReadIDColor.LOADING_COLOR),
                BlendModeCompat.SRC_IN
            )
        )
        binding.nfcReadLayout.tvProgressInfo.setTextColor(uiResources.get(context, UIResources.ReadIDColor.TEXT_COLOR))
        binding.nfcReadLayout.ivSuccess.drawable.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                uiResources.get(context, UIResources.ReadIDColor.SUCCESS_COLOR),
                BlendModeCompat.SRC_IN
            )
        )
        binding.nfcReadLayout.tvError.setTextColor(uiResources.get(context, UIResources.ReadIDColor.TEXT_COLOR))
        // Index 1 of compoundDrawablesRelative is the top drawable (start, top, end, bottom). The
        // chained call needs the layout to set one, or it throws.
        binding.nfcReadLayout.tvError
            .compoundDrawablesRelative[1]
            .setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    uiResources.get(context, UIResources.ReadIDColor.ERROR_COLOR),
                    BlendModeCompat.SRC_IN
                )
            )

        val btnSkip = binding.nfcReadLayout.tvSkipReading
        ReadIDViewDecorator.styleSecondaryButton(btnSkip, uiResources)
        // Skipping goes through a confirmation dialog rather than calling skipReading directly.
        binding.nfcReadLayout.tvSkipReading.setOnClickListener { showSkipConfirmation() }

        // Not animated, because this also runs on recreation and on restart, when no transition
        // should play.
        switchToChild(displayedChild, false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        viewModel.onConfigurationChanged(newConfig)
    }

    /**
     * Inflates with a context that copies the activity configuration but forces portrait
     * orientation and wraps it in the activity's own theme, so resources resolve as portrait. A
     * restored child index goes to the view model before uiState is read. displayedChild then
     * comes from the state's nfcScreen, or 0 when there is no state yet.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val activity = requireActivity()
        val activityConfig = Configuration(activity.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_PORTRAIT
        }
        val localizedContext = activity.createConfigurationContext(activityConfig)
        // themeResource is the theme declared for this activity component. The flag value 0
        // requests no extra metadata.
        val activityTheme = activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource
        val themedContext = ContextThemeWrapper(localizedContext, activityTheme)
        val themedInflater = inflater.cloneInContext(themedContext)

        _binding = LegacyFragmentNfcBinding.inflate(themedInflater, container, false)

        if (savedInstanceState != null) {
            viewModel.setNfcScreenIndex(savedInstanceState.getInt(INSTANCE_STATE_DISPLAYED_CHILD))
        }

        val chipSupportView = viewModel.uiState.value?.nfcScreen
        displayedChild = chipSupportView?.index ?: 0

        initViews(binding.root, 0, 0)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stopping the animation and removing the pending dismissal must happen before _binding is
        // cleared. dismissErrorState reaches updateProcessState, which reads binding and would
        // throw once it is null.
        binding.nfcAnimationLayout.instructionView.stop()
        handler.removeCallbacks(dismissErrorRunnable)

        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Read back in onCreateView to restore which child was visible.
        outState.putInt(INSTANCE_STATE_DISPLAYED_CHILD, displayedChild)
    }

    /**
     * Registers the receiver before starting to read, so an adapter change after the check in
     * startReading is still seen. Views are re-initialised only when a view exists.
     */
    override fun onStart() {
        super.onStart()

        viewModel.onDeviceOrientationConfiguration(activity?.requestedOrientation)
        registerNfcReceiver()
        view?.let { initViews(it, 0, 0) }
        startReading()
    }

    /**
     * Mirrors onStart. It clears errorShowing so that after a restart a waiting state is not held
     * back by an error from the previous session.
     */
    override fun onStop() {
        super.onStop()

        viewModel.logOrientationOnExit()
        unregisterNfcReceiver()
        stopReading()
        setInstructionVisible(false)
        updateInstructionCarousel(canShow = false)
        errorShowing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onConfigurationChanged only fires on later changes, so the view model receives the
        // current configuration here.
        val configuration = resources.configuration
        viewModel.onConfigurationChanged(configuration)

        viewModel.instructionData.observe(viewLifecycleOwner) { viewData ->
            updateAnimations(viewData)
        }

        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            updateUi(state)
        }

        observeNavigation(viewModel)
    }

    override fun primaryButtonPressed() {
        // Passes false, unlike the animation completion listener in initViews, which passes true.
        viewModel.onAnimationFinished(false)
    }

    /**
     * Uses _binding instead of binding because this may be called while no view exists.
     */
    override fun showProgress(show: Boolean) {
        super.showProgress(show)

        // The base-class call runs first. This only toggles the wait spinner inside the cancel
        // layout.
        _binding?.let {
            it.nfcReadLayout.includeCancelLayout.pbWaitProgress.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * The process counts as finished when cancelled on the animation child or before a read has
     * started.
     */
    override fun trackFragmentCancelledEvent() {
        cancelReportedFrom(processFinished = displayedChild == 0 || !viewModel.isReadStarted)
    }

    /**
     * The event depends on the visible child: the animation-finished event for child 0, the
     * NFC-finished event otherwise.
     */
    override fun trackFragmentPausedEvent() {
        if (displayedChild == 0) {
            trackEvent(NFCAnimationFinished("paused"))
        } else {
            trackEvent(NFCFinished("paused"))
        }
        super.trackFragmentPausedEvent()
    }

    /**
     * Same child-based choice as the paused event. switchToChild also calls this after an animated
     * change, so the new child's started event is tracked.
     */
    override fun trackFragmentStartedEvent() {
        if (displayedChild == 0) {
            trackEvent(NFCAnimationStarted())
        } else {
            trackEvent(NFCStarted())
        }
        super.trackFragmentStartedEvent()
    }

    companion object {
        private const val INSTANCE_STATE_DISPLAYED_CHILD = "instance_state_displayed_child"

        private const val LOG_TAG = "nfc_read"
        /**
         * Length of the window in which postPendingReset ignores repeated success states.
         */
        private const val ERROR_DISPLAY_DELAY = 500L
        /**
         * How long an error stays before dismissErrorRunnable re-renders the current state.
         */
        private const val ERROR_DISPLAY_TIME = 5000L
        /**
         * Delay between showing success and calling onSuccessShown; the accessibility variant
         * below is used when an accessibility service is enabled.
         */
        private const val ERROR_RELEASE_DISPLAY_TIME = 1000L
        private const val ERROR_RELEASE_DISPLAY_TIME_ACCESSIBILITY = 2000L
    }

    private var _binding: LegacyFragmentNfcBinding? = null

    /**
     * Only valid between onCreateView and onDestroyView; any access outside that window throws on
     * the !! operator.
     */
    private val binding: LegacyFragmentNfcBinding
        get() = _binding!!

    private val viewModel: NFCViewModel by viewModels()

    /**
     * 0 is the animation child and 1 is the reading child. switchToChild keeps it equal to the
     * switcher's index, and screen names, events, carousel and animation visibility all depend on
     * it.
     */
    private var displayedChild = 0

    /**
     * True while a success state has recently been handled; see postPendingReset.
     */
    private var delayPending = false

    // Broadcast receiver to handle NFC state changes
    private var nfcStateReceiver: BroadcastReceiver? = null

    /**
     * Ensures cancellation events are tracked at most once per fragment instance.
     */
    private var cancelReported = false

    // Set while an error or success state is displayed; waiting states are not shown meanwhile
    private var errorShowing = false

    /**
     * Kept as a field so the same instance can be removed in onDestroyView.
     */
    private val dismissErrorRunnable = Runnable { dismissErrorState() }

    /**
     * Sets child views (animation and reading) text messages.
     */
    private fun setupChildViews() {
        // For each child, displayedChild is set to that child's index while the base class
        // initialises it. The reading child gets no primary button text and the animation child
        // gets one. The saved index is then restored, so the visible child does not change.
        val previousDisplayedIndex = displayedChild

        // Reading layout
        displayedChild = 1
        val readingLayoutView = binding.nfcReadSwitcher.getChildAt(displayedChild)
        super.initViews(readingLayoutView, 0, 0)
        setTitle(R.string.readid_nfc_read_title)

        // Animation layout
        displayedChild = 0
        val animationLayoutView = binding.nfcReadSwitcher.getChildAt(displayedChild)
        super.initViews(animationLayoutView, R.string.readid_nfc_animation_primary_button, 0)

        displayedChild = previousDisplayedIndex
    }

    /**
     * Returns true while a window is open, and the caller then ignores the event. Otherwise it
     * opens a window that closes after ERROR_DISPLAY_DELAY and returns false. Example: a success
     * at t=0 returns false and schedules the reset for t=500; a second success at t=200 returns
     * true and is skipped.
     */
    private fun postPendingReset(): Boolean {
        if (delayPending) return true

        delayPending = true
        handler.postDelayed({ clearDelayPending() }, ERROR_DISPLAY_DELAY)
        return false
    }

    /**
     * Confirming skips reading; the negative "keep trying" button has no action, and the dialog is
     * cancelable.
     */
    private fun showSkipConfirmation() {
        LogUtils.i(LOG_TAG, "Show skip reading confirmation")

        showDialog(
            getString(R.string.readid_skip_reading),
            getString(R.string.readid_confirm_skip_message),
            R.string.readid_skip,
            { _, _ ->
                skipReading()
            },
            negativeTextRes = R.string.readid_keep_trying,
            isCancelable = true
        )
    }

    /**
     * Opened by startReading and by the receiver whenever NFC is off. It clears the status text
     * and hides the animation and carousel first, so no reading prompt stays behind the dialog.
     */
    private fun showNfcNotEnabledDialog() {
        LogUtils.i(LOG_TAG, "Show NFC not enabled error")

        context ?: return

        // Prevent multiple dialog showing at the same time
        if (isDialogShowing) return

        binding.nfcReadLayout.tvStatus.text = null
        setInstructionVisible(false)
        updateInstructionCarousel(canShow = false)

        val titleResId = R.string.readid_nfc_not_enabled_title
        val messageResId = R.string.readid_nfc_not_enabled_message
        val positiveButtonTextId = R.string.readid_settings
        // The dialog is not cancelable, so the user must either open settings or cancel, which
        // goes to the view model.
        val positiveButtonAction = DialogInterface.OnClickListener { _, _ ->
            openNfcSettings(activity)
        }
        val negativeButtonTextId = R.string.readid_cancel
        val negativeButtonAction = DialogInterface.OnClickListener { _, _ ->
            viewModel.onUserCancel()
        }
        showDialog(
            getString(titleResId),
            getString(messageResId),
            positiveButtonTextId,
            positiveButtonAction,
            negativeTextRes = negativeButtonTextId,
            negativeAction = negativeButtonAction,
            isCancelable = false
        )
    }

    /**
     * Needs the activity; returns without change when detached. Setting the field to null makes a
     * second call a no-op, which registerNfcReceiver relies on.
     */
    private fun unregisterNfcReceiver() {
        LogUtils.i(LOG_TAG, "Unregister NFC state receiver")
        val context = activity ?: return

        nfcStateReceiver?.let {
            context.unregisterReceiver(it)
            nfcStateReceiver = null
        }
    }

    /**
     * The carousel is shown only when all three hold: the caller allows it, the reading child is
     * visible, and the current state is a WaitingState with showCarousel. In every other case the
     * adapter is detached and the view hidden.
     */
    private fun updateInstructionCarousel(canShow: Boolean) {
        val instructionCarousel = binding.nfcReadLayout.instructionCarousel
        if (canShow && displayedChild == 1 && shouldShowCarousel()) {
            instructionCarousel.visibility = View.VISIBLE
            instructionCarousel.attachAdapter()
        } else {
            instructionCarousel.detachAdapter()
            instructionCarousel.visibility = View.GONE
        }
    }

    /**
     * Guarded by cancelReported so events are sent once. Order: read-process finished if a tag was
     * found, then the animation or NFC finished event for the visible child, then process finished
     * if requested, then the base cancelled event.
     */
    private fun cancelReportedFrom(processFinished: Boolean) {
        if (!cancelReported) {
            cancelReported = true
            if (viewModel.isTagFound) {
                trackEvent(
                    NFCReadProcessFinished("cancelled")
                )
            }
            if (displayedChild == 0) {
                trackEvent(
                    NFCAnimationFinished("cancelled")
                )
            } else {
                trackEvent(
                    NFCFinished("cancelled")
                )
            }

            if (processFinished) {
                trackEvent(NFCProcessFinished())
            }

            super.trackFragmentCancelledEvent()
        }
    }

    /**
     * A null viewData skips the data update but still refreshes visibility. Both visibility
     * helpers apply their own checks on the child and on the state, so passing true does not force
     * either view to show.
     */
    private fun updateAnimations(viewData: NFCAnimationViewData?) {
        viewData?.let {
            binding.nfcAnimationLayout.instructionView.setAnimationViewData(it)
            binding.nfcReadLayout.instructionCarousel.setViewData(it)
        }

        setInstructionVisible(true)
        updateInstructionCarousel(true)
    }

    /**
     * Unregistering first keeps repeated onStart calls from leaving two receivers registered.
     */
    private fun registerNfcReceiver() {
        LogUtils.i(LOG_TAG, "Register NFC state receiver")

        unregisterNfcReceiver()

        nfcStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Defaults to STATE_OFF when the broadcast has no state extra.
                val state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF)

                // The decision uses the adapter's current isEnabled rather than the broadcast
                // state, and each call tracks an enabled or disabled event. When disabled, the
                // dialog is skipped only if the broadcast itself says STATE_ON; transitional
                // states such as turning on or off still show it.
                val isNfcEnabled = isNfcEnabledFrom(context)
                if (isNfcEnabled) {
                    hideDialog()

                    view?.let { initViews(it, 0, 0) }

                    startReading()
                } else if (state != NfcAdapter.STATE_ON) {
                    showNfcNotEnabledDialog()
                }
            }
        }

        activity?.registerReceiver(
            nfcStateReceiver,
            IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED),
        )
    }

    /**
     * Order matters: the child is switched before the process state renders, so applyDisplayState
     * sees the new displayedChild. The view model is told each one-shot item (chip-support error,
     * read request, read error) was handled before the fragment acts on it.
     */
    private fun updateUi(state: NFCViewModel.UiState) {
        showProgress(state.loading)

        if (state.nfcScreen.index != displayedChild) {
            switchToChild(state.nfcScreen.index, true)
        }

        updateProcessState(state.processState)

        state.chipSupportError?.let {
            viewModel.onChipSupportErrorShown()
            showChipSupportError(it)
        }

        state.readRequest?.let {
            viewModel.onReadRequestHandled()
            startMrtdRead(it)
        }

        state.nfcReadError?.let {
            viewModel.onReadErrorShown()
            when (it) {
                is NFCViewModel.NfcReadError.WrongDocumentType -> {
                    showWrongDocumentError()
                }

                is NFCViewModel.NfcReadError.SkippableError -> {
                    showAccessControlError(it)
                }

                is NFCViewModel.NfcReadError.CarouselError -> {
                    showInterruptedError(it)
                }
            }
        }
    }

    /**
     * If no activity handles the NFC settings action, it falls back to the general wireless
     * settings screen.
     */
    private fun openNfcSettings(context: Context?) {
        LogUtils.i(LOG_TAG, "Open NFC settings")

        if (context == null) return

        try {
            context.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
        } catch (ex: ActivityNotFoundException) {
            context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        }
    }

    /**
     * Each branch either returns or calls applyDisplayState, which sets every element of the
     * reading layout at once.
     */
    private fun updateProcessState(state: NFCViewModel.ProcessState) {
        when (state) {
            is NFCViewModel.ProcessState.ReadingState -> {
                // Progress 0 marks the start of a read, so accessibility feedback is interrupted
                // once there, not on every progress step.
                if (state.progressPercentage == 0) {
                    interruptAccessibilityServices()
                }

                // A visible skip button means a skip confirmation could be open; the reading state
                // closes it so the user cannot skip mid-read.
                val isSkipVisible = binding.nfcReadLayout.tvSkipReading.visibility == View.VISIBLE
                if (isSkipVisible) {
                    // Hide a skip confirmation dialog that may still be open
                    hideDialog()
                }

                applyDisplayState(
                    showTitle = true,
                    progressText = state.textResId,
                    showProgressInfo = true,
                    progressInfoAsPercent = state.progressPercentage,
                    progressInfoCustomText = state.progressText
                )
            }

            is NFCViewModel.ProcessState.WaitingState -> if (!errorShowing) {
                applyDisplayState(
                    showTitle = true,
                    progressText = state.textResId,
                    showCarousel = state.showCarousel,
                    showSkip = state.allowSkip
                )
            }

            is NFCViewModel.ProcessState.ErrorState -> {
                interruptAccessibilityServices()

                LogUtils.w(LOG_TAG, "Show NFC error")

                // An error already on screen returns early, so neither the dismissal timer nor the
                // read restart is scheduled twice.
                if (binding.nfcReadLayout.tvError.visibility == View.VISIBLE) {
                    return
                }

                applyDisplayState(
                    showTitle = false,
                    showSkip = state.allowSkipReading,
                    showError = true
                )
                errorShowing = true
                // After ERROR_DISPLAY_TIME, errorShowing is cleared and the current state renders
                // again.
                handler.postDelayed(dismissErrorRunnable, ERROR_DISPLAY_TIME)

                if (state.restartReading) {
                    startReading()
                }
            }

            is NFCViewModel.ProcessState.SuccessState -> {
                val isSuccessVisible = binding.nfcReadLayout.ivSuccess.visibility == View.VISIBLE
                // Ignored when success is already shown or a success was handled within the last
                // ERROR_DISPLAY_DELAY, so onSuccessShown is scheduled once.
                if (isSuccessVisible || postPendingReset()) {
                    return
                }

                interruptAccessibilityServices()

                applyDisplayState(
                    showTitle = false,
                    showSuccess = true,
                    progressInfoCustomText = R.string.readid_chip_read
                )
                // Reuses errorShowing so incoming waiting states cannot replace the success
                // display before onSuccessShown runs.
                errorShowing = true
                val delayMillis = if (isAccessibilityServiceEnabled()) {
                    ERROR_RELEASE_DISPLAY_TIME_ACCESSIBILITY
                } else {
                    ERROR_RELEASE_DISPLAY_TIME
                }
                handler.postDelayed({ viewModel.onSuccessShown() }, delayMillis)
            }
        }
    }

    /**
     * Does nothing when the fragment is detached from its activity.
     */
    private fun startMrtdRead(request: MRTDReadRequest) {
        activity?.let { viewModel.startRead(it, request) }
    }

    /**
     * Moving to child 0 slides in from the left and moving to child 1 slides in from the right.
     * Without animation, both animations are cleared so the switch is instant. When the index
     * already matches, it tracks a screen event only if a tag was found. Afterwards the animation
     * runs only on child 0, where the carousel is also hidden; on child 1 the carousel is left as
     * it was.
     */
    private fun switchToChild(childIndex: Int, animated: Boolean) {
        if (animated) {
            if (childIndex == 0) {
                binding.nfcReadSwitcher.setInAnimation(context, R.anim.readid_slide_in_left)
                binding.nfcReadSwitcher.setOutAnimation(context, R.anim.readid_slide_out_right)
            } else {
                binding.nfcReadSwitcher.setInAnimation(context, R.anim.readid_slide_in_right)
                binding.nfcReadSwitcher.setOutAnimation(context, R.anim.readid_slide_out_left)
            }
        } else {
            binding.nfcReadSwitcher.inAnimation = null
            binding.nfcReadSwitcher.outAnimation = null
        }

        if (binding.nfcReadSwitcher.displayedChild != childIndex) {
            displayedChild = childIndex
            binding.nfcReadSwitcher.displayedChild = displayedChild
            // Started events are tracked only for animated switches, which come from uiState
            // changes, not from initialisation.
            if (animated) {
                trackScreenPresentedEvent()
                trackFragmentStartedEvent()
            }
            interruptAccessibilityServices()
        } else if (viewModel.isTagFound) {
            trackScreenPresentedEvent()
        }

        if (childIndex == 0) {
            updateInstructionCarousel(canShow = false)
            setInstructionVisible(true)
            return
        }
        setInstructionVisible(false)
    }

    /**
     * Every call sets each part of the reading layout, so a part left at its default is hidden or
     * cleared. A resource id of 0 means no text. A percent of -1 makes the bar indeterminate and
     * keeps the old percent text. Other values are rounded down to a multiple of 5, for example 47
     * shows "45%".
     */
    private fun applyDisplayState(
        showTitle: Boolean,
        progressText: Int = 0,
        showCarousel: Boolean = false,
        showSkip: Boolean = false,
        showSuccess: Boolean = false,
        showError: Boolean = false,
        progressInfoAsPercent: Int = 0,
        showProgressInfo: Boolean = false,
        progressInfoCustomText: Int = 0
    ) {
        binding.nfcReadLayout.tvTitle.visibility = if (showTitle) View.VISIBLE else View.GONE
        if (progressText == 0) {
            binding.nfcReadLayout.tvStatus.text = null
        } else {
            binding.nfcReadLayout.tvStatus.setText(progressText)
        }

        updateInstructionCarousel(showCarousel)

        binding.nfcReadLayout.tvSkipReading.visibility = if (showSkip) View.VISIBLE else View.GONE
        binding.nfcReadLayout.tvError.visibility = if (showError) View.VISIBLE else View.GONE
        binding.nfcReadLayout.ivSuccess.visibility = if (showSuccess) View.VISIBLE else View.GONE
        if (showSuccess) {
            (binding.nfcReadLayout.ivSuccess.drawable as? Animatable)?.start()
        }

        binding.nfcReadLayout.tvProgressInfo.visibility = if (progressInfoCustomText == 0) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The text is set only when the resolved string differs from what is already shown.
        if (progressInfoCustomText != 0 && binding.nfcReadLayout.tvProgressInfo.text != getString(
                progressInfoCustomText
            )
        ) {
            binding.nfcReadLayout.tvProgressInfo.setText(progressInfoCustomText)
        }

        binding.nfcReadLayout.pbReadProgress.isIndeterminate = progressInfoAsPercent == -1
        binding.nfcReadLayout.pbReadProgress.progress = progressInfoAsPercent
        // INVISIBLE rather than GONE keeps the bar's space in the layout when no progress is
        // shown.
        binding.nfcReadLayout.pbReadProgress.visibility = if (showProgressInfo) View.VISIBLE else View.INVISIBLE
        binding.nfcReadLayout.tvProgressPercent.text = if (progressInfoAsPercent == -1) {
            binding.nfcReadLayout.tvProgressPercent.text
        } else {
            "${progressInfoAsPercent / 5 * 5}%"
        }
        // The percent text appears only while an accessibility service is enabled.
        binding.nfcReadLayout.tvProgressPercent.visibility = if (showProgressInfo && isAccessibilityServiceEnabled()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * The animation runs only when requested and child 0 is visible; otherwise it is stopped and
     * hidden.
     */
    private fun setInstructionVisible(visible: Boolean) {
        val instructionView = binding.nfcAnimationLayout.instructionView
        if (visible && displayedChild == 0) {
            instructionView.visibility = View.VISIBLE
            instructionView.start()
        } else {
            instructionView.stop()
            instructionView.visibility = View.GONE
        }
    }

    /**
     * False when there is no state yet or the current state is not a WaitingState.
     */
    private fun shouldShowCarousel(): Boolean {
        val state = (viewModel.uiState.value?.processState as? NFCViewModel.ProcessState.WaitingState)
        return state != null && state.showCarousel
    }

    /**
     * A null context returns false without tracking. Otherwise every call tracks an enabled or
     * disabled event, so startReading and the receiver each add one. A null adapter counts as
     * disabled.
     */
    private fun isNfcEnabledFrom(context: Context?): Boolean {
        if (context == null) {
            return false
        }

        val nfcAdapter = NfcUtils.getNfcAdapter(context)
        if (nfcAdapter?.isEnabled == true) {
            trackEvent(NFCEnabled())
            return true
        } else {
            trackEvent(NFCDisabled())
            return false
        }
    }

    /**
     * Passes 0 as the negative text when skipping is not allowed. Retry is the positive button and
     * cancel is the third button.
     */
    private fun showAccessControlError(error: NFCViewModel.NfcReadError.SkippableError) {
        LogUtils.w(LOG_TAG, "Show access control error")

        val negativeButtonTextId = if (error.allowSkip) R.string.readid_skip_reading else 0
        val negativeButtonAction = DialogInterface.OnClickListener { _, _ ->
            skipReading()
        }
        val tertiaryButtonTextId: Int = R.string.readid_cancel
        val tertiaryButtonAction = DialogInterface.OnClickListener { _, _ ->
            viewModel.onUserCancel()
        }
        showDialog(
            getString(R.string.readid_access_control_error_title),
            getString(R.string.readid_access_control_error_message),
            R.string.readid_repeat_scan,
            { _, _ ->
                viewModel.onAccessControlRetry()
            },
            negativeButtonTextId,
            negativeButtonAction,
            tertiaryButtonTextId,
            tertiaryButtonAction,
            false
        )
    }

    /**
     * When the error offers the carousel, the message includes tips and a "view tips" button
     * restarts reading. The neutral button skips when allowed and cancels otherwise. "Try again"
     * clears isReadStarted before restarting.
     */
    private fun showInterruptedError(error: NFCViewModel.NfcReadError.CarouselError) {
        LogUtils.w(LOG_TAG, "Show NFC interrupted error")

        var messageTextId = R.string.readid_nfc_interrupt_error_message
        var negativeButtonTextId = 0
        if (error.showCarousel) {
            messageTextId = R.string.readid_nfc_interrupt_error_message_with_tips
            negativeButtonTextId = R.string.readid_view_tips
        }

        val neutralButtonTextId: Int
        val neutralButtonAction: DialogInterface.OnClickListener
        if (error.allowSkip) {
            neutralButtonTextId = R.string.readid_skip_reading
            neutralButtonAction = DialogInterface.OnClickListener { _, _ ->
                skipReading()
            }
        } else {
            neutralButtonTextId = R.string.readid_cancel
            neutralButtonAction = DialogInterface.OnClickListener { _, _ ->
                viewModel.onUserCancel()
            }
        }
        showDialog(
            getString(R.string.readid_nfc_interrupt_error_title),
            getString(messageTextId),
            R.string.readid_try_again,
            { _, _ ->
                if (viewModel.isReadStarted) {
                    viewModel.isReadStarted = false
                }
                startReading()
            },
            negativeButtonTextId,
            { _, _ ->
                startReading()
            },
            neutralButtonTextId,
            neutralButtonAction,
            true
        )
    }

    /**
     * Hides the animation and carousel first. NoChip gets its own wording, and every other
     * chip-support error uses the unsupported-document texts.
     */
    private fun showChipSupportError(error: NFCViewModel.ChipSupportError) {
        setInstructionVisible(false)
        updateInstructionCarousel(canShow = false)

        val titleTextId: Int
        val messageTextId: Int
        if (error is NFCViewModel.ChipSupportError.NoChip) {
            LogUtils.w(LOG_TAG, "No chip warning")

            titleTextId = R.string.readid_no_chip_warning_title
            messageTextId = R.string.readid_no_chip_warning_message
        } else {
            LogUtils.w(LOG_TAG, "Not supported document warning")

            titleTextId = R.string.readid_not_supported_chip_warning_title
            messageTextId = R.string.readid_not_supported_chip_warning_message
        }

        val primaryButtonTextId = R.string.readid_try_anyway
        // "Try anyway" marks the dialog dismissed in the view model, re-initialises the views and
        // restarts reading.
        val primaryButtonAction = DialogInterface.OnClickListener { _, _ ->
            viewModel.setChipSupportDialogDismissed(true)
            view?.let { initViews(it, 0, 0) }
            startReading()
        }

        val negativeButtonTextId: Int
        val negativeButtonAction: DialogInterface.OnClickListener

        if (error.skipAllowed) {
            negativeButtonTextId = R.string.readid_skip_reading
            negativeButtonAction = DialogInterface.OnClickListener { _, _ ->
                skipReading()
            }
        } else {
            negativeButtonTextId = R.string.readid_cancel
            negativeButtonAction = DialogInterface.OnClickListener { _, _ ->
                viewModel.onUserCancel()
            }
        }
        showDialog(
            getString(titleTextId),
            getString(messageTextId),
            primaryButtonTextId,
            primaryButtonAction,
            negativeTextRes = negativeButtonTextId,
            negativeAction = negativeButtonAction,
            isCancelable = false
        )
    }

    /**
     * Not cancelable: OK confirms to the view model and cancel cancels the flow.
     */
    private fun showWrongDocumentError() {
        LogUtils.w(LOG_TAG, "Show wrong document type error")

        showDialog(
            getString(R.string.readid_wrong_document_selected_error_title),
            getString(R.string.readid_wrong_document_selected_error_message),
            R.string.readid_ok,
            { _, _ ->
                viewModel.onWrongDocumentConfirmed()
            },
            negativeTextRes = R.string.readid_cancel,
            negativeAction = { _, _ ->
                viewModel.onUserCancel()
            },
            isCancelable = false
        )
    }

    /**
     * Tracks the skip, cancels the timeout job, hides the skip button so it cannot be used again,
     * then reports the read as finished.
     */
    private fun skipReading() {
        LogUtils.i(LOG_TAG, "Skip reading")

        trackEvent(NFCSkipClicked())
        stopReading()
        binding.nfcReadLayout.tvSkipReading.visibility = View.GONE
        viewModel.onReadFinished()
    }

    /**
     * The enabled check also tracks an NFC enabled or disabled event. When NFC is off, the dialog
     * is shown and the receiver restarts reading once the adapter is enabled.
     */
    private fun startReading() {
        LogUtils.i(LOG_TAG, "Start reading")

        if (isNfcEnabledFrom(context)) {
            viewModel.startReadLoop()
        } else {
            showNfcNotEnabledDialog()
        }
    }

    /**
     * Only cancels the view model's timeout job; the receiver and the views are left to the
     * caller.
     */
    private fun stopReading() {
        LogUtils.i(LOG_TAG, "Stop reading")

        viewModel.cancelTimeoutJob()
    }

    /**
     * Clears the flag and re-renders the latest state. A pending WaitingState then appears. If the
     * state is still the same ErrorState, its visible-error check returns early and the error
     * stays shown.
     */
    private fun dismissErrorState() {
        errorShowing = false
        viewModel.uiState.value?.processState?.let { updateProcessState(it) }
    }

    /**
     * Closes the window opened by postPendingReset, so the next success state is handled again.
     */
    private fun clearDelayPending() {
        delayPending = false
    }
}
