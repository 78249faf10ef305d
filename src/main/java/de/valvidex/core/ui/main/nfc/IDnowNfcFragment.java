/*
 * Shows one screen of an NFC chip-reading step and switches it between instruction, processing,
 * success and error views according to an integer mode and a SessionState. showMe passes both
 * values through fragment arguments, which onViewCreated reads before updateData renders the
 * screen. showProcessingNfc, showSuccessNfc and onErrorNfc change the mode and state on an
 * instance that is already shown and render again. Success and error both schedule a hide after 3
 * seconds, followed by handing the state to the host activity callback. That callback, captured in
 * onAttach, also receives start and close clicks and is given this fragment as its network
 * listener, whose events enable or disable the start button.
 */
package de.valvidex.core.ui.main.nfc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.network.NetworkStateListener;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.StringIds;
import de.valvidex.render.ViewIds;

public class IDnowNfcFragment extends Fragment implements View.OnClickListener, NetworkStateListener {

    /**
     * Chooses the Emirates or generic texts and whether start is enabled, and is passed to the
     * callback on a start click or after dismissal.
     */
    private SessionState sessionState;

    /**
     * 0 is instruction (also the int default when no arguments are given), 1 processing, 2
     * success, 3 error; updateData draws nothing for any other value, and onClick only acts on
     * continue in mode 0.
     */
    private int fragmentType;
    private IDnowActivityCallback activityCallback;

    private IDnowPrimaryButton buttonContinue;
    private LottieAnimationView idnowCheckmark;
    private LottieAnimationView imageLoading;
    private LottieAnimationView animationInstruction;
    private TextView instructionTitle;

    /**
     * Loads the checkmark animation, then starts the same delayed dismissal that the error mode
     * uses.
     */
    private void displayCheckMark(SessionState state) {
        LottieHelper.setAnimation(idnowCheckmark, "animation_checkmark.json", RawIds.animationCheckmark);
        dismissNfcWithDelay(state);
    }

    private void dismissNfcWithDelay(SessionState state) {
        // Dismiss fragment after delay
        idnowCheckmark.postDelayed(() -> {
            // The view may be destroyed during the 3000 ms wait; this check stops the hide and the
            // callback from running after that.
            if (getView() == null) {
                return;
            }
            // Hides this screen first, then lets the host move on with the state that was captured
            // when the delay was posted.
            hideMe((IDnowBaseActivity) requireActivity());
            if (activityCallback != null) {
                activityCallback.handleNextState(state);
            }
        }, 3000);

    }

    public static IDnowNfcFragment findMe(IDnowBaseActivity activity) {
        return (IDnowNfcFragment) IDnowFragmentManager.findFragment(activity, IDnowNfcFragment.class);
    }

    /**
     * Resets visibility for instruction mode, sets the Emirates or generic texts, and enables
     * start only for five states.
     */
    private void handleInstructionDataByState(SessionState state) {
        instructionTitle.setVisibility(View.VISIBLE);
        buttonContinue.setVisibility(View.VISIBLE);
        imageLoading.setVisibility(View.GONE);
        idnowCheckmark.setVisibility(View.GONE);

        if (isInEmiratesNfcFlow(state)) {
            // Emirates keys fall back to English defaults when no translation is found, while the
            // generic keys below use getString with no fallback.
            instructionTitle.setText(LocalizedStrings.getStringOrDefault("idnow.platform.nfc.uae.instruction.message", "Document chip reading"));
            buttonContinue.setText(LocalizedStrings.getStringOrDefault("idnow.platform.nfc.uae.instruction.startButton", "Start"));
        } else {
            instructionTitle.setText(LocalizedStrings.getString("idnow.platform.nfc.instruction.message"));
            buttonContinue.setText(LocalizedStrings.getString("idnow.platform.nfc.instruction.startButton"));
        }

        LottieHelper.setAnimation(animationInstruction, "animation_NFC.json", RawIds.animationNfc);
        animationInstruction.setVisibility(View.VISIBLE);

        // The state must not be null here, because a switch on a null enum throws
        // NullPointerException; for example, NFC_MRZ_SCANNING enables the button and any other
        // state disables it.
        switch (state) {
            case NFC_MRZ_SCANNING:
            case GENERATE_OAUTH_TOKEN:
            case NFC_DATA_VERIFICATION:
            case START_EMIRATES_NFC_COMPONENT:
            case EMIRATES_NFC_DATA_PROCESS:
                buttonContinue.setEnabled(true);
                break;
            default:
                buttonContinue.setEnabled(false);
                break;
        }
    }

