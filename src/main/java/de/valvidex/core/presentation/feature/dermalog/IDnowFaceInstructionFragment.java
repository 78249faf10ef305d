/*
 * Shows the on-screen guidance for the face-capture steps of a verification session, as a Fragment
 * driven by a SessionState. showMe stores the state in the arguments bundle, and onViewCreated
 * reads it back with a configured waiting time and passes both to updateInstruction. That method
 * resets the defaults, then sets the arrows, scanning bar, colours and text for the step. For the
 * look-left and look-right steps it posts a delayed task that sends a start command to the host
 * activity. displayFaceCheckSuccessInAFewSeconds shows a success state, then after three seconds
 * hands the next state back to the host through the same callback, which is captured in onAttach.
 */
package de.valvidex.core.presentation.feature.dermalog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.storage.IDnowAnimationResource;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.views.IDnowScanningProgressView;

import app.idnow.support.FontCache;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.StringUtils;
import app.idnow.support.TintColorFilterOne;
import app.idnow.support.ViewInsets;

import app.res.AnimRes;
import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import res.RawIds;
import app.res.ViewIds;

public class IDnowFaceInstructionFragment extends Fragment {
    public static void hideMe(@NonNull IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(
                activity,
                IDnowFaceInstructionFragment.class
        );
    }

