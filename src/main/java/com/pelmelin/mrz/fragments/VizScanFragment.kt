/*
 * Runs a camera screen that scans the visual zone of an identity document, shows progress and
 * quality messages, and then either moves on or shows a no-chip dialog. The lifecycle drives
 * capture: onStart asks the view model to start a session after 500 ms, and onStop cancels capture
 * and turns the torch off. The view model publishes UiState and ScanState through LiveData.
 * updateUi handles the camera permission, starts capture on the capture view and acts on the
 * chip-check outcome, while updateCaptureState drives the status view. The capture view reports
 * back through result, captureStatusUpdated and updateCaptureProgress, which forward to the view
 * model. OrientationLayout keeps a portrait and a landscape copy of each control and returns the
 * copy for the current orientation.
 */
package com.pelmelin.mrz.fragments

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.ColorFilter
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import com.pelmelin.core.R
import com.pelmelin.core.configuration.ManualInputMode
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.events.VIZCameraPermissionDeclined
import com.pelmelin.core.events.VIZCameraPermissionGranted
import com.pelmelin.core.events.VIZManualInputClicked
import com.pelmelin.core.events.VIZScanFinished
import com.pelmelin.core.events.VIZScanStarted
import com.pelmelin.core.events.VIZTorchClicked
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCWithAccessControlFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZBothSidesFlowInterface
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.fragments.ConfigurableRotationFragment
import com.pelmelin.core.fragments.ScreenFragment
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.mrz.databinding.VizBinding
import com.pelmelin.mrz.databinding.VizGuidanceIndicatorBinding
import com.pelmelin.mrz.viewmodels.VizScanViewModel
import com.pelmelin.mrz.viewmodels.VizScanViewModel.ScanState
import com.pelmelin.mrz.viewmodels.VizScanViewModel.NfcChipStatus
import com.pelmelin.mrz.viewmodels.VizScanViewModel.UiState
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.ocr.vizcapture.api.CaptureCompletion
import nl.galtatia.ocr.vizcapture.api.CaptureRequestConfiguration
import nl.galtatia.ocr.vizcapture.api.CaptureResult
import nl.galtatia.ocr.vizcapture.api.AlternativePageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.QualityAssessment
import nl.galtatia.ocr.vizcapture.api.VIZProgressIndicator
import nl.galtatia.ocr.vizcapture.api.VisualDocumentCaptureCallback

/**
 * The fragment is handed to the capture view as its progress indicator in updateGuidance and as
 * its capture callback in startCaptureSession, so capture events come straight back to the
 * overrides near the end of this class.
 */
