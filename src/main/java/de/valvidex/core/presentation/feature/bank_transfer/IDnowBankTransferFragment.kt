/*
 * Hosts a third-party bank-transfer wizard inside a fragment and reports its outcome back to the
 * host activity. The companion's showMe puts the session key into the fragment arguments.
 * onViewCreated binds the close button, loading animation and logo, and resets the aborted flag
 * and the stored success flag. launchBankTransfer then swaps the wizard, themed from the app's
 * style colors, into a child container and registers a session listener. On finish or abort, that
 * listener runs finishBankTransfer, which stores the result, shows a loading animation and asks
 * the activity to continue with the bank-transfer-end state; a network error instead hides the
 * fragment. onDestroy removes the tagged wizard child.
 */
package de.valvidex.core.presentation.feature.bank_transfer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.daltelor.xs2awizard.components.XS2AWizardLanguage
import com.daltelor.xs2awizard.components.theme.XS2ATheme
import com.daltelor.xs2awizard.components.theme.interop.XS2AAlignmentHorizontal
import com.daltelor.xs2awizard.components.theme.interop.XS2AColor
import com.daltelor.xs2awizard.components.theme.interop.XS2AShape
import com.daltelor.xs2awizard.components.theme.interop.XS2AShape.ShapeType
import com.daltelor.xs2awizard.components.theme.styles.ButtonStyle
import com.daltelor.xs2awizard.components.theme.styles.LogoVariation
import com.daltelor.xs2awizard.components.theme.styles.PaddingMarginConfiguration
import com.daltelor.xs2awizard.components.theme.styles.ParagraphStyle
import com.daltelor.xs2awizard.components.theme.styles.SizeConstraint
import com.daltelor.xs2awizard.components.theme.styles.TextFieldType
import com.daltelor.xs2awizard.wrappers.XS2AWizardFragment
import com.daltelor.xs2awizard.wrappers.setXs2aCallbacks

import de.valvidex.ai.websocket.SessionState
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.domain.storage.IDnowCustomerConfig
import de.valvidex.core.domain.storage.IDnowDataStorageManager
import de.valvidex.core.domain.storage.IDnowStyle
import de.valvidex.core.domain.storage.IDnowStyle.getColor
import de.valvidex.core.domain.storage.IDnowTextData
import de.valvidex.core.presentation.base.IDnowBaseActivity
import de.valvidex.core.presentation.base.IDnowFragmentManager
import de.valvidex.core.presentation.feature.IDnowActivityCallback

import androidx.core.content.ContextCompat

import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import app.idnow.support.BankTransferListener
import app.idnow.support.InsightsTracker
import app.idnow.support.LottieAnimationHelper
import app.idnow.support.SessionListener
import app.idnow.support.UrlRedirector
import app.idnow.support.ViewInsets

import res.R

class IDnowBankTransferFragment : Fragment() {

    /**
     * Set only when the hosting context implements the callback interface and null otherwise, so
     * every use goes through a safe call and quietly does nothing without it.
     */
    private var activityCallback: IDnowActivityCallback? = null

    /**
     * View references are bound in onViewCreated and cleared in onDestroyView, so the fragment
     * holds no views after its view is torn down.
     */
    private var imageLoading: LottieAnimationView? = null
    private var tuvLogo: ImageView? = null
    private var abortIcon: LottieAnimationView? = null

