/*
 * Drives one screen of document capture, showing in turn instructions, a processing view with a
 * tracked card border and detection feedback, a timed security-feature progress phase and a
 * success checkmark. Which of these appears depends on an integer fragment type (10, 11, 12 or 3)
 * and a next session state read from the arguments. updateData is the single entry that redraws
 * the border and dispatches to the handler for the current type; refreshProcessingState,
 * showSuccessInAFewSeconds and the monitor thread re-enter it when the phase changes without a new
 * fragment. The host activity, held as activityCallback between onAttach and onDestroy, receives
 * the border corners, continue and abort requests, flashlight changes and the request to advance
 * to the next state. A countdown can continue from instructions on its own, and a background
 * thread advances the security-feature bar and posts its view updates back to the UI thread.
 */
package de.valvidex.core.presentation.feature.automatic_capture;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.domain.IDnowServiceController;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowStyle.IDnowColor;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.capture.tensorflow.IDnowTensorFlowUIFeedback;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.views.IDnowIDCardBorder;
import de.valvidex.core.presentation.views.IDnowLNIDcardOverlay;
import de.valvidex.core.presentation.views.IDnowLottieFlashLight;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.processing.IDnowTrackerInterface;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.InsightsTracker;
import app.idnow.support.DefaultMarker;
import app.idnow.support.TimerListener;
import app.idnow.support.CountdownTimerHolder;
import app.idnow.support.TimerHandle;
import app.idnow.support.FontCache;
import app.idnow.support.ViewInsets;

import app.res.ViewIds;
import app.res.LayoutIds;
import res.RawIds;

/**
 * Also receives countdown ticks, detection feedback and network changes, which can arrive after
 * the view is gone; that is why most methods check the view fields that onDestroyView sets to
 * null.
 */
public class IDnowLNFragment extends Fragment implements View.OnClickListener, TimerListener, IDnowTensorFlowUIFeedback, OnNetworkChanged {
    public static final String TAG = "IDnowLNFragment";

    private ConstraintLayout rootLayout;
    private IDnowIDCardBorder borderCorner;
    private TextView verifyingResultText;
    private TextView tensorFlowFeedbackMessage;
    private TextView holdStillMessage;
    private FrameLayout animationFrame;
    private LottieAnimationView animationInstruction;
    private LottieAnimationView checkmark;
    private LottieAnimationView imageLoading;
    private TextView title;
    private TextView message;
    private IDnowPrimaryButton continueButton;
    private IDnowLNIDcardOverlay idCardOverlay;
    private IDnowLottieFlashLight flashLight;
    private LinearLayout controllerLayout;
    private ProgressBar progressBar;
    private ConstraintLayout holdStillPopup;
    private Guideline loadingGuideline;
    private Guideline titleHolderGuideline;
    private DocumentType documentType;
    // Message the popup shows again after it fades out
    private String currentMessage;
    private TextView popupMessage;
    /**
     * Last rectangle taken from the overlay, in screen pixels; each drawBorder call replaces it.
     */
    private RectF borderAreaRect;
    /**
     * Fade animation built only in the security-feature processing branch; showPopupMessage plays
     * it on each fade.
     */
    private Animation out;
    private IDnowActivityCallback activityCallback;
    /**
     * Screen mode as dispatched in updateData: 10 instructions, 11 processing, 12 success, 3
     * security-feature verifying.
     */
    private int fragmentType;
    /**
     * State that was just captured; only the manual-OCR branch of the success screen reads it.
     */
    private SessionState currentState;
    /**
     * State the screen works toward; selects which instruction, processing or success view is
     * bound.
     */
    private SessionState nextState;
    /**
     * When equal to 1, the ocr2 text keys and animations are used instead of the ocr ones.
     */
    private int documentNumber;
    /**
     * Corners built by drawBorder and passed to the host again on continue; stays null until
     * drawBorder sees a rectangle with a positive top.
     */
    private Corners borderCorners;
    private boolean isManualOcr;

    // Auto Hide
    private boolean shouldAutoHideInstructions;
    /**
     * Milliseconds added to the instruction animation's duration before the screen continues by
     * itself.
     */
    private int autoHideInstructionDelay;
    /**
     * Non-null while an auto-hide countdown exists, paused ones included; this also stops the
     * animation listener from starting a second countdown.
     */
    private TimerHandle hideInstructionsTimer;
    @NonNull private final DefaultMarker countDownTimerFactory = new DefaultMarker();
    /**
     * Milliseconds left on the auto-hide countdown as of its last tick, or -1 when none; onResume
     * restarts from this value.
     */
    private int autoHideRemainingTime = -1;

    /**
     * Set from outside by onSecurityFeatureSocketNotified; when true at the end of the progress
     * phase the reconnect request is skipped, and the flag is then cleared for the next run.
     */
    private AtomicBoolean hasSocketNotifiedSFComplete = new AtomicBoolean(false);

    /**
     * Values go into the argument bundle and are read back in onViewCreated, so they survive
     * re-creation of the fragment; a null documentType is stored as null and later reaches
     * setRatio as null.
     */
    public static IDnowLNFragment newInstance(int fragmentType, SessionState sessionStateNext, SessionState sessionStateCurrent, @Nullable DocumentType documentType) {
        Bundle args = new Bundle();
        args.putInt("fragment_type", fragmentType);
        args.putSerializable("session_state_next", sessionStateNext);
        args.putSerializable("session_state_current", sessionStateCurrent);
        args.putSerializable("document_type", documentType);

        IDnowLNFragment fragmentIDnowLN = new IDnowLNFragment();
        fragmentIDnowLN.setArguments(args);
        return fragmentIDnowLN;
    }