internal class VizScanFragment : ScreenFragment(), ConfigurableRotationFragment, VisualDocumentCaptureCallback,
    VIZProgressIndicator {
    override val canRotateWithViewRecreation: Boolean = false
    override val screen: Screen
        get() = Screen.VIZ_SCAN
    override val screenName: String
        get() = "viz_scan"

    /**
     * Set only between onCreateView and onDestroyView; reading binding outside that window throws
     * through the !! operator.
     */
    private var _binding: VizBinding? = null
    private val binding get() = _binding!!
    /**
     * Built from the binding and the orientation at inflation time; onConfigurationChanged
     * switches it in place instead of rebuilding it.
     */
    private var _orientationLayout: OrientationLayout? = null
    private val orientationLayout get() = _orientationLayout!!
    /**
     * Inflated without attaching it to the root; its views are handed to the capture view in
     * updateGuidance, and updateStatusStyle styles them.
     */
    private var _guidanceBinding: VizGuidanceIndicatorBinding? = null
    private val guidanceBinding get() = _guidanceBinding!!
    /**
     * Filled by updateWireframe and read by updateGuidance, so setupFlow must run updateWireframe
     * first or the capture view would get a null overlay.
     */
    private var documentOverlay: View? = null

    private val viewModel: VizScanViewModel by viewModels()

    /**
     * Bundle key under which torchOn is saved and restored.
     */
    private val instanceStateTorchOn = "instance_state_torch_was_on"

    /**
     * Mirrors the last value passed to setTorchOn; updateTorch reapplies it when the torch button
     * is shown.
     */
    private var torchOn = false

    /**
     * The torch state is restored before inflation so the later updateTorch call can reapply it.
     * The orientation is read from the current resources configuration.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        savedInstanceState?.let {
            torchOn = it.getBoolean(instanceStateTorchOn)
        }
        _binding = VizBinding.inflate(inflater, container, false)
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        _orientationLayout = OrientationLayout(binding, isLandscape)
        _guidanceBinding = VizGuidanceIndicatorBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Clearing the references stops the fragment from holding views after they are destroyed;
     * later calls that read binding or orientationLayout would throw.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        _orientationLayout = null
        _guidanceBinding = null
        documentOverlay = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(instanceStateTorchOn, torchOn)
    }

    /**
     * Resets the attempt count, then schedules the session start on the inherited handler after
     * 500 ms. If onStop runs within that delay, stopVizCapture removes the pending task and the
     * session never starts.
     */
    override fun onStart() {
        super.onStart()

        viewModel.resetScanAttempts()

        // Resume the capture after a short delay
        handler.postDelayed({
            viewModel.startCaptureSession()
        }, 500)
    }

    /**
     * Stopping the screen cancels any capture in progress, drops pending delayed tasks and turns
     * the torch off.
     */
    override fun onStop() {
        super.onStop()

        stopVizCapture()
    }

    /**
     * Only the control copies are swapped. The safe call skips the swap when no view exists.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        _orientationLayout?.setLandscape(isLandscape)
    }

    /**
     * The capture view, the status view and the manual capture button stay hidden until the view
     * model requests a capture, which startCaptureSession then shows. setupFlow runs before the
     * observers are attached, so views are styled and wired before updateUi or updateCaptureState
     * first touch them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view, 0, 0)

        showProgress(true)
        binding.vizCaptureView.visibility = View.GONE
        binding.ptStatus.visibility = View.GONE
        orientationLayout.getManualCaptureButton().visibility = View.GONE

        setupFlow()

        viewModel.uiStateLiveData.observe(viewLifecycleOwner, ::updateUi)
        viewModel.scanStateLiveData.observe(viewLifecycleOwner, ::updateCaptureState)

        observeNavigation(viewModel)
    }

    /**
     * Without a flow nothing is wired or styled. The same sequence runs again from
     * onRepeatScanClicked for both-sides flows. updateWireframe must precede updateGuidance,
     * because updateGuidance reads the overlay it creates.
     */
    private fun setupFlow() {
        val flow = viewModel.flow ?: return
        bindClickListeners()
        updateDocumentPageLabels(flow)
        updateTextStyle(flow)
        updateStatusStyle(flow)
        updateWireframe(flow)
        updateGuidance(flow)
        updateButtons(flow)
        updateTorch(flow)
    }

    private fun bindClickListeners() {
        // Portrait and landscape back buttons have separate handlers, but both end in
        // viewModel.navigateToPreviousStep.
        binding.ivBackPortrait.setOnClickListener(::onCloseClick)
        binding.ivBackLandscape.setOnClickListener(::onBackClick)
    }

    /**
     * Tints both label backgrounds with the status background color through an SRC_IN filter and
     * sets both text colors. The landscape label gets the margin on its left and right, the
     * portrait label on its top and bottom, and their other margins are kept.
     */
    private fun updateDocumentPageLabels(flow: Flow) {
        val context = context ?: return
        val uiResources = flow.getUIResources()
        val backgroundColor = uiResources.get(context, UIResources.ReadIDColor.STATUS_BACKGROUND_COLOR)
        val textColor = uiResources.get(context, UIResources.ReadIDColor.STATUS_TEXT_COLOR)
        binding.tvDocumentPagePortrait.background.colorFilter = createColorFilter(backgroundColor)
        binding.tvDocumentPageLandscape.background.colorFilter = createColorFilter(backgroundColor)
        binding.tvDocumentPagePortrait.setTextColor(textColor)
        binding.tvDocumentPageLandscape.setTextColor(textColor)
        // The labels are cleared here. updateUi later fills in the label for the current
        // orientation from UiState.documentPageTextId.
        binding.tvDocumentPagePortrait.text = null
        binding.tvDocumentPageLandscape.text = null
        // Margin of the button label width plus a small gap on both ends of the label
        val margin = (resources.getDimension(com.pelmelin.mrz.R.dimen.readid_viz_button_label_width) +
            resources.getDimension(R.dimen.readid_margin_small)).toInt()
        binding.tvDocumentPageLandscape.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            setMargins(margin, topMargin, margin, bottomMargin)
        }
        binding.tvDocumentPagePortrait.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            setMargins(leftMargin, margin, rightMargin, margin)
        }
        // Asks the view model for the current page title; updateUi then applies it.
        viewModel.updatePageTitle()
    }

    /**
     * Applies the wireframe color to the guidance indicator border, the face placeholder tint and
     * the MRZ placeholder text. The MRZ placeholder also gets the readid_ocr_b font.
     */
    private fun updateStatusStyle(flow: Flow) {
        val context = context ?: return
        val statusColor = flow.getUIResources().get(context, UIResources.ReadIDColor.VIZ_WIREFRAME_COLOR)
        // mutate() gives this view its own drawable state, so changing the stroke does not change
        // other drawables loaded from the same resource.
        val backgroundDrawable = guidanceBinding.guidanceIndicator.background.mutate() as GradientDrawable
        val strokeWidthPx = resources.getDimensionPixelSize(com.pelmelin.mrz.R.dimen.readid_wireframe_stroke_width)
        backgroundDrawable.setStroke(strokeWidthPx, statusColor)
        guidanceBinding.faceImage.colorFilter = createColorFilter(statusColor)
        val typeface = ResourcesCompat.getFont(context, R.font.readid_ocr_b)
        guidanceBinding.mrz.typeface = typeface
        guidanceBinding.mrz.setTextColor(statusColor)
    }

    /**
     * The status view's background is tinted with the status background color and its icon with
     * the success color, and its text uses the status text color.
     */
    private fun updateTextStyle(flow: Flow) {
        val context = context ?: return
        val backgroundColorFilter = createColorFilter(flow.getUIResources().get(context, UIResources.ReadIDColor.STATUS_BACKGROUND_COLOR))
        val drawableColorFilter = createColorFilter(flow.getUIResources().get(context, UIResources.ReadIDColor.SUCCESS_COLOR))
        binding.ptStatus.setColorFilters(backgroundColorFilter, drawableColorFilter)

        binding.ptStatus.setTextColor(flow.getUIResources().get(context, UIResources.ReadIDColor.STATUS_TEXT_COLOR))
    }

    /**
     * Both orientation copies get the click listener, but only the current orientation's layout
     * gets its visibility set; applyOrientation carries that visibility over on rotation. Manual
     * input shows only for NFCWithAccessControlFlowInterface flows whose mode is not NONE.
     */
    private fun updateButtons(flow: Flow) {
        val listener = View.OnClickListener(::onManualInputClick)
        binding.ivManualInputPortrait.setOnClickListener(listener)
        binding.ivManualInputLandscape.setOnClickListener(listener)
        val showManualInput = flow is NFCWithAccessControlFlowInterface && flow.manualInputMode != ManualInputMode.NONE
        orientationLayout.getManualInputLayout().visibility = if (showManualInput) View.VISIBLE else View.GONE
    }

    /**
     * Each call creates a new overlay view.
     */
    private fun updateWireframe(flow: Flow) {
        val context = context ?: return
        val overlay = View(context)
        val wireframeDrawable = context.getDrawable(com.pelmelin.mrz.R.drawable.readid_wireframe) as GradientDrawable
        val colorStroke = overlay.resources.getDimensionPixelSize(com.pelmelin.mrz.R.dimen.readid_wireframe_stroke_width)
        wireframeDrawable.setStroke(
            colorStroke, flow.getUIResources().get(context, UIResources.ReadIDColor.SUCCESS_COLOR)
        )
        overlay.setBackgroundResource(com.pelmelin.mrz.R.drawable.readid_wireframe)
        // Stored so that updateGuidance can hand the overlay to the capture view.
        documentOverlay = overlay
    }

    /**
     * Hands the capture view the manual capture button of the current orientation, and
     * applyOrientation replaces it after a rotation. Passing this fragment as progress indicator
     * routes progress into updateCaptureProgress. Touch-to-focus and the shutter sound are set
     * only for VIZFlowInterface flows; for other flows the capture view keeps its own settings.
     */
    private fun updateGuidance(flow: Flow) {
        val context = context ?: return
        binding.vizCaptureView.apply {
            setManualCaptureButton(orientationLayout.getManualCaptureButton())
            setLetterColor(flow.getUIResources().get(context, UIResources.ReadIDColor.SUCCESS_COLOR))
            setGuidanceIndicator(guidanceBinding.guidanceIndicator)
            setGuidanceFaceImagePlaceholder(guidanceBinding.faceImage)
            setGuidanceMRZPlaceholder(guidanceBinding.mrz)
            setGuidanceIndicatorCornerRadius(context.resources.getDimensionPixelSize(com.pelmelin.mrz.R.dimen.readid_wireframe_corner_radius))
            setDocumentOverlay(documentOverlay)
            setProgressIndicator(this@VizScanFragment)
            (flow as? VIZFlowInterface)?.let { visizFlow ->
                isTouchToFocusEnabled = visizFlow.isTouchToFocusEnabled
                isShutterSoundEnabled = visizFlow.shouldPlayShutterSound()
            }
        }
    }

    /**
     * Listeners go on both torch buttons every time. The torch layout shows only when a context
     * exists, the flow is a VIZFlowInterface that asks for the button, and the capture view
     * reports a torch. Because startCaptureSession calls this again after capturePage,
     * availability is checked again once capture has begun. Hiding the layout leaves torchOn
     * unchanged.
     */
    private fun updateTorch(flow: Flow) {
        val context = context
        binding.tbTorchPortrait.setOnClickListener(::onTorchClick)
        binding.tbTorchLandscape.setOnClickListener(::onTorchClick)
        if (context != null && flow is VIZFlowInterface && flow.shouldShowTorchButton() && binding.vizCaptureView.isTorchAvailable) {
            setTorchOn(torchOn)
            orientationLayout.getTorchLayout().visibility = View.VISIBLE
        } else {
            orientationLayout.getTorchLayout().visibility = View.GONE
        }
    }

    /**
     * Builds one of two dialogs. When a rationale is to be shown, OK requests the permission
     * again. Otherwise the message adds guidance about app settings, and the positive button opens
     * the app's details screen. The dialog cannot be dismissed without a button; Cancel ends the
     * flow with CAMERA_PERMISSION_DENIED.
     */
    private fun showCameraPermissionDialog() {
        val shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
        val message: String
        val positiveTitle: Int
        val onPositive: DialogInterface.OnClickListener
        if (shouldShowRationale) {
            message = getString(com.pelmelin.core.R.string.readid_camera_permission_error_message)
            positiveTitle = com.pelmelin.core.R.string.readid_ok
            onPositive = DialogInterface.OnClickListener(::requestCameraPermission)
        } else {
            val baseMessage = getString(com.pelmelin.core.R.string.readid_camera_permission_error_message)
            val guidance = getString(com.pelmelin.core.R.string.readid_grant_permission_in_app_settings)
            message = "$baseMessage $guidance"
            positiveTitle = com.pelmelin.core.R.string.readid_settings
            onPositive = DialogInterface.OnClickListener(::openAppSettings)
        }

        LogUtils.i(screenName, message)
        showDialog(
            getString(com.pelmelin.core.R.string.readid_permission_required_error_title),
            message,
            positiveTitle,
            onPositive,
            negativeTextRes = com.pelmelin.core.R.string.readid_cancel,
            negativeAction = DialogInterface.OnClickListener(::onCameraPermissionCancelled),
            isCancelable = false
        )
    }

    private fun onBackClick(ignored: View) = viewModel.navigateToPreviousStep()

    private fun onCloseClick(ignored: View) = viewModel.navigateToPreviousStep()

    /**
     * Neutral button of the no-chip dialog, for both the Continue and the Skip reading labels; it
     * records success and moves on, the same way onSuccessDelayed does.
     */
    private fun onContinueClicked(
        @Suppress("UNUSED_PARAMETER") dialog: DialogInterface,
        @Suppress("UNUSED_PARAMETER") which: Int
    ) {
        trackFragmentSucceededEvent()
        viewModel.continueToNextScreen()
    }

    /**
     * For both-sides flows the VIZ data is reset, and setupFlow restyles the screen and refreshes
     * the page title. Other flows reset the ReadID data instead. In both cases the attempt count
     * is reset and a new session is started.
     */
    private fun onRepeatScanClicked(@Suppress("UNUSED_PARAMETER") dialog: DialogInterface, @Suppress("UNUSED_PARAMETER") which: Int) {
        if (viewModel.flow is NFCWithVIZBothSidesFlowInterface) {
            viewModel.resetVizData()
            setupFlow()
        } else {
            viewModel.resetReadIdData()
        }
        viewModel.resetScanAttempts()
        viewModel.startCaptureSession()
    }

    private fun onCameraPermissionCancelled(@Suppress("UNUSED_PARAMETER") dialog: DialogInterface, @Suppress("UNUSED_PARAMETER") which: Int) {
        navigateTo(NavigationRequest.CancelWithFailure(FailureReason.CAMERA_PERMISSION_DENIED))
    }

    private fun onTorchClick(button: View) {
        trackEvent(VIZTorchClicked())
        setTorchOn(!torchOn)
    }

    private fun onManualInputClick(button: View) {
        trackEvent(VIZManualInputClicked())
        openManualInput()
    }

    private fun onFailureCancelled(@Suppress("UNUSED_PARAMETER") dialog: DialogInterface, @Suppress("UNUSED_PARAMETER") which: Int) {
        navigateTo(NavigationRequest.CancelWithFailure(FailureReason.USER_CANCELLED))
    }

    /**
     * Records the scan as cancelled, which also notifies the view model through the
     * trackFragmentCancelledEvent override, before navigating to VIZManualInputFragment.
     */
    private fun openManualInput() {
        LogUtils.i(screenName, "Show manual input")
        trackFragmentCancelledEvent()
        navigateTo(NavigationRequest.NextToFragment(VIZManualInputFragment::class.java))
    }

    /**
     * SRC_IN keeps the drawable's shape and alpha but replaces its colors with the given color.
     */
    private fun createColorFilter(color: Int): ColorFilter? {
        return BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
    }

    /**
     * Does nothing without an activity. The package: URI points the settings intent at this app's
     * own details screen.
     */
    private fun openAppSettings(
        @Suppress("UNUSED_PARAMETER") dialog: DialogInterface,
        @Suppress("UNUSED_PARAMETER") which: Int
    ) {
        val context = activity ?: return
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${context.packageName}")
        )
        startActivity(intent)
    }

    /**
     * Setting the flag makes the next trackFragmentStartedEvent skip VIZScanStarted.
     */
    private fun requestCameraPermission(
        @Suppress("UNUSED_PARAMETER") dialog: DialogInterface,
        @Suppress("UNUSED_PARAMETER") which: Int
    ) {
        permissionRequested = true
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    /**
     * The binding holds both a portrait and a landscape copy of each control. Only the copies for
     * the current orientation stay visible, and the getters return those copies.
     */
    private class OrientationLayout(
        private val binding: VizBinding,
        isLandscape: Boolean
    ) {
        private var landscape = isLandscape

        /**
         * Applying the orientation at construction hides the other orientation's copies from the
         * start.
         */
        init {
            applyOrientation(landscape)
        }

        fun getDocumentPageLabel(): TextView = if (landscape) binding.tvDocumentPageLandscape else binding.tvDocumentPagePortrait

        fun getManualInputLayout(): LinearLayout = if (landscape) binding.llManualInputLandscape else binding.llManualInputPortrait

        fun getManualCaptureButton(): Button = if (landscape) binding.btnManualCaptureLandscape else binding.btnManualCapturePortrait

        fun getTorchLayout(): LinearLayout = if (landscape) binding.llTorchLandscape else binding.llTorchPortrait

        fun getTorchButton(): ToggleButton = if (landscape) binding.tbTorchLandscape else binding.tbTorchPortrait

        fun getTorchLabel(): TextView = if (landscape) binding.tvTorchLandscape else binding.tvTorchPortrait

        /**
         * Without the check, a call with the unchanged orientation would copy the hidden copies'
         * GONE state onto the visible ones and hide every control.
         */
        fun setLandscape(isLandscape: Boolean) {
            if (isLandscape != landscape) {
                applyOrientation(isLandscape)
            }
        }

        /**
         * Moves state from the old orientation's copies to the new ones, then hides the old
         * copies. Visibility, content description, label text and toggle state move, but click
         * listeners do not, since both copies already have their own.
         */
        private fun applyOrientation(isLandscape: Boolean) {
            landscape = isLandscape

            if (isLandscape) {
                copyVisibility(binding.ivBackPortrait, binding.ivBackLandscape)
                copyLabel(binding.tvDocumentPagePortrait, binding.tvDocumentPageLandscape)
                copyLabel(binding.btnManualCapturePortrait, binding.btnManualCaptureLandscape)
                copyVisibility(binding.llManualInputPortrait, binding.llManualInputLandscape)
                copyVisibility(binding.llTorchPortrait, binding.llTorchLandscape)
                copyToggle(binding.tbTorchPortrait, binding.tbTorchLandscape)
                copyLabel(binding.tvTorchPortrait, binding.tvTorchLandscape)
            } else {
                copyVisibility(binding.ivBackLandscape, binding.ivBackPortrait)
                copyLabel(binding.tvDocumentPageLandscape, binding.tvDocumentPagePortrait)
                copyLabel(binding.btnManualCaptureLandscape, binding.btnManualCapturePortrait)
                copyVisibility(binding.llManualInputLandscape, binding.llManualInputPortrait)
                copyVisibility(binding.llTorchLandscape, binding.llTorchPortrait)
                copyToggle(binding.tbTorchLandscape, binding.tbTorchPortrait)
                copyLabel(binding.tvTorchLandscape, binding.tvTorchPortrait)
            }

            // The status view is rotated 90 degrees in portrait and upright in landscape.
            binding.ptStatus.rotation = if (isLandscape) 0f else 90f

            // Re-apply the manual capture button of the new orientation
            binding.vizCaptureView.setManualCaptureButton(getManualCaptureButton())
        }

        /**
         * Any state other than VISIBLE, including INVISIBLE, becomes GONE on the target, and the
         * source always ends up GONE.
         */
        private fun copyVisibility(source: View, target: View) {
            target.visibility = if (source.visibility == View.VISIBLE) {
                View.VISIBLE
            } else {
                View.GONE
            }
            target.contentDescription = source.contentDescription
            // Hide the view of the other orientation
            source.visibility = View.GONE
        }

        /**
         * The text moves with the visibility, so the new copy shows the same label the old one
         * had.
         */
        private fun copyLabel(source: TextView, target: TextView) {
            target.text = source.text
            copyVisibility(source, target)
        }

        /**
         * Only the button's checked state moves. torchOn and the capture view's torch are not
         * touched.
         */
        private fun copyToggle(source: ToggleButton, target: ToggleButton) {
            target.isChecked = source.isChecked
            copyVisibility(source, target)
        }
    }

    /**
     * displayContinue wins when both flags are true, and with neither flag only a plea to repeat
     * the scan is added. The positive button repeats the scan, the neutral button always runs
     * onContinueClicked, and Cancel ends the flow with USER_CANCELLED. The dialog is not
     * cancelable.
     */
    private fun showNoChipError(displayContinue: Boolean, displaySkipReading: Boolean) {
        LogUtils.w(screenName, "Show no NFC chip error")
        val message: String
        val neutralTitle: Int
        when {
            displayContinue -> {
                message = getString(com.pelmelin.core.R.string.readid_no_chip_error_message) +
                    ' ' + getString(com.pelmelin.core.R.string.readid_repeat_or_continue)
                neutralTitle = com.pelmelin.core.R.string.readid_continue
            }
            displaySkipReading -> {
                message = getString(com.pelmelin.core.R.string.readid_no_chip_error_message) +
                    ' ' + getString(com.pelmelin.core.R.string.readid_repeat_or_skip)
                neutralTitle = com.pelmelin.core.R.string.readid_skip_reading
            }
            else -> {
                message = getString(com.pelmelin.core.R.string.readid_no_chip_error_message) +
                    ' ' + getString(com.pelmelin.core.R.string.readid_please_repeat_scan)
                // No neutral title resource is given in this case, only zero.
                neutralTitle = 0
            }
        }
        showDialog(
            getString(com.pelmelin.core.R.string.readid_no_chip_warning_title),
            message,
            com.pelmelin.core.R.string.readid_repeat_scan,
            DialogInterface.OnClickListener(::onRepeatScanClicked),
            neutralTitle,
            DialogInterface.OnClickListener(::onContinueClicked),
            com.pelmelin.core.R.string.readid_cancel,
            DialogInterface.OnClickListener(::onFailureCancelled),
            false
        )
    }

    /**
     * Passing null to removeCallbacksAndMessages drops every pending task on the handler,
     * including the delayed session start from onStart and the delayed success from
     * handleNfcChipStatus. Turning the torch off also sets torchOn to false.
     */
    private fun stopVizCapture() {
        LogUtils.i(screenName, "Stop VIZ capture")
        handler.removeCallbacksAndMessages(null)
        binding.vizCaptureView.cancelPageCapture()
        setTorchOn(false)
        LogUtils.i(screenName, "VIZ capture stopped")
    }

    /**
     * Keeps torchOn, the capture view's torch, the current orientation's toggle and its label in
     * step. The other orientation's toggle catches up through copyToggle on rotation.
     */
    private fun setTorchOn(on: Boolean) {
        LogUtils.i(screenName, "Set torch ${if (on) "on" else "off"}")
        torchOn = on
        binding.vizCaptureView.isTorchOn = on
        orientationLayout.getTorchButton().isChecked = on
        val torchLabel = if (on) com.pelmelin.core.R.string.readid_torch_on else com.pelmelin.core.R.string.readid_torch_off
        orientationLayout.getTorchLabel().setText(torchLabel)
    }

    /**
     * Skips VIZScanStarted once after a permission request, then clears the flag, so one request
     * suppresses exactly one start event.
     */
    override fun trackFragmentStartedEvent() {
        if (!permissionRequested) {
            trackEvent(VIZScanStarted())
        }
        permissionRequested = false
        super.trackFragmentStartedEvent()
    }

    override fun trackFragmentPausedEvent() {
        trackEvent(VIZScanFinished("paused"))
        super.trackFragmentPausedEvent()
    }

    /**
     * The view model is notified before the base class records the event; the same order holds for
     * success below.
     */
    override fun trackFragmentCancelledEvent() {
        viewModel.onVizScanCancelled()
        super.trackFragmentCancelledEvent()
    }

    override fun trackFragmentSucceededEvent() {
        viewModel.onVizScanSucceeded()
        super.trackFragmentSucceededEvent()
    }

    override fun trackScreenPresentedEvent() {
        viewModel.onScreenPresented(screenName)
    }

    /**
     * The system back button takes the same path as both on-screen back buttons.
     */
    override fun backButtonPressed() {
        viewModel.navigateToPreviousStep()
    }

    /**
     * For every status this cancels the capture timeout and the white background message. Only
     * SUCCESS with a non-null result is stored in the view model; FAILURE and CANCELLED are only
     * logged here.
     */
    override fun result(
        status: CaptureCompletion,
        result: CaptureResult?,
        captureRequestConfiguration: CaptureRequestConfiguration,
        allowedPageConfigurations: List<PageCaptureConfiguration>,
        throwable: Throwable?
    ) {
        LogUtils.d(screenName, "result")
        LogUtils.d(screenName, "- Capture completion: $status")
        viewModel.cancelCaptureTimeout()
        viewModel.stopDisplayingWhiteBackgroundMessage()
        when (status) {
            CaptureCompletion.SUCCESS -> {
                if (result != null) {
                    viewModel.storeCaptureResult(result)
                }
            }
            CaptureCompletion.FAILURE -> LogUtils.e(screenName, "Failure: ${throwable?.message}")
            CaptureCompletion.CANCELLED -> LogUtils.i(screenName, "Cancelled")
        }
    }

    /**
     * Runs 1000 ms after an OK chip status, unless stopVizCapture clears the handler first.
     */
    private fun onSuccessDelayed() {
        trackFragmentSucceededEvent()
        viewModel.continueToNextScreen()
    }

    /**
     * Both arguments may be null; they are logged and the quality assessment is passed to the view
     * model as it is.
     */
    override fun captureStatusUpdated(
        captureConfiguration: PageCaptureConfiguration?,
        qualityAssessment: QualityAssessment?
    ) {
        LogUtils.d(screenName, "captureStatusUpdated")
        LogUtils.d(screenName, "- Page capture configuration: ${captureConfiguration?.description}")
        LogUtils.d(screenName, "- Quality assessment: $qualityAssessment")
        viewModel.onQualityAssessment(qualityAssessment)
    }

    /**
     * Called by the capture view through the VIZProgressIndicator it was given in updateGuidance.
     */
    override fun updateCaptureProgress(captureProgress: Float) {
        viewModel.onCaptureProgress(captureProgress)
    }

    /**
     * One-shot fields are acted on and then cleared or reset through the view model, so the same
     * request is not handled twice when LiveData delivers the latest state again, for example to a
     * new view. The order matters: a validated result stops capture before the chip status posts
     * its delayed success, so that post survives the handler clear.
     */
    private fun updateUi(ui: UiState) {
        ui.documentPageTextId?.let { titleRes ->
            orientationLayout.getDocumentPageLabel().setText(titleRes)
        }
        showProgress(ui.isLoading)

        // When the permission is missing, ensureCameraPermission starts a request or shows the
        // dialog, and capture restarts later from the launcher callback once the permission is
        // granted.
        if (ui.isCameraPermissionRequested) {
            viewModel.resetToDefaultDocumentState()
            if (ensureCameraPermission()) {
                viewModel.restartCapture()
            }
        }
        if (ui.hasValidatedVizResult) {
            stopVizCapture()
            viewModel.clearStoredVizResult()
        }

        // The stored value is the outcome of the chip check, an NfcChipStatus.
        ui.storedVizResult?.let { chipCheckResult ->
            handleNfcChipStatus(chipCheckResult)
            viewModel.clearStoredVizResult()
        }

        // The request carries everything capturePage needs. It is reset right after use so capture
        // is not started twice.
        ui.vizCaptureRequested?.let { pendingStart ->
            startCaptureSession(
                pendingStart.flow,
                pendingStart.readIDSession,
                pendingStart.mainPageCaptureConfigurations,
                pendingStart.alternativePageCaptureConfigurations,
                pendingStart.captureRequestConfiguration
            )
            viewModel.resetCaptureRequest()
        }
    }

    /**
     * OK moves on after 1000 ms, and every other status opens the no-chip dialog. At most one of
     * the two flags can be true, since each compares against a different constant.
     */
    private fun handleNfcChipStatus(chipCheckResult: NfcChipStatus) {
        if (chipCheckResult == NfcChipStatus.OK) {
            handler.postDelayed({ onSuccessDelayed() }, 1000)
            return
        }
        showNoChipError(
            chipCheckResult == NfcChipStatus.NO_CHIP_WITH_CONTINUE,
            chipCheckResult == NfcChipStatus.NO_CHIP_WITH_SKIP_READING
        )
    }

    /**
     * The flow is used only to re-check the torch once capture has begun. This fragment is passed
     * as the capture callback, so results arrive in result.
     */
    private fun startCaptureSession(
        flow: Flow,
        session: ReadIDSession,
        captureConfiguration: PageCaptureConfiguration,
        allowedConfigurations: List<AlternativePageCaptureConfiguration>,
        captureRequestConfiguration: CaptureRequestConfiguration
    ) {
        binding.vizCaptureView.visibility = View.VISIBLE
        binding.vizCaptureView.capturePage(
            captureConfiguration,
            allowedConfigurations,
            captureRequestConfiguration,
            session,
            this
        )
        LogUtils.i(screenName, "VIZ capture started")
        updateTorch(flow)
    }

    /**
     * Does nothing without a context or a flow. The percentage drives the status view's progress:
     * Success sets it to 100 and QualityProblem to 0.
     */
    private fun updateCaptureState(captureState: ScanState) {
        val context = context ?: return
        val flow = viewModel.flow ?: return

        when (captureState) {
            is ScanState.Empty -> {
                binding.ptStatus.visibility = View.GONE
                // The cast picks the CharSequence overload so that a null text can be passed.
                binding.ptStatus.setText(null as CharSequence?)
            }
            is ScanState.Success -> {
                // Pending accessibility speech is cut off so the success message comes through,
                // and haptic feedback confirms it.
                interruptAccessibilityServices()
                binding.ptStatus.visibility = View.VISIBLE
                binding.ptStatus.setProgressPercentage(100)
                binding.ptStatus.setText(com.pelmelin.core.R.string.readid_document_scanned)
                binding.ptStatus.setIconWithColorFilter(
                    com.pelmelin.mrz.R.drawable.readid_checkmark_success,
                    createColorFilter(
                        flow.getUIResources().get(context, UIResources.ReadIDColor.STATUS_TEXT_COLOR)
                    )
                )
                binding.ptStatus.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
            }
            is ScanState.Progress -> {
                // Accessibility speech is interrupted only when progress starts from 0. For
                // example, after a QualityProblem sets 0, the next Progress interrupts again,
                // while a step from 40 to 60 does not.
                if (binding.ptStatus.getProgressPercentage() == 0) {
                    interruptAccessibilityServices()
                }
                binding.ptStatus.visibility = View.VISIBLE
                binding.ptStatus.setProgressPercentage(captureState.percentage)
                binding.ptStatus.setText(com.pelmelin.core.R.string.readid_viz_scan_in_progress)
                binding.ptStatus.clearIcon()
            }
            is ScanState.QualityProblem -> {
                binding.ptStatus.visibility = View.VISIBLE
                binding.ptStatus.setProgressPercentage(0)
                binding.ptStatus.setText(captureState.messageRes)
                binding.ptStatus.clearIcon()
            }
        }
    }

    /**
     * Set before each permission request and consumed by trackFragmentStartedEvent.
     */
    private var permissionRequested = false

    /**
     * Registered in a field initializer, because registerForActivityResult has to be called before
     * the fragment is created. A grant restarts capture, and a denial shows the permission dialog.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            LogUtils.i(screenName, "Camera permission granted")
            trackEvent(VIZCameraPermissionGranted())
            viewModel.restartCapture()
        } else {
            LogUtils.w(screenName, "Camera permission denied")
            trackEvent(VIZCameraPermissionDeclined())
            showCameraPermissionDialog()
        }
    }

    /**
     * Returns true only when the permission is already granted. Without a context it returns false
     * and does nothing. Otherwise it returns false after showing the dialog when a rationale is
     * due, or after launching the system request directly.
     */
    private fun ensureCameraPermission(): Boolean {
        val context = context ?: return false
        val hasPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
        if (hasPermission) {
            return true
        }

        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            showCameraPermissionDialog()
        } else {
            permissionRequested = true
            permissionLauncher.launch(Manifest.permission.CAMERA)
            LogUtils.i(screenName, "Requesting camera permission...")
        }
        return false
    }

}