    // set when the user aborts; errors reported after that are not logged
    private val isProcessAborted = AtomicBoolean(false)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IDnowActivityCallback) activityCallback = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_idnow_bank_transfer, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the timed screen event opened in launchBankTransfer, covering a fragment
        // destroyed without a finish or abort.
        InsightsTracker.endEvent("TS_Bank transfer webview screen")
        // Looks up the wizard by the same tag used when it was added; commitAllowingStateLoss lets
        // the removal run even after state was saved, where a plain commit would throw.
        childFragmentManager.findFragmentByTag("banktransfer_fragment")?.let { fragmentFound ->
            childFragmentManager.beginTransaction()
                .remove(fragmentFound)
                .commitAllowingStateLoss()
        }

        // Cleared so that listener calls arriving after destruction find null and skip the
        // activity step.
        activityCallback = null
    }

    override fun onDestroyView() {
        super.onDestroyView()

        tuvLogo = null
        abortIcon = null
        imageLoading = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewInsets.setupInsets(view)

        // Keeps the window from resizing or panning when the keyboard opens inside the wizard.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        imageLoading = view.findViewById(R.id.fragment_bank_transfer_icon_loading)
        tuvLogo = view.findViewById(R.id.fragment_bank_transfer_icon_tuv_logo)
        abortIcon = view.findViewById(R.id.custom_widget_action_bar_btn_x)
        abortIcon?.contentDescription = IDnowTextData.getTextFromKey("idnow.platform.label.close")
        LottieAnimationHelper.playFromKeyOrRes(abortIcon, "animation_close.json", R.raw.animation_close)

        abortIcon?.setOnClickListener {
            activityCallback?.showAbortConfirmation()
        }
        tuvLogo?.setOnClickListener {
            onTuvLogoClicked()
        }

        // Both flags are reset on each view creation, so a recreated view starts a fresh attempt
        // that counts as unaborted and unsuccessful until the listener reports otherwise.
        isProcessAborted.set(false)
        IDnowDataStorageManager.getInstance().setQesBankTransferSuccessful(false)

        // start the process here so that the view has been initialized
        arguments?.apply {
            // Runs only when arguments exist; a missing key yields null, which launchBankTransfer
            // turns into an empty session key.
            launchBankTransfer(getString("session_kkey"))
        }
    }

    private fun launchBankTransfer(sessionKey: String?) {
        // A null or empty configured language falls back to the device locale, e.g. an unset
        // config on a German device gives "de"; EN is passed to fromString as its fallback.
        val lang = if (IDnowOrchestrator.config.language.isNullOrEmpty()) {
            Locale.getDefault().language
        } else {
            IDnowOrchestrator.config.language
        }

        // replace rather than add, so relaunching in the same container swaps out any earlier
        // wizard, and the tag is what onDestroy looks up; commit only schedules the transaction.
        // The theme maps the app's style colors and the customer button radius onto the wizard's
        // color, button, paragraph and shape slots.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_bank_transfer_frame_layout,
                XS2AWizardFragment(
                    sessionKey ?: "",
                    null,
                    XS2ATheme(
                        XS2AColor(getColor(IDnowStyle.IDnowColor.PRIMARY)),
                        XS2AColor(getColor(IDnowStyle.IDnowColor.WHITE)),
                        XS2AColor(getColor(IDnowStyle.IDnowColor.ERROR)),
                        XS2AColor(getColor(IDnowStyle.IDnowColor.WHITE)),
                        XS2AColor(getColor(IDnowStyle.IDnowColor.WHITE)),
                        XS2AColor(getColor(IDnowStyle.IDnowColor.BLACK)),
                        XS2AColor(getColor(IDnowStyle.IDnowColor.BLACK)),
                        XS2AColor(getColor(IDnowStyle.IDnowColor.TEXT)),
                        LogoVariation.BLACK,
                        XS2AColor(getColor(IDnowStyle.IDnowColor.WHITE)),
                        XS2AColor(ContextCompat.getColor(requireContext(), R.color.idnow_border)),
                        XS2AShape(8, ShapeType.ROUNDED),
                        TextFieldType.NORMAL,
                        ButtonStyle(
                            XS2AColor(getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON)),
                            XS2AColor(getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT)),
                        ),
                        ButtonStyle(
                            XS2AColor(getColor(IDnowStyle.IDnowColor.SECONDARY_BUTTON)),
                            XS2AColor(getColor(IDnowStyle.IDnowColor.SECONDARY_BUTTON_TEXT)),
                        ),
                        ButtonStyle(
                            XS2AColor(getColor(IDnowStyle.IDnowColor.SECONDARY_BUTTON)),
                            XS2AColor(getColor(IDnowStyle.IDnowColor.SECONDARY_BUTTON_TEXT)),
                        ),
                        ButtonStyle(
                            XS2AColor(getColor(IDnowStyle.IDnowColor.SECONDARY_BUTTON)),
                            XS2AColor(getColor(IDnowStyle.IDnowColor.SECONDARY_BUTTON_TEXT)),
                        ),
                        ButtonStyle(
                            XS2AColor(getColor(IDnowStyle.IDnowColor.SECONDARY_BUTTON)),
                            XS2AColor(getColor(IDnowStyle.IDnowColor.SECONDARY_BUTTON_TEXT)),
                        ),
                        XS2AShape(IDnowCustomerConfig.getInstance().borderButtonRadius.toInt(), ShapeType.ROUNDED),
                        SizeConstraint.FillMaxWidth,
                        XS2AAlignmentHorizontal.CENTER_HORIZONTALLY,
                        ParagraphStyle(
                            XS2AColor(ContextCompat.getColor(requireContext(), R.color.idnow_red)),
                            XS2AColor(getColor(IDnowStyle.IDnowColor.ERROR_TEXT_COLOR)),
                        ),
                        ParagraphStyle(
                            XS2AColor(ContextCompat.getColor(requireContext(), R.color.idnow_red)),
                            XS2AColor(getColor(IDnowStyle.IDnowColor.INFO_TEXT_COLOR)),
                        ),
                        ParagraphStyle(
                            XS2AColor(ContextCompat.getColor(requireContext(), R.color.idnow_red)),
                            XS2AColor(getColor(IDnowStyle.IDnowColor.WARNING_TEXT_COLOR)),
                        ),
                        XS2AShape(0, ShapeType.ROUNDED),
                        PaddingMarginConfiguration(0),
                        PaddingMarginConfiguration(0),
                        XS2AColor(getColor(IDnowStyle.IDnowColor.ERROR)),
                        XS2AColor(getColor(IDnowStyle.IDnowColor.ERROR_TEXT_COLOR)),
                    ),
                    R.drawable.rs_logo,
                    XS2AWizardLanguage.fromString(lang, XS2AWizardLanguage.EN),
                    true,
                    true,
                    true
                ), "banktransfer_fragment"
            )
            .commit()

        // The callbacks read this fragment's aborted flag and call back into it, tying each
        // reported outcome to this instance.
        val listener = object : SessionListener {
            // Errors are logged until the user aborts; once onAbort sets the flag, later errors
            // are suppressed.
            override fun shouldLogError(): Boolean = !isProcessAborted.get()

            override fun onNetworkError() {
                InsightsTracker.recordEvent2("Bank transfer network error")
                // A network error hides this fragment without storing a result or notifying the
                // activity callback.
                hideMe(requireActivity() as IDnowBaseActivity)
            }

            override fun onAbort() {
                InsightsTracker.recordEvent2("Bank transfer abort")
                // set before we call finish
                isProcessAborted.set(true)
                // false is stored as the transfer result, the same as the reset value set in
                // onViewCreated.
                finishBankTransfer(false)
            }

            override fun onFinish() {
                InsightsTracker.recordEvent2("Bank transfer success")
                finishBankTransfer(true)
            }
        }

        // Attaches the wrapped listener through the child manager that hosts the wizard, passing
        // this fragment along.
        childFragmentManager.setXs2aCallbacks(this, BankTransferListener(listener))
        InsightsTracker.recordEvent2("Bank transfer webview screen shown")
        // Starts the timed screen event that finishBankTransfer or onDestroy later ends.
        InsightsTracker.startEvent("TS_Bank transfer webview screen")
    }

    /**
     * Shared end path for success and abort; the outcome is stored before the activity is told to
     * continue, so it is already in place when the activity reads it.
     */
    private fun finishBankTransfer(success: Boolean) {
        InsightsTracker.endEvent("TS_Bank transfer webview screen")
        IDnowDataStorageManager.getInstance().setQesBankTransferSuccessful(success)

        // view?.apply skips the visibility swap once the view is gone; the fields are null by then
        // anyway after onDestroyView.
        view?.apply {
            abortIcon?.visibility = View.GONE
            tuvLogo?.visibility = View.GONE
            imageLoading?.visibility = View.VISIBLE
        }
        LottieAnimationHelper.playFromKeyOrRes(imageLoading, "animation_loading.json", R.raw.animation_loading)

        // Hands control to the activity with the bank-transfer-end state whatever the outcome;
        // without an attached callback, nothing moves on.
        activityCallback?.continueInstructionScreenButton(SessionState.BANKTRANSFER_END)
    }

    private fun onTuvLogoClicked() {
        val activity = requireActivity()
        // Opens a fixed external certificate page using the current activity as context.
        UrlRedirector.openUrl(activity, "https://www.tuev-saar.de/zertifikat/tk44310/")
    }

    companion object {
        @JvmStatic
        fun showMe(activity: IDnowBaseActivity, sessionKey: String?) {
            val args = Bundle()
            // This key must match the one read in onViewCreated, or the wizard starts with an
            // empty session key.
            args.putString("session_kkey", sessionKey)
            IDnowFragmentManager.showFragment(activity, IDnowBankTransferFragment::class.java, args)
        }

        @JvmStatic
        fun hideMe(activity: IDnowBaseActivity) {
            // Used by the network-error path to dismiss the wizard screen.
            IDnowFragmentManager.hideFragment(activity, IDnowBankTransferFragment::class.java)
        }

        @JvmStatic
        fun findMe(activity: IDnowBaseActivity): IDnowBankTransferFragment? {
            // Null when the fragment manager has no instance of this class.
            return IDnowFragmentManager.findFragment(activity, IDnowBankTransferFragment::class.java)
        }
    }
}