    /**
     * The "session_state" key must match the one read in onViewCreated, otherwise the fragment
     * starts with no step.
     */
    public static void showMe(
            @NonNull IDnowBaseActivity activity,
            @NonNull SessionState step
    ) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("session_state", step);
        IDnowFragmentManager.showFragment(
                activity,
                IDnowFaceInstructionFragment.class,
                bundle,
                true,
                AnimRes.slide_in_top,
                AnimRes.slide_out_bottom
        );
    }

    /**
     * Stays null when the host context does not implement IDnowActivityCallback, so every use
     * below checks it first.
     */
    private IDnowActivityCallback activityCallback;
    private View faceInstructionLayoutRoot;
    private LottieAnimationView faceInstructionImage;
    private LottieAnimationView faceInstructionCheckmark;
    private TextView faceInstructionText;
    private LottieAnimationView faceArrowLeftInstruction;
    private LottieAnimationView faceArrowRightInstruction;
    private IDnowScanningProgressView scanningBar;

    private LinearLayout messageLayout;

    public static @Nullable IDnowFaceInstructionFragment findMe(@NonNull IDnowBaseActivity activity) {
        return (IDnowFaceInstructionFragment) IDnowFragmentManager.findFragment(
                activity,
                IDnowFaceInstructionFragment.class
        );
    }

    /**
     * Runs at the start of each updateInstruction call, restoring the blink animation and hiding
     * the checkmark, so a previous success screen (paper airplane plus checkmark) does not carry
     * over into the next step.
     */
    private void initData() {
        // default face animation
        faceInstructionImage.setAnimation(RawIds.blink);

        // hide check mark
        faceInstructionCheckmark.setVisibility(View.INVISIBLE);
    }

    /**
     * Binds and styles all views; it runs from onCreateView, before onViewCreated triggers
     * updateInstruction, which depends on these fields being set.
     */
    private void initView(@NonNull View view) {
        faceInstructionLayoutRoot = view.findViewById(ViewIds.face_instruction_layout_root);
        faceInstructionImage = view.findViewById(ViewIds.face_instruction_image);
        faceInstructionCheckmark = view.findViewById(ViewIds.face_instruction_checkmark);
        faceInstructionCheckmark.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.tick.success"));

        faceInstructionText = view.findViewById(ViewIds.face_instruction_text);
        faceArrowLeftInstruction = view.findViewById(ViewIds.arrow_left_instruction);
        faceArrowRightInstruction = view.findViewById(ViewIds.arrow_right_instruction);
        scanningBar = view.findViewById(ViewIds.scanningBar);
        scanningBar.setBackgroundColor(getResources().getColor(ColorIds.mainTextColor));
        scanningBar.setThumbBackgroundColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));

        messageLayout = view.findViewById(ViewIds.face_instruction_message_layout);

        // left arrow: animated from json if available, otherwise tinted drawable
        int leftArrowColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_ILLUSTRATIONS);
        // An empty or missing JSON falls back to a static drawable tinted with the same colour, so
        // the arrow always shows something.
        String leftArrowJson = IDnowAnimationResource.getJsonContentFromKey("animation_liveness_arrow_left.json");
        if (!StringUtils.isEmpty(leftArrowJson)) {
            faceArrowLeftInstruction.setAnimationFromJson(leftArrowJson, null);
            // The "**" key path matches every layer in the animation, so the tint colours the
            // whole arrow rather than one layer.
            faceArrowLeftInstruction.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new TintColorFilterOne(leftArrowColor));
            faceArrowLeftInstruction.playAnimation();
        } else {
            faceArrowLeftInstruction.setColorFilter(leftArrowColor, PorterDuff.Mode.SRC_IN);
            faceArrowLeftInstruction.setImageResource(DrawableRes.ARROW_LEFT);
        }

        // right arrow: animated from json if available, otherwise tinted drawable
        int rightArrowColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_ILLUSTRATIONS);
        String rightArrowJson = IDnowAnimationResource.getJsonContentFromKey("animation_liveness_arrow_right.json");
        if (!StringUtils.isEmpty(rightArrowJson)) {
            faceArrowRightInstruction.setAnimationFromJson(rightArrowJson, null);
            faceArrowRightInstruction.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new TintColorFilterOne(rightArrowColor));
            faceArrowRightInstruction.playAnimation();
        } else {
            faceArrowRightInstruction.setColorFilter(rightArrowColor, PorterDuff.Mode.SRC_IN);
            faceArrowRightInstruction.setImageResource(DrawableRes.ARROW_RIGHT);
        }

        // apply regular font to instruction text
        Typeface typeface = FontCache.loadTypeface(getContext(), "regular");
        // If the font cannot be loaded, the text keeps the typeface from the layout.
        if (typeface != null) {
            faceInstructionText.setTypeface(typeface);
        }
    }

    /**
     * Switches to the success look: arrows and scanning bar hidden, success-coloured text on a
     * white bubble, and a checkmark played from the "animation_checkmark.json" key with the raw
     * check_mark resource also passed.
     */
    private void showFaceCheckSuccess(String content) {
        faceArrowRightInstruction.setVisibility(View.INVISIBLE);
        faceArrowLeftInstruction.setVisibility(View.INVISIBLE);
        showScanningBar(false);
        faceInstructionText.setText(content);
        faceInstructionText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.SUCCESS_COLOR));
        messageLayout.getBackground().setColorFilter(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE), PorterDuff.Mode.SRC_IN);
        faceInstructionCheckmark.setVisibility(View.VISIBLE);
        LottieAnimationHelper.playFromKeyOrRes(faceInstructionCheckmark, "animation_checkmark.json", RawIds.check_mark);

        faceInstructionImage.setAnimation(RawIds.paper_airplane_gif);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar releases its layout space.
     */
    private void showScanningBar(boolean isShow) {
        if (isShow) {
            scanningBar.setVisibility(View.VISIBLE);
        } else {
            scanningBar.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the message bubble visible before setting the text, because it may have been hidden
     * through showMessageInstruction.
     */
    private void updateTextInstruction(final String content) {
        showMessageInstruction(true);
        faceInstructionText.setText(content);
    }

    /**
     * isHideView decides whether the host hides this fragment before moving on; the state given
     * here is forwarded unchanged to handleNextState after the delay.
     */
    public void displayFaceCheckSuccessInAFewSeconds(SessionState state, String content, boolean isHideView) {
        showFaceCheckSuccess(content);
        faceInstructionLayoutRoot.postDelayed(
                () -> {
                    // onDestroyView nulls the view fields, so a callback that fires after the view
                    // is gone would otherwise fail on faceInstructionCheckmark.
                    if (getView() == null) { // return if the view has been destroyed
                        return;
                    }

                    // back to default
                    faceInstructionCheckmark.setVisibility(View.INVISIBLE);
                    if (activityCallback != null) {
                        // The fragment is hidden before the next state is handled, so the new step
                        // does not start while this overlay is still shown.
                        if (isHideView) activityCallback.hideFaceInstructionFragment();
                        activityCallback.handleNextState(state);
                    }
                }, 3_000
        );
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(LayoutIds.idnow_face_instruction_layout, container, false);
        // Insets are applied to the root before initView, so child views are bound on the
        // inset-adjusted layout.
        ViewInsets.setupInsets(view);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy comes after onDestroyView, so the callback is still available when
        // onDestroyView notifies the host.
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The scanning bar's animation is released before the reference is dropped, because
        // afterwards nothing could reach it.
        scanningBar.releaseAnimation();
        faceInstructionLayoutRoot = null;
        faceInstructionImage = null;
        faceInstructionCheckmark = null;
        faceInstructionText = null;
        faceArrowLeftInstruction = null;
        faceArrowRightInstruction = null;
        messageLayout = null;
        scanningBar = null;

        // Tells the host that the instruction view is gone, so a recreated view can be set up
        // again.
        if (activityCallback != null) {
            activityCallback.resetFaceInstructionInitialized();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Expects arguments set by showMe; a fragment created another way has no bundle here.
        SessionState state = (SessionState) getArguments().getSerializable("session_state");
        // The configured waiting time becomes the delay before the look-left or look-right command
        // is sent to the controller.
        int livenessTurningFaceWaitingTime = IDnowCustomerConfig.getInstance().getLivenessTurningFaceWaitingTime();
        updateInstruction(state, livenessTurningFaceWaitingTime);
    }

    /**
     * Public and null-checked, since the host may call it when no view exists.
     */
    public void showMessageInstruction(boolean isShow) {
        if (messageLayout != null) {
            if (isShow) {
                messageLayout.setVisibility(View.VISIBLE);
            } else {
                messageLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * States without a case below keep only the defaults from initData; a null step also stops
     * after that reset.
     */
    public void updateInstruction(SessionState step, int delayTimePlayingMs) {
        initData();
        if (step == null) return;
        switch (step) {
            // The frontal step hides both arrows, shows the initial comparison text and posts no
            // delayed task, so no start command is sent from here.
            case FACE_FRONTAL_IMAGE_VERIFICATION:
                faceArrowLeftInstruction.setVisibility(View.INVISIBLE);
                faceArrowRightInstruction.setVisibility(View.INVISIBLE);

                // text content
                faceInstructionText.setText(IDnowTextData.getTextFromKey("idnow.platform.facecomparison.v2.initial"));
                messageLayout.getBackground().setColorFilter(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY), PorterDuff.Mode.SRC_IN);
                faceInstructionText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
                break;
            case FACE_LOOKLEFT_IMAGE_VERIFICATION:
                faceArrowLeftInstruction.setVisibility(View.VISIBLE);
                faceArrowRightInstruction.setVisibility(View.INVISIBLE);

                // show scanning bar
                showScanningBar(true);

                // text content
                messageLayout.getBackground().setColorFilter(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY), PorterDuff.Mode.SRC_IN);
                faceInstructionText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
                // With a positive delay, the text appears at once and is set again when the task
                // runs. For example, with 2000 ms the text is shown now and the command is sent
                // about two seconds later. With a delay of zero, the task is still posted, so text
                // and command both come on the next main-thread pass.
                if (delayTimePlayingMs > 0)
                    this.updateTextInstruction(IDnowTextData.getTextFromKey("idnow.platform.liveness.v3.left.message.initial"));
                faceInstructionText.postDelayed(() -> {
                    // The task may run after onDestroyView has nulled the text view; this check
                    // then skips both the text update and the command.
                    if (faceInstructionText != null) {
                        updateTextInstruction(IDnowTextData.getTextFromKey("idnow.platform.liveness.v3.left.message.initial"));
                        if (activityCallback != null) {
                            // The start command carries the same step this screen was built for
                            // and null as its second argument.
                            activityCallback.sendCommandFromUiToController(new IDnowStartStateData<>(step, null));
                        }
                    }
                }, delayTimePlayingMs);
                break;
            // Mirrors the look-left case with the right arrow and the right-turn text, including
            // the same delayed text refresh and start command.
            case FACE_LOOKRIGHT_IMAGE_VERIFICATION:
                faceArrowRightInstruction.setVisibility(View.VISIBLE);
                faceArrowLeftInstruction.setVisibility(View.INVISIBLE);

                // show scanning bar
                showScanningBar(true);

                // text content
                faceInstructionText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
                messageLayout.getBackground().setColorFilter(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY), PorterDuff.Mode.SRC_IN);
                faceInstructionText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
                // Same rule as the left case: a positive delay shows the text now, and the posted
                // task sets it again.
                if (delayTimePlayingMs > 0) this.updateTextInstruction(IDnowTextData.getTextFromKey("idnow.platform.liveness.v3.right.message.initial"));
                faceInstructionText.postDelayed(() -> {
                    // Guards against the view being destroyed before the delay ends, as in the
                    // left case.
                    if (faceInstructionText != null) {
                        updateTextInstruction(IDnowTextData.getTextFromKey("idnow.platform.liveness.v3.right.message.initial"));
                        if (activityCallback != null) {
                            activityCallback.sendCommandFromUiToController(new IDnowStartStateData<>(step, null));
                        }
                    }
                }, delayTimePlayingMs);
                break;
        }
    }
}
