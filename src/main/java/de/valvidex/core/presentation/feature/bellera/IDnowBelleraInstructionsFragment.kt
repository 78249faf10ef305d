/*
 * A fragment shows the instructions before a video selfie is recorded, in either a first-time mode
 * or a retry mode chosen by an integer. The companion's showMe packs the session state and that
 * integer into the arguments, and onViewCreated reads them back. bindView then wires the views,
 * fonts, close button and fixed step texts, and calls refreshFragmentType to paint everything that
 * depends on the mode. updateUI lets the host switch the mode on a live instance. Clicks reach the
 * host only when the activity implements IDnowActivityCallback, and an insights timed event runs
 * from onViewCreated to onDestroy.
 */
package de.valvidex.core.presentation.feature.bellera

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView

import de.valvidex.ai.websocket.SessionState
import de.valvidex.core.domain.storage.IDnowStyle
import de.valvidex.core.domain.storage.IDnowTextData
import de.valvidex.core.presentation.base.IDnowBaseActivity
import de.valvidex.core.presentation.base.IDnowFragmentManager
import de.valvidex.core.presentation.feature.IDnowActivityCallback
import de.valvidex.core.presentation.views.IDnowPrimaryButton
import de.valvidex.core.util.IDnowCommonUtils

import app.idnow.support.FontCache
import app.idnow.support.InsightsTracker
import app.idnow.support.LottieAnimationHelper
import app.idnow.support.ViewInsets

import app.res.LayoutIds
import app.res.StringIds
import app.res.ViewIds

class IDnowBelleraInstructionsFragment : Fragment() {
    /**
     * Every helper identifies the fragment by its class, so findMe and hideMe act on whatever
     * instance IDnowFragmentManager holds for this class.
     */
    companion object {
        @JvmStatic
        fun showMe(activity: IDnowBaseActivity, sessionState: SessionState?, fragmentType: Int) {
            // These keys must match the ones read in onViewCreated; if one side is renamed, the
            // fragment silently falls back to a null state and type 1.
            val bundle = Bundle()
            bundle.putSerializable("session_state", sessionState)
            bundle.putInt("fragment_type", fragmentType)
            IDnowFragmentManager.showFragment(activity, IDnowBelleraInstructionsFragment::class.java, bundle)
        }

        @JvmStatic
        fun hideMe(activity: IDnowBaseActivity) {
            IDnowFragmentManager.hideFragment(activity, IDnowBelleraInstructionsFragment::class.java)
        }

        @JvmStatic
        fun findMe(activity: IDnowBaseActivity): IDnowBelleraInstructionsFragment? {
            // The cast is nullable, so this returns null when no instance is found.
            return IDnowFragmentManager.findFragment(activity, IDnowBelleraInstructionsFragment::class.java) as IDnowBelleraInstructionsFragment?
        }
    }

    /**
     * This is set only when the host activity implements the callback; otherwise it stays null,
     * and both the close and continue clicks become no-ops through the safe calls.
     */
    private var activityCallback: IDnowActivityCallback? = null

    /**
     * These fields are filled in bindView and stay nullable, so if updateUI runs before the view
     * is bound, every view update is skipped.
     */
    private var rootLayout: ConstraintLayout? = null
    private var instructionTitle: TextView? = null
    private var instructionMessage: TextView? = null
    private var instructionAnimation: LottieAnimationView? = null
    private var instructionStep1: LinearLayout? = null
    private var instructionStep1Image: LottieAnimationView? = null
    private var instructionStep1Text: TextView? = null
    private var instructionStep2: LinearLayout? = null
    private var instructionStep2Image: LottieAnimationView? = null
    private var instructionStep2Text: TextView? = null
    private var instructionStep3: LinearLayout? = null
    private var instructionStep3Image: LottieAnimationView? = null
    private var instructionStep3Text: TextView? = null
    private var continueButton: IDnowPrimaryButton? = null

