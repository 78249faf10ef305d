package com.pelmelin.core.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.pelmelin.core.R
import com.pelmelin.core.ReadIDData
import com.pelmelin.core.activities.BaseActivity
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.events.ReadIDEvent
import com.pelmelin.core.events.ScreenPresented
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.viewmodels.NavigableViewModel
import com.pelmelin.core.viewmodels.ReadIdFlowViewModel

/**
 * Base of every reader screen and page: tracks its events, carries out the navigation requests of
 * its view models and shows the reader's dialogs.
 */
@Keep
abstract class BaseFragment : Fragment() {

    /**
     * Scoped to this fragment by viewModels(), so every screen holds its own instance.
     */
    private val flowViewModel: ReadIdFlowViewModel by viewModels()
    /**
     * 0 means not backgrounded. onStop stamps it and onResume reads it and clears it.
     */
    private var backgroundedAt: Long = 0L
    /**
     * At most one dialog per fragment; showDialog dismisses the one before.
     */
    private var dialog: AlertDialog? = null

    /** Main-thread handler for the screens' delayed steps. */
    protected val handler = Handler(Looper.getMainLooper())

    /** Name of the screen in the tracked events. */
    abstract val screenName: String

    /** The screen a failure is reported for; pages inside a pager have none of their own. */
    open val screen: Screen? = null

    /**
     * Falls back to default resources when no flow is set, so styling never fails for lack of a
     * flow.
     */
    val uiResources: UIResources
        get() = ReadIDData.getFlow()?.uiResources ?: UIResources()

    /**
     * Dropped without notice when there is no flow or no tracker.
     */
    fun trackEvent(event: ReadIDEvent) {
        ReadIDData.getFlow()?.readIDTracker?.trackEvent(event)
    }

    /**
     * Hooks default to no-ops; subclasses override the events they report.
     */
    open fun trackFragmentStartedEvent() {}
    open fun trackFragmentSucceededEvent() {}
    open fun trackFragmentButtonSucceededEvent() {}
    open fun trackFragmentCancelledEvent() {}
    open fun trackFragmentPausedEvent() {}

    open fun trackScreenPresentedEvent() {
        trackEvent(ScreenPresented(screenName))
    }

    /**
     * ScreenFragment routes the system back press here.
     */
    open fun backButtonPressed() {}

    /** Gives [rootView] the background colour of the flow. */
    open fun initViews(rootView: View) {
        rootView.setBackgroundColor(uiResources.get(rootView.context, UIResources.ReadIDColor.BACKGROUND_COLOR))
    }

    /** Whether a screen reader (touch exploration) is running. */
    protected fun isAccessibilityServiceEnabled(): Boolean {
        val manager = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        // isEnabled alone is also true for services that don't read the screen aloud; touch
        // exploration narrows it to a screen reader.
        return manager?.isEnabled == true && manager.isTouchExplorationEnabled
    }

    /** Stops what a screen reader is saying, so a new announcement is heard at once. */
    protected fun interruptAccessibilityServices() {
        val manager = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        // interrupt() throws when accessibility is off, hence the check.
        if (manager?.isEnabled == true) {
            manager.interrupt()
        }
    }

    override fun onResume() {
        super.onResume()
        flowViewModel.startScreen()
        // Coming back from the background after the flow's timeout ends the flow.
        val reason = flowViewModel.checkBackgroundTimeout(System.currentTimeMillis(), backgroundedAt)
        // Cleared so that a pause and resume without onStop isn't measured from an older stop.
        backgroundedAt = 0L
        if (reason != null) {
            navigateTo(NavigationRequest.CancelWithFailure(reason))
        }
    }

    override fun onPause() {
        super.onPause()
        // A pause is tracked only when the screen stays: not when it is removed, the activity
        // finishes or it rotates.
        if (!isRemoving && activity?.isFinishing != true && activity?.isChangingConfigurations != true) {
            trackFragmentPausedEvent()
        }
    }

    override fun onStop() {
        super.onStop()
        // A rotation also stops the fragment; skipping it keeps a configuration change from
        // counting as time in the background.
        if (activity?.isChangingConfigurations != true) {
            backgroundedAt = System.currentTimeMillis()
        }
    }

    override fun onDestroyView() {
        // Dismissed before super so the dialog's window doesn't outlive the view.
        dialog?.dismiss()
        dialog = null
        super.onDestroyView()
    }