    /**
     * Binds the view fields and labels the close button. It routes clicks from both the close and
     * continue buttons to onClick, which tells them apart by view id.
     */
    private void initView(View view) {
        buttonContinue = view.findViewById(ViewIds.buttonContinue);

        idnowCheckmark = view.findViewById(ViewIds.checkmark);
        imageLoading = view.findViewById(ViewIds.loading);
        animationInstruction = view.findViewById(ViewIds.animationInstruction);
        instructionTitle = view.findViewById(ViewIds.instructionTitle);

        // set accessibility
        idnowCheckmark.setContentDescription(LocalizedStrings.getString("idnow.platform.tick.success"));

        // set close button
        LottieAnimationView buttonClose = view.findViewById(ViewIds.buttonClose);
        LottieHelper.setAnimation(buttonClose, "animation_close.json", RawIds.animationClose);
        // Colours the "disabledState" key path of the close animation grey.
        LottieHelper.setKeyPathColor(buttonClose, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        buttonClose.setContentDescription(LocalizedStrings.getString("idnow.platform.label.close"));
        buttonClose.setOnClickListener(this);
        buttonContinue.setOnClickListener(this);

        hideLoading();

        IDnowCommonUtils.applyFont(getContext(), instructionTitle, "regular");
    }

    /**
     * True only for the two Emirates states, START_EMIRATES_NFC_COMPONENT and
     * EMIRATES_NFC_DATA_PROCESS.
     */
    private boolean isInEmiratesNfcFlow(SessionState state) {
        return state == SessionState.START_EMIRATES_NFC_COMPONENT || state == SessionState.EMIRATES_NFC_DATA_PROCESS;
    }

    /**
     * The view must exist, because updateData writes to view fields that onDestroyView sets to
     * null.
     */
    public void showProcessingNfc(SessionState state) {
        fragmentType = 1;
        this.sessionState = state;
        updateData();
    }

    public void showSuccessNfc(SessionState state) {
        fragmentType = 2;
        this.sessionState = state;
        updateData();
    }

    public void onErrorNfc(SessionState state) {
        fragmentType = 3;
        this.sessionState = state;
        updateData();
    }

    /**
     * The argument keys must match the ones onViewCreated reads back.
     */
    public static void showMe(IDnowBaseActivity activity, int fragmentType, SessionState sessionState) {
        Bundle args = new Bundle();
        args.putInt("fragment_type", fragmentType);
        args.putSerializable("session_state", sessionState);
        IDnowFragmentManager.showFragment(activity, IDnowNfcFragment.class, args);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowNfcFragment.class);
    }

    private void showLoading() {
        imageLoading.setVisibility(View.VISIBLE);
        LottieHelper.setAnimation(imageLoading, "animation_loading.json", RawIds.animationLoading);
    }

    private void hideLoading() {
        imageLoading.setVisibility(View.GONE);
    }

