package de.valvidex.core.ui.main.dermalog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.ui.views.IDnowScanningProgressView;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.AnimIds;
import de.valvidex.render.ColorIds;
import de.valvidex.render.DimenIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.ViewIds;

/**
 * Face comparison and liveness instruction screen. It shows frontal, look-left and look-right
 * prompts and tells the controller when capturing may start.
 */
public class IDnowFaceInstructionFragment extends Fragment {

    // UI
    private View faceInstructionLayoutRoot;
    private LottieAnimationView faceInstructionImage;
    private LottieAnimationView faceInstructionCheckmark;
    private TextView faceInstructionText;
    private LottieAnimationView faceArrowLeftInstruction;
    private LottieAnimationView faceArrowRightInstruction;
    private IDnowScanningProgressView scanningBar;

    // DATA
    private IDnowActivityCallback activityCallback;
    /**
     * This layout's background drawable is recoloured with a colour filter: primary while
     * instructing, white on success.
     */
    private LinearLayout messageLayout;

    /**
     * Initialize data values
     */
    private void initData() {
        faceInstructionImage.setAnimation(RawIds.faceInstruction);
        faceInstructionCheckmark.setVisibility(View.INVISIBLE);
    }

    /**
     * Initialize view
     * @param view fragment content view
     */
    private void initView(View view) {
        // REFS
        faceInstructionLayoutRoot = view.findViewById(ViewIds.faceInstructionLayoutRoot);
        faceInstructionImage = view.findViewById(ViewIds.faceInstructionImage);
        faceInstructionCheckmark = view.findViewById(ViewIds.faceInstructionCheckmark);
        faceInstructionCheckmark.setContentDescription(LocalizedStrings.get("idnow.platform.tick.success"));
        faceInstructionText = view.findViewById(ViewIds.faceInstructionText);
        faceArrowLeftInstruction = view.findViewById(ViewIds.faceArrowLeft);
        faceArrowRightInstruction = view.findViewById(ViewIds.faceArrowRight);
        scanningBar = view.findViewById(ViewIds.scanningBar);
        // getResources() needs an attached fragment, so initView must run only from onCreateView.
        scanningBar.setBackgroundColor(getResources().getColor(ColorIds.scanningBarBackground));
        scanningBar.setThumbBackgroundColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));

        messageLayout = view.findViewById(ViewIds.faceInstructionMessageLayout);

        LottieHelper.loadColoredAnimation(faceArrowLeftInstruction, "animation_liveness_arrow_left.json",
                DimenIds.livenessArrowLeft, IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_ILLUSTRATIONS));
        LottieHelper.loadColoredAnimation(faceArrowRightInstruction, "animation_liveness_arrow_right.json", DimenIds.livenessArrowRight, IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_ILLUSTRATIONS));

        // FONTS
        IDnowCommonUtils.applyFont(getContext(), faceInstructionText, "regular");
    }

    /**
     * Perform action when face liveness success and display checkmark picture
     * @param messageText the text message displayed for face liveness success
     */
    private void showFaceCheckSuccess(String messageText) {
        //hide other facecheck components
        faceArrowRightInstruction.setVisibility(View.INVISIBLE);
        faceArrowLeftInstruction.setVisibility(View.INVISIBLE);
        showScanningBar(false);

        //show message text in the success color
        faceInstructionText.setText(messageText);
        faceInstructionText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.SUCCESS_COLOR));

        // change the message background color to white
        messageLayout.getBackground().setColorFilter(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE), PorterDuff.Mode.SRC_IN);

        //show the checkmark image
        faceInstructionCheckmark.setVisibility(View.VISIBLE);
        LottieHelper.loadAnimation(faceInstructionCheckmark, "animation_checkmark.json", RawIds.animationCheckmark);

        //change the instruction image
        faceInstructionImage.setAnimation(RawIds.faceInstructionSuccess);
    }

    public static void showMe(IDnowBaseActivity activity, SessionState state) {
        Bundle args = new Bundle();
        args.putSerializable("session_state", state);
        // The state travels as a serializable argument under "session_state", which onViewCreated
        // reads back. Both keys must match.
        IDnowFragmentManager.showFragment(activity, IDnowFaceInstructionFragment.class, args, true, AnimIds.fragmentEnter, AnimIds.fragmentExit);
    }

    /**
     * Show or hide scanning progress bar
     * @param isShow true to show the scanning bar, or else hide
     */
    private void showScanningBar(boolean isShow) {
        if(isShow) {
            scanningBar.setVisibility(View.VISIBLE);
        } else {
            scanningBar.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the message layout and sets the instruction text.
     * @param message the text for the message instruction.
     */
    private void updateTextInstruction(String message) {
        // display instruction text view
        showMessageInstruction(true);
        // display text message instruction
        faceInstructionText.setText(message);
    }

    /**
     * Display face check success feedback for a few seconds
     * @param pendingState the next state to transition
     * @param messageText the text of the instruction
     * @param shouldHideFragment true if current screen fragment should be changed as well when transitioning to pendingState
     */
    public void displayFaceCheckSuccessInAFewSeconds(SessionState pendingState, String messageText, boolean shouldHideFragment) {
        showFaceCheckSuccess(messageText);
        // Posting on the root view ties the callback to the view's handler. The getView() check
        // drops the transition if the view was destroyed during the 3000 ms wait.
        faceInstructionLayoutRoot.postDelayed(() -> {

            if (getView() == null) {
                return;
            }

            faceInstructionCheckmark.setVisibility(View.INVISIBLE);

            if (activityCallback != null) {
                if (shouldHideFragment) {
                    // The fragment is hidden before the next state is handled, so the next screen
                    // is not shown underneath this one.
                    activityCallback.hideFaceInstructionFragment();
                }
                activityCallback.handleNextState(pendingState);
            }
        }, 3*1000);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            this.activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragmentFaceInstruction, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must run before scanningBar is nulled below, so the animation stops with the view.
        scanningBar.releaseAnimation(); //  release the scanning animation

        faceInstructionLayoutRoot = null;
        faceInstructionImage = null;
        faceInstructionCheckmark = null;
        faceInstructionText = null;
        faceArrowLeftInstruction = null;
        faceArrowRightInstruction = null;
        messageLayout = null;
        scanningBar = null;

        if (activityCallback != null) {
            // Tells the activity that the view is gone, so the next showMe builds a new instance
            // instead of reusing state.
            activityCallback.resetFaceInstructionInitialized();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments() is assumed non-null, which holds only when the fragment is created
        // through showMe.
        SessionState state = (SessionState) getArguments().getSerializable("session_state");
        // A configured delay of 0 skips the early instruction text but still posts the capture
        // start, which then runs at once.
        Integer delay = ConfigManager.getInstance().faceInstructionDelay;
        if (delay == null) {
            // default delay when none is configured
            delay = 3*1000;
        }
        updateInstruction(state, delay);
    }

    /**
     * Shows or hides the instruction message.
     * @param showInstructionText true to show the message, false to make it invisible
     */
    public void showMessageInstruction(boolean showInstructionText) {
        if(showInstructionText) {
            messageLayout.setVisibility(View.VISIBLE);
        } else {
            messageLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Update the instruction image and arrow based on the current {@link SessionState}, and send a command to the activity callback after the given delay
     * <p>
     * Serves 3 cases:
     * L, R, F
     * </p>
     * @param state The current state of the session
     * @param delay the delay in milliseconds before the state command is sent
     */
    public void updateInstruction(SessionState state, int delay) {
        // Resets the image and hides the checkmark on every call, even for a null state, so a
        // leftover success display is cleared.
        initData();
        if (state == null) {
            return;
        }

        switch (state) {
            // The frontal case sends no command to the controller and hides the scanning bar only
            // indirectly. The other two cases post the start command.
            case FACE_FRONTAL_IMAGE_VERIFICATION:
                // hide instructions regarding face check
                faceArrowLeftInstruction.setVisibility(View.INVISIBLE);
                faceArrowRightInstruction.setVisibility(View.INVISIBLE);

                //set instruction text and color
                faceInstructionText.setText(LocalizedStrings.get("idnow.platform.facecomparison.v2.initial"));
                //change message background color to primary color
                messageLayout.getBackground().setColorFilter(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY), PorterDuff.Mode.SRC_IN);
                //instruction text color
                faceInstructionText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
                break;

            case FACE_LOOKLEFT_IMAGE_VERIFICATION:

                // display left arrow for instruction
                faceArrowLeftInstruction.setVisibility(View.VISIBLE);
                faceArrowRightInstruction.setVisibility(View.INVISIBLE);

                showScanningBar(true);

                //change message background color to primary color
                messageLayout.getBackground().setColorFilter(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY), PorterDuff.Mode.SRC_IN);
                //instruction text color
                faceInstructionText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));

                // With a positive delay, the left-look text appears right away and the user can
                // read it before capture starts. The posted task shows the same text again in
                // either case.
                if(delay > 0) {
                    // show instruction before moving to next state
                    updateTextInstruction(LocalizedStrings.get("idnow.platform.liveness.v3.left.message.initial"));
                }

                // delay displaying new instruction or start capturing with a delay
                faceInstructionText.postDelayed(() -> {
                    // Nulled in onDestroyView, so this guard stops the delayed task from touching
                    // a destroyed view or sending a start command for a screen that no longer
                    // exists.
                    if (faceInstructionText == null) {
                        return;
                    }
                    updateTextInstruction(LocalizedStrings.get("idnow.platform.liveness.v3.left.message.initial"));

                    if (activityCallback != null) {
                        // The null second argument means the command carries only the state, and
                        // the controller starts capture for this pose.
                        activityCallback.sendCommandFromUiToController(new IDnowStartStateData<>(state, null));
                    }
                }, delay);
                break;

            case FACE_LOOKRIGHT_IMAGE_VERIFICATION:
                // display right arrow for instruction
                faceArrowRightInstruction.setVisibility(View.VISIBLE);
                faceArrowLeftInstruction.setVisibility(View.INVISIBLE);

                showScanningBar(true);

                //instruction text color
                faceInstructionText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));

                //change message background color to primary color
                messageLayout.getBackground().setColorFilter(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY), PorterDuff.Mode.SRC_IN);
                //instruction text color
                faceInstructionText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
                // Mirrors the left case. The text is shown early only when there is a wait before
                // capture.
                if(delay > 0) {
                    // show instruction before moving to next state
                    updateTextInstruction(LocalizedStrings.get("idnow.platform.liveness.v3.right.message.initial"));
                }
                // delay displaying new instruction or start capturing with a delay
                faceInstructionText.postDelayed(() -> {
                    // Same guard as the left case: skip the update and the command once the view
                    // is destroyed.
                    if (faceInstructionText == null) {
                        return;
                    }
                    updateTextInstruction(LocalizedStrings.get("idnow.platform.liveness.v3.right.message.initial"));
                    if (activityCallback != null) {
                        activityCallback.sendCommandFromUiToController(new IDnowStartStateData<>(state, null));
                    }
                }, delay);
                break;
        }
    }

    public static IDnowFaceInstructionFragment findMe(IDnowBaseActivity activity) {
        return (IDnowFaceInstructionFragment) IDnowFragmentManager.findFragment(activity, IDnowFaceInstructionFragment.class);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowFaceInstructionFragment.class);
    }
}
