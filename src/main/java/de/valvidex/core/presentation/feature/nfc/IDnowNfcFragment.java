/*
 * Shows one screen of an NFC document-reading flow and switches in place among four page types:
 * instruction, processing, success and error. showMe packs the page type and a SessionState into
 * the fragment arguments. onViewCreated reads them and renders through updateData. The host later
 * moves between pages with showProcessingNfc, showSuccessNfc and onErrorNfc, which must only be
 * called while the view exists, because updateData writes to the view fields that onDestroyView
 * clears. The success and error pages hide the fragment after a delay and hand the state to the
 * activity callback. Network callbacks turn the start button off and on.
 */
package de.valvidex.core.presentation.feature.nfc;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;

import app.idnow.support.FontCache;
import app.idnow.support.InsightsTracker;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.ViewInsets;

import app.res.LayoutIds;
import res.RawIds;
import app.res.StringIds;
import app.res.ViewIds;

public class IDnowNfcFragment  extends Fragment
        implements View.OnClickListener, OnNetworkChanged {

    /**
     * Bundle keys written by showMe and read back in onViewCreated, so both sides must use the
     * same constants.
     */
    private static final String FRAGMENT_TYPE = "fragment_type";
    private static final String SESSION_STATE = "session_state";
    /**
     * Delay in milliseconds (3 seconds) before the success or error page hides the fragment and
     * advances the flow.
     */
    private static final long NFC_SCREEN_DELAY = 3000L;

    /**
     * Page values stored in fragmentType and switched on in updateData. If the arguments lack the
     * key, getInt returns 0, which selects this instruction page.
     */
    public static final int NFC_INSTRUCTION_PAGE = 0;
    public static final int NFC_PROCESSING_PAGE = 1;
    public static final int NFC_SUCCESS_PAGE = 2;
    public static final int NFC_ERROR_PAGE = 3;

    private IDnowPrimaryButton buttonContinue;
    private LottieAnimationView idnowCheckmark;
    private LottieAnimationView imageLoading;
    private LottieAnimationView animationInstruction;
    private TextView instructionTitle;

    /**
     * Last state handed in. It decides whether the start button is enabled and is forwarded to
     * continueInstructionScreenButton and handleNextState.
     */
    private SessionState sessionState;
    private int fragmentType;
    /**
     * Set only when the host context implements the callback, so every use checks for null. It is
     * cleared in onDestroy.
     */
    private IDnowActivityCallback activityCallback;

    public static IDnowNfcFragment findMe(IDnowBaseActivity activity) {
        return (IDnowNfcFragment) IDnowFragmentManager.findFragment(activity, IDnowNfcFragment.class);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowNfcFragment.class);
    }

    /**
     * The state travels through the Bundle as a Serializable and is cast back in onViewCreated.
     */
    public static void showMe(IDnowBaseActivity activity, int screenType, SessionState sessionState) {
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_TYPE, screenType);
        bundle.putSerializable(SESSION_STATE, sessionState);

        IDnowFragmentManager.showFragment(activity, IDnowNfcFragment.class, bundle);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the timed event that onViewCreated starts.
        InsightsTracker.endEvent("TS_ReadID NFC landing screen");
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped here, which is why the network callbacks check
        // buttonContinue for null before using it.
        buttonContinue = null;
        idnowCheckmark = null;
        imageLoading = null;
        animationInstruction = null;
        instructionTitle = null;

        // Unregisters the listener set in onViewCreated, so network changes stop reaching this
        // fragment once its views are gone.
        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(null);
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.P, container, false);
        ViewInsets.setupInsets(view);

        // initView must run before onViewCreated, because updateData there uses the fields it
        // assigns.
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments, fragmentType keeps its previous value (0 on a new instance) and
        // sessionState stays unchanged.
        if (getArguments() != null) {
            fragmentType = getArguments().getInt(FRAGMENT_TYPE);
            sessionState = (SessionState) getArguments().getSerializable(SESSION_STATE);
        }
        updateData();

        if (activityCallback != null) {
            // Registered only after the first render, so network callbacks find the button already
            // configured.
            activityCallback.setOnNetworkChangedCallback(this);
        }

        InsightsTracker.recordEvent2("ReadID NFC landing screen shown");
        InsightsTracker.startEvent("TS_ReadID NFC landing screen");
    }

    /**
     * Looks up the views and sets up their animations and listeners.
     * @param view root view
     */
    private void initView(View view) {
        buttonContinue = view.findViewById(ViewIds.I);
        idnowCheckmark = view.findViewById(ViewIds.Z1);
        imageLoading = view.findViewById(ViewIds.imageLoading);
        animationInstruction = view.findViewById(ViewIds.instructionAnimation);
        instructionTitle = view.findViewById(ViewIds.instructionTitle);

        idnowCheckmark.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.tick.success"));

        LottieAnimationView buttonCancel = view.findViewById(ViewIds.closeButton);
        // Plays the close animation from either the named JSON or the raw resource, then tints its
        // disabledState layer grey.
        LottieAnimationHelper.playFromKeyOrRes(buttonCancel, "animation_close.json", RawIds.animation_close);
        // set the correct color state
        LottieAnimationHelper.applyColorToLayer(buttonCancel, "disabledState",
                IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));

        buttonCancel.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));

        buttonCancel.setOnClickListener(this);
        buttonContinue.setOnClickListener(this);

        // The loading animation starts hidden; only showLoading makes it visible.
        hideLoading();
        Typeface typeface = FontCache.loadTypeface(getContext(), "regular");
        // Without a loaded typeface, the title keeps the font from its layout.
        if (typeface != null) instructionTitle.setTypeface(typeface);
    }

    /**
     * Each of these three setters stores the page and state, then re-renders immediately.
     */
    public void showProcessingNfc(SessionState sessionState) {
        fragmentType = NFC_PROCESSING_PAGE;
        this.sessionState = sessionState;
        updateData();
    }

    public void showSuccessNfc(SessionState sessionState) {
        fragmentType = NFC_SUCCESS_PAGE;
        this.sessionState = sessionState;
        updateData();
    }

    public void onErrorNfc(SessionState sessionState) {
        fragmentType = NFC_ERROR_PAGE;
        this.sessionState = sessionState;
        updateData();
    }

    public int getCurrentFragmentType() {
        return fragmentType;
    }

    /**
     * Any fragmentType outside the four constants leaves the views untouched. For example,
     * showSuccessNfc(s) sets type 2, hides the button and loader, shows the checkmark and title,
     * plays the checkmark, and 3000 ms later hides the fragment and calls handleNextState(s).
     */
    private void updateData() {
        switch(fragmentType) {
            case NFC_ERROR_PAGE:
                // hide action buttons
                buttonContinue.setVisibility(View.INVISIBLE);
                idnowCheckmark.setVisibility(View.GONE);
                instructionTitle.setText("");

                // set delay for auto hide, then hide & go next state
                dismissNfcWithDelay(sessionState);
                break;

            case NFC_SUCCESS_PAGE:
                // update UI for success
                buttonContinue.setVisibility(View.INVISIBLE);
                imageLoading.setVisibility(View.GONE);
                idnowCheckmark.setVisibility(View.VISIBLE);
                instructionTitle.setText(IDnowTextData.getTextFromKey("idnow.platform.nfc.success.title", "Success"));

                // show check mark, then hide & go next state
                displayCheckMark(sessionState);
                break;

            case NFC_PROCESSING_PAGE:
                buttonContinue.setVisibility(View.INVISIBLE);
                imageLoading.setVisibility(View.GONE);
                idnowCheckmark.setVisibility(View.GONE);

                instructionTitle.setText(IDnowTextData.getTextFromKey("idnow.platform.nfc.processing.title", "Transferring data securely"));
                // Hides every other view first, so only the loading animation runs while data
                // transfers.
                showLoading();
                break;

            case NFC_INSTRUCTION_PAGE:
                handleInstructionDataByState(sessionState);
                break;
        }
    }

    private void showLoading() {
        imageLoading.setVisibility(View.VISIBLE);
        LottieAnimationHelper.playFromKeyOrRes(imageLoading, "animation_loading.json", RawIds.animationLoading);
    }

    private void displayCheckMark(SessionState sessionState) {
        LottieAnimationHelper.playFromKeyOrRes(idnowCheckmark, "animation_checkmark.json", RawIds.animationCheckmark);
        dismissNfcWithDelay(sessionState);
    }

    private void dismissNfcWithDelay(SessionState sessionState) {
        final IDnowNfcFragment fragment = this;

        // The task is posted on the checkmark view, so it runs on the main thread. If the view was
        // destroyed within the 3000 ms, it does nothing. Otherwise it hides the fragment first and
        // then passes the state that was captured when the task was posted.
        idnowCheckmark.postDelayed(() -> {
            if (fragment.getView() != null) {
                hideMe((IDnowBaseActivity) fragment.requireActivity());
                if (activityCallback != null) activityCallback.handleNextState(sessionState);
            }
        }, NFC_SCREEN_DELAY);
    }

    private void hideLoading() {
        imageLoading.setVisibility(View.GONE);
    }

    /**
     * Resets visibility that the processing or success page may have changed, so the instruction
     * page renders correctly when re-entered.
     */
    private void handleInstructionDataByState(SessionState sessionState) {
        instructionTitle.setVisibility(View.VISIBLE);
        buttonContinue.setVisibility(View.VISIBLE);
        imageLoading.setVisibility(View.GONE);
        idnowCheckmark.setVisibility(View.GONE);

        instructionTitle.setText(IDnowTextData.getTextFromKey("idnow.platform.nfc.instruction.message"));
        buttonContinue.setText(IDnowTextData.getTextFromKey("idnow.platform.nfc.instruction.startButton"));

        LottieAnimationHelper.playFromKeyOrRes(animationInstruction, "animation_NFC.json", RawIds.animation_nfc);
        animationInstruction.setVisibility(View.VISIBLE);

        // Switching on an enum needs a non-null sessionState, since a null value throws
        // NullPointerException. The three enabling states must stay the same as those in
        // isStartAllowed.
        switch(sessionState) {
            case GENERATE_OAUTH_TOKEN:
            case NFC_DATA_VERIFICATION:
            case NFC_MRZ_SCANNING:
                buttonContinue.setEnabled(true);
                break;

            default:
                buttonContinue.setEnabled(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // This id is the one initView binds to buttonContinue. Clicks start the NFC step only on
        // the instruction page and are ignored on the other pages.
        if (v.getId() == ViewIds.I) {
            if (fragmentType == NFC_INSTRUCTION_PAGE) {
                // start nfc sensing process
                InsightsTracker.recordEvent2("ReadID NFC Start button");
                if (activityCallback != null) activityCallback.continueInstructionScreenButton(sessionState);
            }
        } else if (v.getId() == ViewIds.closeButton) {
            InsightsTracker.recordEvent2("ReadID NFC Cancel button");
            if (activityCallback != null) activityCallback.showAbortConfirmation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This only disables the button; re-enabling is left to onNetworkAvailable.
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            buttonContinue.setEnabled(false);
        }
    }

    @Override
    public void onNetworkLost() {
        if (buttonContinue != null) {
            buttonContinue.setEnabled(false);
        }

        if (activityCallback != null) {
            // The alert is shown only through the host callback; without one, the loss only
            // disables the button.
            activityCallback.showAlertMessage(getResources().getString(StringIds.W0));
        }
    }

    @Override
    public void onNetworkAvailable() {
        if (buttonContinue != null) {
            // Turns the button back on only for the states in which the instruction page allows
            // continuing.
            buttonContinue.setEnabled(isStartAllowed(sessionState));
        }
    }

    /**
     * Uses == comparisons, so a null state gives false instead of throwing as the switch in
     * handleInstructionDataByState would.
     */
    private static boolean isStartAllowed(SessionState state) {
        return state == SessionState.GENERATE_OAUTH_TOKEN
                || state == SessionState.NFC_DATA_VERIFICATION
                || state == SessionState.NFC_MRZ_SCANNING;
    }
}