    /**
     * This value is never read here; it is only handed back to the host in the continue-button
     * callbacks.
     */
    private var sessionState: SessionState? = null
    // 1 shows the first instructions, any other value the retry screen
    private var fragmentType = 1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IDnowActivityCallback) {
            activityCallback = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutIds.fragment_bellera_instructions, container, false)
    }

    /**
     * Besides dropping the references, this ends the timed event started in onViewCreated, and the
     * two event names must match exactly for them to pair.
     */
    override fun onDestroy() {
        super.onDestroy()

        rootLayout = null
        instructionTitle = null
        instructionMessage = null
        instructionAnimation = null
        instructionStep1 = null
        instructionStep1Image = null
        instructionStep1Text = null
        instructionStep2 = null
        instructionStep2Image = null
        instructionStep2Text = null
        instructionStep3 = null
        instructionStep3Image = null
        instructionStep3Text = null
        continueButton = null

        activityCallback = null
        InsightsTracker.endEvent("TS_Video Selfie instruction screen")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Insets are set up on the root view before binding, so the layout accounts for system
        // bars.
        ViewInsets.setupInsets(view)
        sessionState = arguments?.getSerializable("session_state") as? SessionState
        // The mode defaults to 1 both when the key is missing and when there are no arguments at
        // all.
        fragmentType = arguments?.getInt("fragment_type", 1) ?: 1
        // bindView has to come after the arguments are read, because it calls refreshFragmentType,
        // which reads fragmentType.
        bindView(view)
        InsightsTracker.recordEvent2("Video_selfie_pre_Instruction screen shown")
        InsightsTracker.startEvent("TS_Video Selfie instruction screen")
    }

    /**
     * Only the fields change, not the argument bundle, so if the view is recreated, onViewCreated
     * restores the values from the original arguments rather than these.
     */
    fun updateUI(fragmentType: Int, sessionState: SessionState?) {
        this.sessionState = sessionState
        this.fragmentType = fragmentType
        refreshFragmentType()
    }

    private fun bindView(view: View) {
        rootLayout = view.findViewById(ViewIds.root_layout)
        instructionTitle = view.findViewById(ViewIds.instruction_title)
        instructionMessage = view.findViewById(ViewIds.instruction_message)
        instructionAnimation = view.findViewById(ViewIds.instruction_animation)
        instructionStep1 = view.findViewById(ViewIds.instruction_step1)
        instructionStep1Image = view.findViewById(ViewIds.instruction_step1_image)
        instructionStep1Text = view.findViewById(ViewIds.instruction_step1_text)
        instructionStep2 = view.findViewById(ViewIds.instruction_step2)
        instructionStep2Image = view.findViewById(ViewIds.instruction_step2_image)
        instructionStep2Text = view.findViewById(ViewIds.instruction_step2_text)
        instructionStep3 = view.findViewById(ViewIds.instruction_step3)
        instructionStep3Image = view.findViewById(ViewIds.instruction_step3_image)
        instructionStep3Text = view.findViewById(ViewIds.instruction_step3_text)
        continueButton = view.findViewById(ViewIds.continue_button)

        // The non-null assertion throws if the inflated layout has no view with this id.
        val closeButton = view.findViewById<LottieAnimationView>(ViewIds.close_button)!!
        LottieAnimationHelper.playFromKeyOrRes(
            closeButton,
            "animation_close.json",
            StringIds.animation_close
        )
        // The layer named "disabledState" in the close animation is recoloured to the style's
        // white.
        LottieAnimationHelper.applyColorToLayer(
            closeButton,
            "disabledState",
            IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE)
        )
        closeButton.contentDescription = IDnowTextData.getTextFromKey("idnow.platform.label.close")
        // The close button does not remove the fragment itself; it asks the host to show an abort
        // confirmation.
        closeButton.setOnClickListener {
            InsightsTracker.recordEvent2("Video_selfie_Cancel button")
            activityCallback?.showAbortConfirmation()
        }

        // Each typeface may be null, and a null one leaves the layout's own typeface in place.
        val boldFont: Typeface? = FontCache.loadTypeface(requireContext(), "medium")
        if (boldFont != null) {
            instructionTitle?.typeface = boldFont
        }

        val lightFont: Typeface? = FontCache.loadTypeface(requireContext(), "regular")
        if (lightFont != null) {
            instructionMessage?.typeface = lightFont
        }

        val font1: Typeface? = FontCache.loadTypeface(requireContext(), "regular")
        if (font1 != null) {
            instructionStep1Text?.typeface = font1
        }

        val font2: Typeface? = FontCache.loadTypeface(requireContext(), "regular")
        if (font2 != null) {
            instructionStep2Text?.typeface = font2
        }

        val font3: Typeface? = FontCache.loadTypeface(requireContext(), "regular")
        if (font3 != null) {
            instructionStep3Text?.typeface = font3
        }

        // The three step texts are the same in both modes, so they are set only here and never in
        // refreshFragmentType.
        instructionStep1Text?.text = IDnowTextData.getTextFromKey("idnow.platform.bellera.instruction.step1", "Keep a plain expression.")
        instructionStep1Text?.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT))

        instructionStep2Text?.text = IDnowTextData.getTextFromKey("idnow.platform.bellera.instruction.step2", "Make sure you are alone.")
        instructionStep2Text?.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT))

        instructionStep3Text?.text = IDnowTextData.getTextFromKey("idnow.platform.bellera.instruction.step3", "Avoid too dark or bright places.")
        instructionStep3Text?.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT))

        // Running the mode-dependent styling here gives the first display its correct title,
        // colours and animations.
        refreshFragmentType()

        // fragmentType is read at click time, not at bind time, so after updateUI the same
        // listener calls continueInstructionScreenButton for type 1 and handleNextState for
        // anything else.
        continueButton?.setOnClickListener {
            if (fragmentType == 1) {
                activityCallback?.continueInstructionScreenButton(sessionState)
            } else {
                activityCallback?.handleNextState(sessionState)
            }
        }
    }

    /**
     * A single primary colour is picked first and reused for the step backgrounds and icons. For
     * example, type 1 gives BELLERA_START_INSTRUCTIONS, while type 0 or 2 gives
     * BELLERA_RETRY_INSTRUCTIONS.
     */
    private fun refreshFragmentType() {
        val primaryColor: Int
        if (fragmentType == 1) {
            primaryColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.BELLERA_START_INSTRUCTIONS)
        } else {
            primaryColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.BELLERA_RETRY_INSTRUCTIONS)
        }

        instructionTitle?.text = if (fragmentType == 1) {
            IDnowTextData.getTextFromKey("idnow.platform.bellera.title", "Video of your face")
        } else {
            IDnowTextData.getTextFromKey("idnow.platform.bellera.retry.title", "Oops, there was an issue with your selfie...")
        }

        // In retry mode the message view keeps its space but shows an empty string.
        instructionMessage?.text = if (fragmentType == 1) {
            IDnowTextData.getTextFromKey("idnow.platform.bellera.message", "We need to check you are a real person.")
        } else {
            ""
        }

        // The button label follows the mode, which matches the callback the click listener picks.
        continueButton?.text = if (fragmentType == 1) {
            IDnowTextData.getTextFromKey("idnow.platform.bellera.startButton", "Start recording")
        } else {
            IDnowTextData.getTextFromKey("idnow.platform.bellera.retryButton", "Try again")
        }

        // mutate() gives each background its own drawable state, so the tint does not spread to
        // other views that share the same resource. The tint is the primary colour at 0.2 alpha,
        // which keeps the step boxes lighter than their full-colour icons.
        instructionStep1?.background?.mutate()?.run {
            IDnowCommonUtils.tintDrawable(this, IDnowStyle.applyAlpha(primaryColor, 0.2f))
        }
        instructionStep2?.background?.mutate()?.run {
            IDnowCommonUtils.tintDrawable(this, IDnowStyle.applyAlpha(primaryColor, 0.2f))
        }
        instructionStep3?.background?.mutate()?.run {
            IDnowCommonUtils.tintDrawable(this, IDnowStyle.applyAlpha(primaryColor, 0.2f))
        }

        // The main animation is swapped according to the mode, and the call repeats on each
        // refresh, so a retry switch replaces the start animation.
        if (fragmentType == 1) {
            LottieAnimationHelper.playFromKeyOrRes(
                instructionAnimation,
                "animation_selfie_bellera.json",
                StringIds.animation_selfie_bellera
            )
        } else {
            LottieAnimationHelper.playFromKeyOrRes(
                instructionAnimation,
                "animation_selfie_bellera_retry.json",
                StringIds.animation_selfie_bellera_retry
            )
        }

        // The step icons are redrawn in the full primary colour on each refresh, so they follow a
        // switch between start and retry colours.
        LottieAnimationHelper.playWithColor(
            instructionStep1Image,
            "static_icon_user_expression.json",
            StringIds.static_icon_user_expression,
            primaryColor
        )
        LottieAnimationHelper.playWithColor(
            instructionStep2Image,
            "static_icon_users_alone.json",
            StringIds.static_icon_users_alone,
            primaryColor
        )
        LottieAnimationHelper.playWithColor(
            instructionStep3Image,
            "static_icon_sun.json",
            StringIds.static_icon_sun,
            primaryColor
        )
    }
}