    /** Carries out each navigation request of [viewModel] once, while the view exists. */
    fun observeNavigation(viewModel: NavigableViewModel) {
        viewModel.navigation.observe(viewLifecycleOwner) { request ->
            if (request != null) {
                // Marked handled before navigating, because LiveData redelivers its last value to
                // a new observer, e.g. after the view is recreated.
                viewModel.markNavigationRequestHandled()
                navigateTo(request)
            }
        }
    }

    protected fun navigateTo(request: NavigationRequest) {
        // Nothing happens when not attached to a BaseActivity.
        val activity = activity as? BaseActivity ?: return
        when (request) {
            is NavigationRequest.NextToFragment -> {
                // The flow is reported finished before the activity moves to Finish.
                if (request.fragmentClass == Finish::class.java) finishFlow()
                activity.nextTo(request.fragmentClass, null)
            }
            is NavigationRequest.BackToFragment -> {
                if (request.fragmentClass == Finish::class.java) finishFlow()
                activity.backTo(request.fragmentClass)
            }
            is NavigationRequest.CancelWithFailure ->
                cancelWithFailure(request.reason, request.clearData, request.nfcAttempts)
            is NavigationRequest.ErrorOnSession -> {
                val reason = flowViewModel.mapThrowableToFailureReason(request.exception, false, true)
                showDialog(
                    getString(R.string.readid_connection_error_title),
                    getString(R.string.readid_connection_error_message),
                    R.string.readid_try_again,
                    { _, _ -> request.retryCallback() },
                    negativeTextRes = R.string.readid_cancel,
                    negativeAction = { _, _ -> cancelWithFailure(reason, true, request.nfcAttempts) },
                    isCancelable = false,
                )
            }
        }
    }

    private fun finishFlow() {
        flowViewModel.clearUserCancelledFailure()
        flowViewModel.sendFlowFinished()
    }

    private fun cancelWithFailure(reason: FailureReason, clearData: Boolean, nfcAttempts: Int) {
        trackFragmentCancelledEvent()
        // Fragments without a screen of their own, such as pager pages, report DOCUMENT_SELECTION.
        flowViewModel.reportFailureAndReset(reason, clearData, screen ?: Screen.DOCUMENT_SELECTION, nfcAttempts)
        flowViewModel.sendFlowFinished()
        (activity as? BaseActivity)?.backTo(Cancel::class.java)
    }

    val isDialogShowing: Boolean
        get() = dialog?.isShowing == true

    fun hideDialog() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Shows a dialog in the reader's colours; a button whose text is 0 is left out.
     */
    fun showDialog(
        title: String?,
        message: String?,
        @StringRes positiveTextRes: Int,
        positiveAction: DialogInterface.OnClickListener? = null,
        @StringRes neutralTextRes: Int = 0,
        neutralAction: DialogInterface.OnClickListener? = null,
        @StringRes negativeTextRes: Int = 0,
        negativeAction: DialogInterface.OnClickListener? = null,
        isCancelable: Boolean = true,
        onDismissAction: (() -> Unit)? = null,
    ) {
        // Without a context nothing is shown and the old dialog stays.
        val context = context ?: return
        // Only one dialog is kept; a new one replaces the one showing.
        dialog?.dismiss()
        val builder = AlertDialog.Builder(context, R.style.readid_dialog_theme)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(isCancelable)
        if (positiveTextRes != 0) builder.setPositiveButton(positiveTextRes, positiveAction)
        if (neutralTextRes != 0) builder.setNeutralButton(neutralTextRes, neutralAction)
        if (negativeTextRes != 0) builder.setNegativeButton(negativeTextRes, negativeAction)
        val newDialog = builder.create()
        // Read once here, so the colours match even if the flow changes before the dialog shows.
        val uiResources = uiResources
        // Message view and buttons exist only once the dialog is shown, so colours are applied in
        // the show listener.
        newDialog.setOnShowListener {
            newDialog.findViewById<TextView?>(android.R.id.message)
                ?.setTextColor(uiResources.get(context, UIResources.ReadIDColor.DIALOG_TEXT_COLOR))
            newDialog.window?.findViewById<View>(android.R.id.content)
                ?.setBackgroundColor(uiResources.get(context, UIResources.ReadIDColor.DIALOG_BACKGROUND_COLOR))
            for (which in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE)) {
                newDialog.getButton(which)
                    ?.setTextColor(uiResources.get(context, UIResources.ReadIDColor.DIALOG_BUTTON_TEXT_COLOR))
            }
        }
        // Fires only on cancel (back or outside tap), not when a button closes the dialog.
        onDismissAction?.let { action -> newDialog.setOnCancelListener { action() } }
        dialog = newDialog
        newDialog.show()
    }
}
