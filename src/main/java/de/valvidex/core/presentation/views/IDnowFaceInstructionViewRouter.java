/*
 * Routes face-verification screen events to the manual-selfie fragment or the face-instruction
 * fragment, looking each up again through its findMe on the held activity at every call, so no
 * fragment reference is cached. Success display picks the fragment by the isManualSelfie flag.
 * Hiding checks both fragments, while the loading, message and instruction updates each target one
 * fragment type and do nothing when it is absent. The activity reference is the only state the
 * methods share.
 */
package de.valvidex.core.presentation.views;

import androidx.fragment.app.Fragment;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.feature.IDnowActivity;
import de.valvidex.core.presentation.feature.dermalog.IDnowFaceInstructionFragment;
import de.valvidex.core.presentation.feature.dermalog.IDnowManualSelfieFragment;

/**
 * Sends face-step updates to whichever face fragment is present. When none is found, the state
 * goes straight to the activity, so activity must be an IDnowActivity.
 */
public class IDnowFaceInstructionViewRouter {
    /**
     * Public and not final, so every lookup uses whatever activity the field holds at call time.
     */
    public IDnowBaseActivity activity;

    public IDnowFaceInstructionViewRouter(IDnowBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The session token and shouldStop reach only the face-instruction fragment; the manual-selfie
     * fragment and the activity fallback receive only the session state.
     */
    public void displayFaceCheckSuccessInAFewSeconds(SessionState sessionState, String sessionToken, boolean shouldStop, boolean isManualSelfie) {
        if (isManualSelfie) {
            IDnowManualSelfieFragment manualSelfieFragment = IDnowManualSelfieFragment.findMe(activity);
            if (manualSelfieFragment != null) {
                manualSelfieFragment.displayFaceCheckSuccessInAFewSeconds(sessionState);
            } else {
                ((IDnowActivity) activity).handleNextState(sessionState);
            }
        } else {
            IDnowFaceInstructionFragment faceInstructionFragment = IDnowFaceInstructionFragment.findMe(activity);
            if (faceInstructionFragment != null) {
                faceInstructionFragment.displayFaceCheckSuccessInAFewSeconds(sessionState, sessionToken, shouldStop);
            } else {
                ((IDnowActivity) activity).handleNextState(sessionState);
            }
        }
    }

    /**
     * Both fragments are checked separately, so if both are visible both are hidden; a fragment
     * that is found but not visible is left as it is.
     */
    public void hideCurrentVisibleFragment() {
        Fragment manualSelfieFragment = IDnowManualSelfieFragment.findMe(activity);
        Fragment faceInstructionFragment = IDnowFaceInstructionFragment.findMe(activity);
        if (manualSelfieFragment != null && manualSelfieFragment.isVisible()) {
            IDnowManualSelfieFragment.hideMe(activity);
        }
        if (faceInstructionFragment != null && faceInstructionFragment.isVisible()) {
            IDnowFaceInstructionFragment.hideMe(activity);
        }
    }

    /**
     * Only the manual-selfie fragment shows liveness loading, so this is a no-op when that
     * fragment is absent.
     */
    public void hideLivenessLoading() {
        IDnowManualSelfieFragment manualSelfieFragment = IDnowManualSelfieFragment.findMe(activity);
        if (manualSelfieFragment != null) {
            manualSelfieFragment.hideLoading();
        }
    }

    /**
     * Always passes false, so this path can only hide the instruction message, never show it.
     */
    public void hideMessageInstruction() {
        IDnowFaceInstructionFragment faceInstructionFragment = IDnowFaceInstructionFragment.findMe(activity);
        if (faceInstructionFragment != null) {
            faceInstructionFragment.showMessageInstruction(false);
        }
    }

    public void showMessageFaceLiveness(boolean toShow) {
        IDnowManualSelfieFragment manualSelfieFragment = IDnowManualSelfieFragment.findMe(activity);
        if (manualSelfieFragment != null) {
            manualSelfieFragment.showInstructionMessage(toShow);
        }
    }

    /**
     * States are compared with ==; for example, passing the same state twice updates at once with
     * delay 0, while a changed state uses the customer config waiting time.
     */
    public void updateInstruction(SessionState sessionState, SessionState lastSessionState) {
        IDnowFaceInstructionFragment faceInstructionFragment = IDnowFaceInstructionFragment.findMe(activity);
        if (faceInstructionFragment != null) {
            // The same state repeats with no delay; a new state waits the configured liveness turning
            // time.
            if (sessionState == lastSessionState) {
                faceInstructionFragment.updateInstruction(sessionState, 0);
            } else {
                faceInstructionFragment.updateInstruction(sessionState,
                        IDnowCustomerConfig.getInstance().getLivenessTurningFaceWaitingTime());
            }
        }
    }
}