    /**
     * Casts whatever the fragment manager helper finds for this class; a null result stays null.
     */
    public static IDnowLNFragment findMe(IDnowBaseActivity activity) {
        return (IDnowLNFragment) IDnowFragmentManager.findFragment(activity, IDnowLNFragment.class);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowLNFragment.class);
    }

    /**
     * Binds every view field and wires the abort button, continue button and flashlight; it must
     * run before updateData or any feedback callback, which use these fields directly.
     */
    private void initView(View view) {
        controllerLayout = view.findViewById(ViewIds.idnow_frameLayout_controller);
        animationFrame = view.findViewById(ViewIds.idnow_animationFrame);
        title = view.findViewById(ViewIds.idnow_textview_instruction_title);
        message = view.findViewById(ViewIds.idnow_textview_instruction_message);
        continueButton = view.findViewById(ViewIds.idnow_continue_button);
        imageLoading = view.findViewById(ViewIds.idnow_progress_loading);
        flashLight = view.findViewById(ViewIds.idnow_flashlight);
        verifyingResultText = view.findViewById(ViewIds.idnow_tv_verifying_result);
        popupMessage = view.findViewById(ViewIds.idnow_popupMessage);
        progressBar = view.findViewById(ViewIds.idnow_progress_bar);
        holdStillPopup = view.findViewById(ViewIds.idnow_holdStillPopup);
        holdStillMessage = view.findViewById(ViewIds.idnow_holdStillMessage);
        tensorFlowFeedbackMessage = view.findViewById(ViewIds.idnow_tv_tensorFlow_feedback);
        loadingGuideline = view.findViewById(ViewIds.idnow_loading_guideline);
        titleHolderGuideline = view.findViewById(ViewIds.idnow_instructionTitleHolder_guideline);
        rootLayout = view.findViewById(ViewIds.root_layout);
        borderCorner = view.findViewById(ViewIds.borderCorner);
        animationInstruction = view.findViewById(ViewIds.idnow_animation_instruction);
        idCardOverlay = view.findViewById(ViewIds.idnow_lnIdCardOverlayView);
        checkmark = view.findViewById(ViewIds.idnow_imageview_checkmark);

        LottieAnimationHelper.loadAnimationFromKey(flashLight, "animation_flashlight.json", RawIds.ic_flashlight);

        // Abort Button
        LottieAnimationView abortButton = view.findViewById(ViewIds.idnow_img_abort);
        LottieAnimationHelper.playFromKeyOrRes(abortButton, "animation_close.json", RawIds.ic_close);

        LottieAnimationHelper.applyColorToLayer(abortButton, "disabledState", IDnowStyle.getColor(IDnowColor.WHITE));
        abortButton.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));
        abortButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        holdStillMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.hint.hold.phone.still", "Hold the phone still"));
        checkmark.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.tick.success"));

        // Passes the flashlight view's current isOn value to the host; with no host attached
        // nothing is forwarded.
        flashLight.setFlashLightOnClick(() -> {
            if (activityCallback != null) {
                activityCallback.turnOnFlashLight(flashLight.isOn());
            }
        });

        // Font Family
        Typeface font = FontCache.loadTypeface(getContext(), "medium");
        if (font != null) title.setTypeface(font);
        font = FontCache.loadTypeface(getContext(), "regular");
        if (font != null) message.setTypeface(font);
        font = FontCache.loadTypeface(getContext(), "regular");
        if (font != null) verifyingResultText.setTypeface(font);
        font = FontCache.loadTypeface(getContext(), "regular");
        if (font != null) popupMessage.setTypeface(font);
    }

    /**
     * Sends the latest border corners to the host before the continue request, so tracking uses
     * the rectangle drawn for this screen; for the states accepted by isDelayBeforeCapture the
     * host is first told to start its pre-capture delay. Nothing happens once the host is
     * detached.
     */
    private void onContinue() {
        if (activityCallback == null) {
            return;
        }

        activityCallback.setTrackingBorderCorners(borderCorners, this);
        if (isDelayBeforeCapture()) {
            activityCallback.onAutoCaptureReadyForDelay();
        }

        activityCallback.continueInstructionScreenButton(nextState);
    }

    /**
     * The auto-hide settings are read here, before onViewCreated binds instructions, because the
     * animation listener in bindingDataInstruction reads them when the first animation starts.
     */
    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.idnow_lnid_layout_fragment, container, false);
        initView(view);
        ViewInsets.setupInsets(view);

        shouldAutoHideInstructions = IDnowCustomerConfig.getInstance().isAutoHideInstruction();
        autoHideInstructionDelay = IDnowCustomerConfig.getInstance().getAutoHideInstructionDelay();

        return view;
    }

    /**
     * Arguments are read only once the view exists, and updateData then binds the screen; the
     * analytics event started here is ended in onDestroyView under a name built from whatever
     * state and type are current by then.
     */
    @Override public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            fragmentType = getArguments().getInt("fragment_type");
            nextState = (SessionState) getArguments().getSerializable("session_state_next");
            currentState = (SessionState) getArguments().getSerializable("session_state_current");
            documentType = (DocumentType) getArguments().getSerializable("document_type");
        }
        // Document number and manual-OCR flag are read once per view creation, and every
        // text-selection branch below depends on them.
        this.documentNumber = IDnowCustomerConfig.getInstance().getDocumentNumber();
        this.isManualOcr = IDnowCustomerConfig.getInstance().isManualOCR();

        updateData(nextState, fragmentType);

        // Registers for network changes only when onAttach found a host; onDestroyView
        // unregisters.
        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(this);
        }

        InsightsTracker.startEvent(InsightsTracker.screenName(nextState, fragmentType));
    }

    /**
     * Lets the host move this live fragment to another phase. For a null state or either
     * security-feature state it only hides the verifying text, instruction animation, loader and
     * continue button and returns without rebinding; any other state is rebound through
     * updateData.
     */
    public void refreshProcessingState(int fragmentType, SessionState nextState, DocumentType documentType) {
        this.fragmentType = fragmentType;
        this.nextState = nextState;
        this.documentType = documentType;

        InsightsTracker.startEvent(InsightsTracker.screenName(nextState, fragmentType));

        if (this.nextState == null || this.nextState == SessionState.FRONT_SECURITY_FEATURE ||
                this.nextState == SessionState.BACK_SECURITY_FEATURE) {
            verifyingResultText.setVisibility(View.GONE);
            animationInstruction.setVisibility(View.GONE);
            imageLoading.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
            return;
        }
        updateData(this.nextState, this.fragmentType);
    }

    /**
     * Returns silently when the view is gone, since every branch writes to views. The
     * paper-document ratio and the border are redone first so the corners sent to the host match
     * the current layout; type 3 is handled before the switch and shows the success-coloured
     * border with the analyzing text. A type other than 3, 10, 11 or 12 only redraws the border.
     */
    public void updateData(SessionState nextState, int fragmentType) {
        if (getView() == null) return;
        setRatio(this.documentType);
        drawBorder();
        if (fragmentType == 3) {
            showFlashLight(true);
            // Security Feature (SF) - Verifying
            InsightsTracker.recordEvent2("SF_Verifying results screen shown");
            InsightsTracker.startEvent("TS_Security feature verifying results screen");
            borderCorner.setColor(IDnowStyle.getColor(IDnowColor.SUCCESS_COLOR));
            popupMessage.setVisibility(View.GONE);
            verifyingResultText.setText(IDnowTextData.getTextFromKey("idnow.platform.securityfeature.v5.header.analyzing", "Analyzing document"));
            verifyingResultText.setVisibility(View.VISIBLE);
            return;
        }
        switch (fragmentType) {
            case 10:
                handleInstructionDataByState(nextState);
                break;
            case 11:
                handleProcessingByState(nextState);
                break;
            case 12:
                handleSuccessUIByState(nextState);
                break;
        }

    }

    /**
     * Chooses instruction texts and animation with a fixed precedence: manual OCR first, then the
     * ocr2 variant for documentNumber 1, then (back side only) the passport signature page, then
     * the default keys. Manual-OCR button labels fall back to the ocr2 okButton text. OCR
     * instructions hide the flashlight and the security instruction shows it; any other state
     * leaves the previous content in place.
     */
    private void handleInstructionDataByState(SessionState nextState) {
        switch (nextState) {
            case SHOW_FRONT_OCR_INSTRUCTION:
                showFlashLight(false);
                InsightsTracker.recordEvent2("Front_Ocr_Instruction screen shown");
                if (isManualOcr) {
                    bindingDataInstruction(IDnowTextData.getTextFromKey("idnow.platform.ocr.manual.instruction.frontside.title"), IDnowTextData.getTextFromKey("idnow.platform.ocr.manual.instruction.frontside.message"),
                            IDnowTextData.getTextFromKey("idnow.platform.ocr.manual.instruction.frontside.startButton", IDnowTextData.getTextFromKey("idnow.platform.ocr2.v4.instruction.frontside.okButton")),
                            "animation_id_front.json",
                            RawIds.ic_id_front);
                } else if (1 == documentNumber) {
                    bindingDataInstruction(IDnowTextData.getTextFromKey("idnow.platform.ocr2.v4.instruction.frontside.title"),
                            IDnowTextData.getTextFromKey("idnow.platform.ocr2.v4.instruction.frontside.message"),
                            IDnowTextData.getTextFromKey("idnow.platform.ocr2.v4.instruction.frontside.okButton"),
                            "animation_id_front_2.json",
                            RawIds.ic_id_front);
                } else {
                    bindingDataInstruction(IDnowTextData.getTextFromKey("idnow.platform.ocr.v4.instruction.frontside.title"),
                            IDnowTextData.getTextFromKey("idnow.platform.ocr.v4.instruction.frontside.message"),
                            IDnowTextData.getTextFromKey("idnow.platform.ocr.v4.instruction.frontside.okButton"),
                            "animation_id_front.json",
                            RawIds.ic_id_front);
                }
                break;
            case SHOW_BACK_OCR_INSTRUCTION:
                showFlashLight(false);
                InsightsTracker.recordEvent2("Back_Ocr_Instruction screen shown");
                if (isManualOcr) {
                    bindingDataInstruction(IDnowTextData.getTextFromKey("idnow.platform.ocr.manual.instruction.backside.title"), IDnowTextData.getTextFromKey("idnow.platform.ocr.manual.instruction.backside.message"),
                            IDnowTextData.getTextFromKey("idnow.platform.ocr.manual.instruction.backside.startButton", IDnowTextData.getTextFromKey("idnow.platform.ocr2.v4.instruction.backside.okButton")),
                            "animation_id_back.json",
                            RawIds.ic_id_back);
                } else if (1 == documentNumber) {
                    bindingDataInstruction(IDnowTextData.getTextFromKey("idnow.platform.ocr2.v4.instruction.backside.title"),
                            IDnowTextData.getTextFromKey("idnow.platform.ocr2.v4.instruction.backside.message"),
                            IDnowTextData.getTextFromKey("idnow.platform.ocr2.v4.instruction.backside.okButton"),
                            "animation_id_back_2.json",
                            RawIds.ic_id_back);
                } else if (IDnowDataStorageManager.getInstance().isCapturePassportSignaturePage) {
                    bindingDataInstruction(IDnowTextData.getTextFromKey("idnow.platform.ocr.v4.instruction.passport.signature.title", "Passport signature page"),
                            IDnowTextData.getTextFromKey("idnow.platform.ocr.v4.instruction.passport.signature.message", "Position the signature page of your passport in the indicated zone"),
                            IDnowTextData.getTextFromKey("idnow.platform.ocr.v4.instruction.backside.okButton"),
                            "animation_passport_signature.json",
                            getBackSideAnimationResourceByType());
                } else {
                    bindingDataInstruction(
                            IDnowTextData.getTextFromKey("idnow.platform.ocr.v4.instruction.backside.title"),
                            IDnowTextData.getTextFromKey("idnow.platform.ocr.v4.instruction.backside.message"),
                            IDnowTextData.getTextFromKey("idnow.platform.ocr.v4.instruction.backside.okButton"),
                            "animation_id_back.json",
                            getBackSideAnimationResourceByType());
                }
                break;
            case SHOW_FRONT_SECURITY_INSTRUCTION:
                showFlashLight(true);
                // Security Feature (SF) - Instruction
                InsightsTracker.recordEvent2("SF_Instruction screen shown");
                bindingDataInstruction(IDnowTextData.getTextFromKey("idnow.platform.securityfeature.v4.instruction.title"), IDnowTextData.getTextFromKey("idnow.platform.securityfeature.v4.instruction.message"),
                        IDnowTextData.getTextFromKey("idnow.platform.securityfeature.v4.instruction.startButton"), "animation_security_features.json", RawIds.ic_security);
                // The security-feature animation loops without end and the frame drops its
                // padding.
                animationInstruction.setRepeatCount(LottieDrawable.INFINITE);
                animationFrame.setPadding(0, 0, 0, 0);
                break;
        }
    }

    /**
     * Binds the texts, starts the instruction animation and attaches a listener that starts the
     * auto-hide countdown on an animation start. Each call adds one more listener, but the null
     * check on hideInstructionsTimer keeps at most one countdown alive at a time.
     */
    private void bindingDataInstruction(String title, String message, String button, String animationKey, int defaultAnimationResourceId) {
        this.title.setText(title);
        this.message.setText(message);
        continueButton.setText(button);

        LottieAnimationHelper.playFromKeyOrRes(animationInstruction, animationKey, defaultAnimationResourceId);

        animationInstruction.setVisibility(View.VISIBLE);
        animationInstruction.playAnimation();

        {
            // Starts the timer that automatically continues after the animation plus the configured delay
            animationInstruction.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                    // Example: a 3000 ms animation with a 2000 ms configured delay gives a 5000 ms
                    // countdown ticking every 500 ms, after which onFinish continues if this is
                    // still an instruction screen. The holder is stored even when its timer is
                    // null, which still blocks another countdown.
                    if (shouldAutoHideInstructions && hideInstructionsTimer == null) {
                        int intDuration = (int) animationInstruction.getDuration();
                        int totalDelay = autoHideInstructionDelay + intDuration;
                        CountdownTimerHolder timerHolder = new CountdownTimerHolder(totalDelay, 500, IDnowLNFragment.this);
                        CountDownTimer timer = timerHolder.timer;
                        if (timer != null) {
                            timer.start();
                        }
                        hideInstructionsTimer = timerHolder;
                    }
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {
                }
            });
        }
    }

    /**
     * Segmentation states bind texts without the loader, OCR states add the loader, and the
     * security-feature states start the progress bar with its monitor thread, the repeating popup
     * and the flashlight as configured. Other states leave the view untouched.
     */
    private void handleProcessingByState(SessionState nextState) {
        switch (nextState) {
            case FRONT_SEGMENTATION:
                bindingMessageDataForOcrProcessForFront();
                showLoading(false);
                break;
            case BACK_SEGMENTATION:
                bindingMessageDataForOcrProcessForBack();
                showLoading(false);
                break;
            case FRONT_OCR:
                bindingMessageDataForOcrProcessForFront();
                showLoading(true);
                break;
            case BACK_OCR:
                bindingMessageDataForOcrProcessForBack();
                showLoading(true);
                break;
            case FRONT_SECURITY_FEATURE:
            case BACK_SECURITY_FEATURE:
                showFlashLight(true);
                initProgressBarSecurityFeature();
                // Built before showPopupMessage so the first delayed fade has an animation to
                // play.
                out = new AlphaAnimation(1.0f, 0.0f);
                out.setDuration(2000);
                // Show info popup with timing
                showPopupMessage(IDnowTextData.getTextFromKey("idnow.platform.securityfeature.v5.header.step1"));
                // Assigned after the popup starts, so the first showing uses the step-1 header and
                // each repeat of the popup loop shows this centering hint until showProgressbar
                // replaces it.
                currentMessage = IDnowTextData.getTextFromKey("idnow.platform.securityfeature.v5.popup.message", "Center card in frame");
                bindingDataProcessing(
                        IDnowTextData.getTextFromKey("idnow.platform.securityfeature.v4.instruction.title"),
                        IDnowTextData.getTextFromKey("idnow.platform.securityfeature.v4.instruction.message"));
                // Switches the flashlight on unless the customer config disables it.
                updateFlashLight(!IDnowCustomerConfig.getInstance().isDisableFlashLight());
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the flashlight's space in the layout.
     */
    private void showFlashLight(boolean isVisible) {
        if (flashLight == null) return;
        if (isVisible) flashLight.setVisibility(View.VISIBLE);
        else flashLight.setVisibility(View.INVISIBLE);
    }

    /**
     * documentNumber 1 picks the ocr2 front keys, any other value the ocr ones.
     */
    private void bindingMessageDataForOcrProcessForFront() {
        if (1 == this.documentNumber) {
            bindingDataProcessing(
                    IDnowTextData.getTextFromKey("idnow.platform.ocr2.v4.instruction.frontside.title"),
                    IDnowTextData.getTextFromKey("idnow.platform.ocr2.v4.instruction.frontside.message"));
            return;
        }
        bindingDataProcessing(IDnowTextData.getTextFromKey("idnow.platform.ocr.v4.instruction.frontside.title"),
                IDnowTextData.getTextFromKey("idnow.platform.ocr.v4.instruction.frontside.message"));
    }

    /**
     * Same precedence as the back-side instruction without the manual case: ocr2 for
     * documentNumber 1, then the passport signature page, then the default back-side keys.
     */
    private void bindingMessageDataForOcrProcessForBack() {
        if (1 == this.documentNumber) {
            bindingDataProcessing(
                    IDnowTextData.getTextFromKey("idnow.platform.ocr2.v4.instruction.backside.title"),
                    IDnowTextData.getTextFromKey("idnow.platform.ocr2.v4.instruction.backside.message"));
            return;
        }
        if (IDnowDataStorageManager.getInstance().isCapturePassportSignaturePage) {
            bindingDataProcessing(IDnowTextData.getTextFromKey("idnow.platform.ocr.v4.instruction.passport.signature.title", "Passport signature page"),
                    IDnowTextData.getTextFromKey("idnow.platform.ocr.v4.instruction.passport.signature.message", "Position the signature page of your passport in the indicated zone"));
            return;
        }
        bindingDataProcessing(IDnowTextData.getTextFromKey("idnow.platform.ocr.v4.instruction.backside.title"),
                IDnowTextData.getTextFromKey("idnow.platform.ocr.v4.instruction.backside.message"));
    }

    /**
     * An empty message removes the message row; otherwise the message stays invisible while
     * detection feedback text is shown, so the two never overlap. The continue button is removed
     * from layout for the front security-feature state and only made invisible for every other
     * state, which keeps its space.
     */
    private void bindingDataProcessing(String title, String message) {
        if (getView() == null) return;
        this.title.setText(title);
        if (message.isEmpty()) {
            this.message.setVisibility(View.GONE);
        } else {
            this.message.setVisibility(tensorFlowFeedbackMessage.getText().toString().isEmpty() ? View.VISIBLE : View.INVISIBLE);
            this.message.setText(message);
        }
        animationInstruction.setVisibility(View.GONE);
        if (nextState != null && nextState == SessionState.FRONT_SECURITY_FEATURE) continueButton.setVisibility(View.GONE);
        else continueButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts the loading animation only on the change to visible, so repeated calls do not restart
     * it; hiding uses GONE.
     */
    public void showLoading(boolean show) {
        if (show && imageLoading != null && imageLoading.getVisibility() != View.VISIBLE) {
            imageLoading.setVisibility(View.VISIBLE);
            LottieAnimationHelper.playFromKeyOrRes(imageLoading, "animation_loading.json", RawIds.loading);
        } else if (!show && imageLoading != null) imageLoading.setVisibility(View.GONE);

    }

    public void updateFlashLight(boolean on) {
        if (flashLight != null) {
            if (on) flashLight.toggleOn();
            else flashLight.toggleOff();
        }
    }

    /**
     * Shows the text for 3 s, fades and hides it, then after another 3 s shows currentMessage
     * again, looping every 6 s while the type is not 3. Setting the type to 3 ends the loop at its
     * next step, and clearing popupMessage in onDestroyView ends it at the next showing.
     */
    private void showPopupMessage(String message) {
        if ((popupMessage != null) && (fragmentType != 3)) {
            popupMessage.setText(message);
            popupMessage.setVisibility(View.VISIBLE);
            popupMessage.postDelayed(() -> {
                if (popupMessage != null) {
                    if (fragmentType != 3) {
                        popupMessage.startAnimation(out);
                    }
                    popupMessage.setVisibility(View.GONE);
                    popupMessage.postDelayed(() -> {
                        if (fragmentType != 3) {
                            showPopupMessage(currentMessage);
                        }
                    }, 3000);
                }
            }, 3000);
        }
    }

    /**
     * Shows the controller area, turns the border to the success colour and plays the checkmark,
     * with the checkmark bound for OCR and security-feature states. Only in manual-OCR mode does
     * this method schedule the advance itself, through displayCheckMark with the state passed in;
     * otherwise callers such as showSuccessInAFewSeconds do it.
     */
    private void handleSuccessUIByState(SessionState nextState) {
        showInstructionMessage(true);
        switch (nextState) {
            case FRONT_OCR:
            case BACK_OCR:
                showFlashLight(false);
                bindingDataSuccess();
                break;
            case BACK_SECURITY_FEATURE:
            case FRONT_SECURITY_FEATURE:
                showFlashLight(true);
                // Progress bar, popup and verifying text left over from the security-feature phase
                // are hidden.
                progressBar.setVisibility(View.GONE);
                popupMessage.setVisibility(View.GONE);
                verifyingResultText.setVisibility(View.GONE);
                bindingDataSuccess();
                break;
        }

        borderCorner.setColor(IDnowStyle.getColor(IDnowColor.SUCCESS_COLOR));
        title.setGravity(Gravity.CENTER);

        LottieAnimationHelper.playFromKeyOrRes(checkmark, "animation_checkmark.json", RawIds.checkmark);

        if (isManualOcr) {
            if (currentState != null) {
                if (currentState == SessionState.FRONT_OCR) {
                    title.setText(IDnowTextData.getTextFromKey("idnow.platform.ocr.manual.instruction.frontside.title"));
                } else if (currentState == SessionState.BACK_OCR) {
                    title.setText(IDnowTextData.getTextFromKey("idnow.platform.ocr.manual.instruction.backside.title"));
                }
                // Manual OCR clears the message and takes the manual title of the side given by
                // currentState; a currentState other than FRONT_OCR or BACK_OCR keeps the previous
                // title.
                message.setText("");
                bindingDataSuccess();
                displayCheckMark(nextState);
            }
        }
    }

    /**
     * INVISIBLE keeps the message and button spaces, so the layout around the checkmark does not
     * shift.
     */
    private void bindingDataSuccess() {
        checkmark.setVisibility(View.VISIBLE);
        message.setVisibility(View.INVISIBLE);
        animationInstruction.setVisibility(View.GONE);
        continueButton.setVisibility(View.INVISIBLE);
    }

    /**
     * After 3 s the host is asked to move to nextState; the helper checks the checkmark field when
     * it runs, so a view destroyed in between stops the advance.
     */
    private void displayCheckMark(SessionState nextState) {
        if (checkmark != null) {
            checkmark.postDelayed(() -> finishCheckmarkAndAdvance(this, nextState), 3000);
        }
    }

    /**
     * True for the front security-feature instruction, and for either OCR instruction unless
     * manual OCR is on; onContinue then asks the host to start the pre-capture delay.
     */
    private boolean isDelayBeforeCapture() {
        return (nextState != null && nextState == SessionState.SHOW_FRONT_SECURITY_INSTRUCTION) ||
                (!isManualOcr && nextState != null && (nextState == SessionState.SHOW_FRONT_OCR_INSTRUCTION || nextState == SessionState.SHOW_BACK_OCR_INSTRUCTION));
    }

    /**
     * Shows the positioning hint for the configured delay and then hides it, rebinding through
     * updateData if the state is a security-feature state at that moment. A popup that is already
     * visible is left alone and nothing is scheduled.
     */
    public void showDelayBeforeCaptureHint() {
        if (popupMessage != null && popupMessage.getVisibility() != View.VISIBLE) {
            popupMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.waitingMessageBeforeAutoCapture", "Position document here"));
            popupMessage.setVisibility(View.VISIBLE);
            popupMessage.postDelayed(() -> {
                if (popupMessage != null && popupMessage.getVisibility() == View.VISIBLE) {
                    popupMessage.setVisibility(View.GONE);
                    if (nextState != null && (nextState == SessionState.FRONT_SECURITY_FEATURE || nextState == SessionState.BACK_SECURITY_FEATURE)) {
                        updateData(nextState, fragmentType);
                    }
                }
            }, IDnowCustomerConfig.getInstance().getDelayBeforeAutoCapture());
        }
    }

    /**
     * The host is taken from the context only when it implements the callback interface; otherwise
     * activityCallback stays null and every host call is skipped.
     */
    @Override public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    /**
     * Cleared here so delayed tasks that run after destruction find no host and skip their host
     * calls.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        activityCallback = null;
    }

    /**
     * Drops the view references; the delayed runnables, the monitor thread and most callbacks
     * check these fields or getView() and do nothing once they are null.
     */
    @SuppressLint("ClickableViewAccessibility") @Override public void onDestroyView() {
        super.onDestroyView();
        animationInstruction.clearAnimation();
        // The name is built from the current state and type, which refreshProcessingState or the
        // monitor thread may have changed since onViewCreated.
        InsightsTracker.endEvent(InsightsTracker.screenName(nextState, fragmentType));

        if (activityCallback != null) activityCallback.setOnNetworkChangedCallback(null);
        borderCorner = null;
        rootLayout.setOnTouchListener(null);
        rootLayout.removeCallbacks(null);
        rootLayout = null;
        controllerLayout = null;
        flashLight = null;
        holdStillPopup = null;
        idCardOverlay = null;
        popupMessage = null;
        verifyingResultText = null;
        animationInstruction = null;
        checkmark = null;
        holdStillMessage = null;
        imageLoading = null;
        continueButton = null;
        message = null;
        title = null;
        progressBar = null;
    }

    /**
     * Showing skips the write when already visible; hiding uses INVISIBLE, which keeps the layout
     * space.
     */
    public void showIDCardBorder(boolean show) {
        if (borderCorner != null) {
            if (show) {
                if (borderCorner.getVisibility() != View.VISIBLE) borderCorner.setVisibility(View.VISIBLE);
            } else {
                borderCorner.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The overlay computes the rectangle from the full screen width and height in pixels; null
     * when the overlay is not bound.
     */
    public RectF getBorderAreaRect() {
        if ((idCardOverlay != null)) {
            float screenWidth = IDnowCommonUtils.getScreenWidth(requireContext());
            float screenHeight = IDnowCommonUtils.getScreenHeight(requireContext());

            return idCardOverlay.getBorderRect(screenWidth, screenHeight);
        } else {
            return null;
        }
    }

    /**
     * Turns the overlay rectangle into four corners ordered top-left, top-right, bottom-left,
     * bottom-right, sends them to the host and draws them in the normal border colour. Example:
     * left 40, top 300, width 1000, height 630 gives (40,300), (1040,300), (40,930), (1040,930). A
     * rectangle whose top truncates to 0 or less is ignored and the previous corners stay.
     */
    public void drawBorder() {
        borderAreaRect = getBorderAreaRect();
        if (borderAreaRect != null) {
            // Coordinates are truncated to whole pixels, so 300.7 becomes 300.
            int marginTop = (int) borderAreaRect.top;
            int marginLeft = (int) borderAreaRect.left;
            int borderWidth = (int) borderAreaRect.width();
            int borderHeight = (int) borderAreaRect.height();

            if (marginTop > 0) {
                borderCorners =
                        new Corners(marginLeft, marginTop, marginLeft + borderWidth, marginTop, marginLeft, marginTop + borderHeight,
                                marginLeft + borderWidth, marginTop + borderHeight);
                if (activityCallback != null) {
                    activityCallback.setTrackingBorderCorners(borderCorners, this);
                }
                borderCorner.setTrackingCoordinates(marginLeft, marginTop, marginLeft + borderWidth, marginTop,
                        marginLeft, marginTop + borderHeight, marginLeft + borderWidth, marginTop + borderHeight,
                        IDnowStyle.getColor(IDnowColor.IDCARD_BORDER_NORMAL),
                        IDnowStyle.getColor(IDnowColor.IDCARD_BORDER_NORMAL),
                        IDnowStyle.getColor(IDnowColor.IDCARD_BORDER_NORMAL),
                        IDnowStyle.getColor(IDnowColor.IDCARD_BORDER_NORMAL));
            }
        }
    }

    /**
     * Tints the inner drawable in the primary colour, sets the bar's max to the configured timeout
     * times 2000 and starts the monitor thread; a timeout of 10 gives a max of 20000. The progress
     * drawable must be a RotateDrawable or the cast throws. The host is told the process started
     * only while the fragment is visible.
     */
    public void initProgressBarSecurityFeature() {
        if (getView() == null) return;
        Drawable progressDrawable = ((RotateDrawable) progressBar.getProgressDrawable()).getDrawable();
        if (progressDrawable != null) {
            IDnowCommonUtils.tintDrawable(progressDrawable, IDnowStyle.getColor(IDnowColor.PRIMARY));
        }
        int maxProgress = IDnowDataStorageManager.getInstance().getSecurityFeatureTimeout();
        progressBar.setMax(maxProgress * 2000);
        progressBar.setProgress(0);

        updateProgressValue();
        showProgressbar(true);

        if (isVisible() && activityCallback != null) activityCallback.onSecurityFeatureProcessStarted();
    }

    /**
     * Seeds the counter with the service's elapsed time, or -1 without a service controller, and
     * caps the first phase at the timeout times 1000, e.g. 10000 for a timeout of 10. The monitor
     * runs on a plain thread, so each view write inside it is posted to the UI thread.
     */
    private void updateProgressValue() {
        IDnowServiceController serviceController = IDnowOrchestrator.getInstance().serviceController;
        AtomicInteger counter = new AtomicInteger(serviceController != null ? serviceController.getSecurityStepTimeElapsed() : -1);
        int maxProgress = IDnowDataStorageManager.getInstance().getSecurityFeatureTimeout() * 1000;

        // With full frames for the security feature, elapsed time and timeout come from the server
        boolean isTimeSetByBackend = IDnowCustomerConfig.getInstance().isFullFrameForSecurityFeature();

        new Thread(() -> monitorSecurityFeatureProgress(isTimeSetByBackend, counter, maxProgress)).start();
    }

    /**
     * Polls every 500 ms until a timeout, then switches the screen to verifying (type 3), then
     * fills the bar to its max and finishes on the UI thread. It returns early once the view is
     * gone, and returns on the first pass when nextState is anything but null or
     * FRONT_SECURITY_FEATURE.
     */
    private void monitorSecurityFeatureProgress(boolean isTimeSetByBackend, AtomicInteger counter, int maxProgress) {
        boolean isTimedOut = false;
        while (progressBar != null && !isTimedOut && getView() != null) {

            if (nextState != null && SessionState.FRONT_SECURITY_FEATURE != nextState || getView() == null) {
                return;
            }
            IDnowServiceController serviceController = IDnowOrchestrator.getInstance().serviceController;
            // Without backend timing and with no elapsed time reported (-1), the counter advances
            // locally by 100 per 500 ms pass; otherwise it copies the service's elapsed value each
            // pass. Example: starting from -1, ten passes (about 5 s) bring the counter to 999.
            if (!isTimeSetByBackend && (serviceController != null ? serviceController.getSecurityStepTimeElapsed() : -1) == -1) {
                counter.set(counter.get() + 100);
            } else {
                serviceController = IDnowOrchestrator.getInstance().serviceController;
                counter.set(serviceController != null ? serviceController.getSecurityStepTimeElapsed() : -1);
            }
            if (getView() == null) return;

            requireActivity().runOnUiThread(() -> {
                if (progressBar != null) {
                    // Capped at maxProgress, which is half the bar's max (timeout × 1000 against
                    // timeout × 2000), so at timeout the bar stands half full and the second loop
                    // fills the rest.
                    progressBar.setProgress(Math.min(counter.get(), maxProgress));
                }
            });
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            // With backend timing the loop ends when the service reports a timeout or is absent;
            // otherwise once the local counter passes maxProgress.
            if (isTimeSetByBackend) {
                serviceController = IDnowOrchestrator.getInstance().serviceController;
                isTimedOut = serviceController == null || serviceController.isSecurityStepTimeOut();
            } else {
                isTimedOut = counter.get() > maxProgress;
            }
        }
        if (getView() == null) return;

        // Stops the host's process and rebinds as type 3 on the UI thread; fragmentType is set
        // first so the popup loops see 3 and end.
        requireActivity().runOnUiThread(() -> {
            if (activityCallback != null) {
                activityCallback.stopSecurityFeatureProcess();
            }
            fragmentType = 3;
            updateData(nextState, 3);
        });

        // Adds 500 every 500 ms, so with a timeout of 10 the remaining 10000 take about 10 s; ends
        // early when the view is gone or progressBar is cleared.
        while (progressBar != null && progressBar.getProgress() < progressBar.getMax() && getView() != null) {
            if (progressBar != null) {
                progressBar.incrementProgressBy(500);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
        }
        if (getView() == null) return;
        requireActivity().runOnUiThread(this::finishSecurityFeatureProgress);
    }

    /**
     * Hides the bar and brings back the loader; the reconnect request goes out only if no socket
     * completion notice arrived, and the flag is reset for the next run.
     */
    private void finishSecurityFeatureProgress() {
        if (progressBar == null) return;
        showProgressbar(false);
        if (IDnowOrchestrator.getInstance().webSocketClient != null && !hasSocketNotifiedSFComplete.get()) {
            IDnowOrchestrator.getInstance().webSocketClient.sendReconnectRequest();
        }
        hasSocketNotifiedSFComplete.set(false);
    }

    /**
     * Callable from any thread since the work is posted to the UI thread. Showing the bar hides
     * the loader and hiding it shows the loader; the popup text switches between the step-2 header
     * and the centering hint, which showPopupMessage also repeats from currentMessage.
     */
    public void showProgressbar(boolean isShow) {
        if (getActivity() == null) return;
        requireActivity().runOnUiThread(() -> {
            if (progressBar == null) return;
            showLoading(!isShow);
            if (isShow) {
                progressBar.setVisibility(View.VISIBLE);
                currentMessage = IDnowTextData.getTextFromKey("idnow.platform.securityfeature.v5.header.step2");
            } else {
                progressBar.setVisibility(View.GONE);
                currentMessage = IDnowTextData.getTextFromKey("idnow.platform.securityfeature.v5.popup.message", "Center card in frame");
            }
            popupMessage.setText(currentMessage);
        });
    }

    /**
     * Switches to success and schedules the 3 s advance; the screen is rebound with the stored
     * nextState while the advance uses the argument, so the two may differ.
     */
    public void showSuccessInAFewSeconds(SessionState nextState) {
        fragmentType = 12;
        updateData(this.nextState, 12);
        displayCheckMark(nextState);
    }

    /**
     * Only paper documents change the layout: the guidelines move and the overlay receives 0.92
     * together with the screen's height-to-width ratio, e.g. 2340 / 1080 ≈ 2.17. requireContext
     * throws if the fragment is detached.
     */
    public void setRatio(DocumentType documentType) {
        if (IDnowCommonUtils.isPaperDocument(documentType)) {
            this.updateUiForPaperDocument();
            float width = IDnowCommonUtils.getScreenWidth(requireContext());
            float height = IDnowCommonUtils.getScreenHeight(requireContext());
            float currentRatio = (height / width);
            idCardOverlay.setRatio(0.92f, currentRatio);
        }
    }

    /**
     * Sets the title holder guideline to 0.2 and the loading guideline to 0.75 of the parent.
     */
    private void updateUiForPaperDocument() {
        titleHolderGuideline.setGuidelinePercent(0.2f);
        loadingGuideline.setGuidelinePercent(0.75f);
    }

    /**
     * Re-enables both controls after 1 s, and only if both views still exist then.
     */
    @Override public void onNetworkAvailable() {
        if (continueButton != null)
            continueButton.postDelayed(() -> {
                if (continueButton != null && flashLight != null) {
                    continueButton.setEnabled(true);
                    flashLight.enable();
                }
            }, 1000L);
    }

    /**
     * Controls are disabled only while the fragment is visible; onNetworkAvailable re-enables
     * them.
     */
    @Override public void onNetworkLost() {
        if (continueButton != null && isVisible()) {
            continueButton.setEnabled(false);
            flashLight.disable();
        }
    }

    /**
     * Showing skips the write when already visible; hiding uses INVISIBLE so the layout keeps its
     * space.
     */
    public void showInstructionMessage(boolean show) {
        if (show) {
            if (controllerLayout.getVisibility() != View.VISIBLE) {
                controllerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            controllerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * May arrive on any thread, so the work is posted to the main looper. Empty feedback hides the
     * feedback text and brings back the message except on processing (11) and success (12)
     * screens; other feedback replaces the message, which keeps its space as INVISIBLE, matching
     * the rule in bindingDataProcessing.
     */
    @Override public void onTensorFlowFeedback(@Nullable String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (tensorFlowFeedbackMessage == null || this.message == null) return;
            if (TextUtils.isEmpty(message)) {
                if (fragmentType != 12 && fragmentType != 11) {
                    this.message.setVisibility(View.VISIBLE);
                }
                this.tensorFlowFeedbackMessage.setVisibility(View.GONE);
            } else {
                this.message.setVisibility(View.INVISIBLE);
                this.tensorFlowFeedbackMessage.setVisibility(View.VISIBLE);
                this.tensorFlowFeedbackMessage.setText(message);
            }
        });
    }

    /**
     * A detected document hides the popup; otherwise the no-document text is shown only when no
     * popup is up, so a popup already showing keeps its text.
     */
    @Override public void onDetectionStatus(boolean isDetected) {
        if (popupMessage == null) return;
        if (isDetected) popupMessage.setVisibility(View.GONE);
        else if (popupMessage.getVisibility() != View.VISIBLE) {
            popupMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.tf.noDocumentDetected", "No document detected"));
            popupMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored on the success screen so the success-coloured border is not reset.
     */
    @Override public void onTensorFlowNoCorners() {
        if (fragmentType == 12) return;
        if (borderCorner != null) borderCorner.setColor(IDnowStyle.getColor(IDnowColor.IDCARD_BORDER_NORMAL));
    }

    /**
     * Corner colours from detection are ignored on the success screen for the same reason.
     */
    @Override public void onTensorFlowCornersUpdate(int cornerColor1, int cornerColor2, int cornerColor3, int cornerColor4) {
        if (fragmentType == 12) return;
        if (borderCorner != null) borderCorner.setCornerColors(cornerColor1, cornerColor2, cornerColor3, cornerColor4);
    }

    /**
     * Continue first cancels a pending auto-hide countdown so onFinish cannot trigger a second
     * continue; abort only asks the host for a confirmation and records the cancel label for the
     * current state.
     */
    @Override public void onClick(View view) {
        if (view.getId() == ViewIds.idnow_continue_button) {
            if (hideInstructionsTimer != null) {
                CountDownTimer timer = ((CountdownTimerHolder) hideInstructionsTimer).timer;
                if (timer != null) {
                    timer.cancel();
                }
                hideInstructionsTimer = null;
                autoHideRemainingTime = -1;
            }
            onContinue();
        } else if (view.getId() == ViewIds.idnow_img_abort) {
            if (activityCallback != null) activityCallback.showAbortConfirmation();
            InsightsTracker.recordEvent2(InsightsTracker.cancelButtonLabel(nextState));
        }
    }

    /**
     * Keeps the milliseconds left at each 500 ms tick; since onResume restarts from this value, up
     * to one tick interval can be counted twice.
     */
    @Override public void onTick(long l) {
        autoHideRemainingTime = (int) l;
    }

    /**
     * Clears the countdown state, then continues only on an instruction screen (type 10) that is
     * still shown.
     */
    @Override public void onFinish() {
        hideInstructionsTimer = null;
        autoHideRemainingTime = -1;

        if (fragmentType == 10) {
            if (getView() != null && isVisible()) {
                onContinue();
            }
        }
    }

    /**
     * Cancels the running countdown but keeps the holder, which onResume takes as the sign to
     * restart.
     */
    @Override public void onPause() {
        super.onPause();

        TimerHandle pausedTimer = hideInstructionsTimer;
        if (pausedTimer != null) {
            CountDownTimer timer = ((CountdownTimerHolder) pausedTimer).timer;
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * Restarts with the time left at the last tick; if that value is not positive no timer starts
     * and the old holder stays.
     */
    @Override public void onResume() {
        super.onResume();

        TimerHandle oldTimer = hideInstructionsTimer;
        if (oldTimer != null && autoHideRemainingTime > 0) {
            CountdownTimerHolder timerHolder = new CountdownTimerHolder(autoHideRemainingTime, 500, this);
            CountDownTimer timer = timerHolder.timer;
            if (timer != null) {
                timer.start();
            }
            hideInstructionsTimer = timerHolder;
        }
    }

    /**
     * A null checkmark means the view was destroyed during the delay, so nothing advances;
     * otherwise the tracker is stopped before the host moves to nextState.
     */
    private static void finishCheckmarkAndAdvance(IDnowLNFragment fragment, SessionState nextState) {
        if (fragment.checkmark == null) return;

        if (IDnowOrchestrator.getInstance().tracker != null) ((IDnowTrackerInterface) IDnowOrchestrator.getInstance().tracker).stopTracking();

        if (fragment.activityCallback != null) fragment.activityCallback.handleNextState(nextState);
    }

    /**
     * Lets finishSecurityFeatureProgress skip its reconnect request because the socket already
     * reported completion.
     */
    public void onSecurityFeatureSocketNotified() {
        hasSocketNotifiedSFComplete.set(true);
    }

    /**
     * Passport signature page takes precedence over paper documents; anything else gets the ID
     * back animation.
     */
    private int getBackSideAnimationResourceByType() {
        if (IDnowDataStorageManager.getInstance().isCapturePassportSignaturePage) {
            return RawIds.ic_passport_signature;
        }
        if (IDnowCommonUtils.isPaperDocument(documentType)) {
            return RawIds.paper_document_back;
        }
        return RawIds.ic_id_back;
    }
}