    private void updateData() {
        switch (fragmentType) {
            case 0:
                handleInstructionDataByState(sessionState);
                break;
            case 1:
                // INVISIBLE hides the button but keeps its layout space, so the title does not
                // shift.
                buttonContinue.setVisibility(View.INVISIBLE);
                imageLoading.setVisibility(View.GONE);
                idnowCheckmark.setVisibility(View.GONE);

                if (isInEmiratesNfcFlow(sessionState)) {
                    instructionTitle.setText(LocalizedStrings.getStringOrDefault("idnow.platform.nfc.uae.processing.title", "Transferring data securely"));
                } else {
                    instructionTitle.setText(LocalizedStrings.getStringOrDefault("idnow.platform.nfc.processing.title", "Transferring data securely"));
                }
                showLoading();
                break;
            case 2:
                buttonContinue.setVisibility(View.INVISIBLE);
                imageLoading.setVisibility(View.GONE);
                idnowCheckmark.setVisibility(View.VISIBLE);

                if (isInEmiratesNfcFlow(sessionState)) {
                    instructionTitle.setText(LocalizedStrings.getStringOrDefault("idnow.platform.nfc.uae.success.title", "Success"));
                } else {
                    instructionTitle.setText(LocalizedStrings.getStringOrDefault("idnow.platform.nfc.success.title", "Success"));
                }
                displayCheckMark(sessionState);
                break;
            case 3:
                // Hide button continue
                buttonContinue.setVisibility(View.INVISIBLE);
                idnowCheckmark.setVisibility(View.GONE);
                instructionTitle.setText("");

                // Proceed to next task based on session state
                dismissNfcWithDelay(sessionState);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is kept only if the host implements the interface; otherwise every later
        // callback call is skipped by its null check.
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.buttonContinue) {
            // Continue is ignored outside instruction mode, even though the button only becomes
            // invisible in the other modes.
            if (fragmentType == 0) {
                AnalyticsTracker.trackEvent("ReadID NFC Start button");
                // Continue process NFC
                if (activityCallback != null) {
                    activityCallback.continueInstructionScreenButton(sessionState);
                }
            }
        } else if (v.getId() == ViewIds.buttonClose) {
            AnalyticsTracker.trackEvent("ReadID NFC Cancel button");
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.nfcFragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the timed event that onViewCreated started.
        AnalyticsTracker.endTimedEvent("TS_ReadID NFC landing screen");
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        // Clearing the view references lets the network handlers below skip work through their
        // null checks. Unregistering the listener stops further network events from reaching this
        // fragment.
        super.onDestroyView();
        buttonContinue = null;

        idnowCheckmark = null;
        imageLoading = null;
        animationInstruction = null;
        instructionTitle = null;

        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(null);
        }
    }

    @Override
    public void onNetworkAvailable() {
        if (buttonContinue != null) {
            // A returning network re-enables start only for states that allow it; for example,
            // NFC_DATA_VERIFICATION enables it and any other state keeps it disabled.
            buttonContinue.setEnabled(isStartAllowed(sessionState));
        }
    }

    /**
     * Must list the same five states as the switch in handleInstructionDataByState, or the network
     * handlers and the first render will disagree.
     */
    private static boolean isStartAllowed(SessionState state) {
        return state == SessionState.NFC_MRZ_SCANNING
                || state == SessionState.GENERATE_OAUTH_TOKEN
                || state == SessionState.NFC_DATA_VERIFICATION
                || state == SessionState.START_EMIRATES_NFC_COMPONENT
                || state == SessionState.EMIRATES_NFC_DATA_PROCESS;
    }

    @Override
    public void onNetworkLost() {
        if (buttonContinue != null) {
            buttonContinue.setEnabled(false);
        }
        if (activityCallback != null) {
            // Shows the lost-network message through the host, in addition to disabling start.
            activityCallback.showAlertMessage(getResources().getString(StringIds.networkLostMessage));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only disables the button here; enabling comes from updateData or onNetworkAvailable.
        if (!IDnowCommonUtils.isNetworkAvailable(getContext())) {
            buttonContinue.setEnabled(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments set by showMe decide the first render; without them the mode stays 0 and
        // sessionState stays as it was.
        if (getArguments() != null) {
            fragmentType = getArguments().getInt("fragment_type");
            sessionState = (SessionState) getArguments().getSerializable("session_state");
        }
        updateData();
        if (activityCallback != null) {
            // Registers for network events only after the first render, so the handlers find the
            // views already bound.
            activityCallback.setOnNetworkChangedCallback(this);
        }

        AnalyticsTracker.trackEvent("ReadID NFC landing screen shown");
        AnalyticsTracker.startTimedEvent("TS_ReadID NFC landing screen");
    }
}
