/*
 * Runs the on-screen overlay for automatic document capture, with modes picked by an integer
 * fragment type and a SessionState: instruction (10), processing (11), success (12) and
 * security-feature verifying (3). newInstance stores the arguments, onViewCreated reads them, and
 * updateData sizes the card overlay, draws the tracking border, sends its corners to the activity
 * callback and then hands off to a state-specific binder. After that, activity, TensorFlow,
 * network and timer callbacks update corner colours, feedback text, popups and control enablement.
 * For continuous security-feature capture, a background thread fills a progress bar, switches to
 * verifying mode and finally may send a reconnect request. onDestroyView nulls the views, so
 * delayed runnables and the thread test for null before touching them.
 */
package de.valvidex.core.ui.main.automatic_capture;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.os.Bundle;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.capture.tensorflow.TensorFlowListener;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.network.NetworkStateListener;
import de.valvidex.core.network.WebSocketSender;
import de.valvidex.core.services.IDnowServiceController;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowLottieFlashLight;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.ui.views.IDnowIDCardBorder;
import de.valvidex.core.ui.views.IDnowLNIDcardOverlay;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.CancellableTimer;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.CountDownTimerFactory;
import de.valvidex.core.util.CountDownTimerFactory2;
import de.valvidex.core.util.CountDownTimerImpl;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.ViewIds;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Besides being a Fragment, the class listens to its own buttons, receives ticks and finish from
 * the auto-hide countdown, takes detection and corner updates from the TensorFlow pipeline and
 * reacts to connectivity changes registered through the activity callback.
 */
public class IDnowLNFragment extends Fragment implements View.OnClickListener,
        CountDownTimerFactory2.CountDownListener, TensorFlowListener, NetworkStateListener {

    public static final String TAG = "IDnowLNFragment";
    private static final String BUNDLE_FRAGMENT_TYPE_KEY = "fragment_type";
    private static final String BUNDLE_NEXT_STATE_KEY = "session_state";
    private static final String BUNDLE_DOCUMENT_TYPE = "document_type";
    /**
     * Used as the popup show and hide interval, the success checkmark delay and the fallback delay
     * for the pre-capture hint.
     */
    private static final int INSTRUCTION_HIDE_MILLISECONDS = 3000;
    /**
     * Compared with documentNumber from ConfigManager: a value of 1 selects the ocr2 string keys
     * and the _2 animation files.
     */
    private static final int LARGE_TYPEFACE_ENABLED = 1;
    private static final String LARGE_TYPEFACE_MEDIUM = "medium";
    private static final String LARGE_TYPEFACE_REGULAR = "regular";

    private final CountDownTimerFactory countDownTimerFactory = new CountDownTimerFactory();
    private CancellableTimer hideInstructionsTimer;
    /**
     * Milliseconds left on the auto-hide countdown as recorded by onTick; -1 means no countdown is
     * pending, and onResume restarts a timer only when this is positive.
     */
    private int autoHideRemainingTime = -1;
    /**
     * Read from ConfigManager in onCreateView; false when the config value is null.
     */
    private boolean shouldAutoHideInstructions;
    /**
     * Extra milliseconds added to the instruction animation length before auto-continuing;
     * defaults to 2000 when unset in config.
     */
    private int autoHideInstructionDelay;
    private IDnowActivityCallback activityCallback;

    /**
     * Last rectangle returned by getBorderAreaRect, kept from drawBorder.
     */
    private RectF borderAreaRect;
    /**
     * Corners computed in drawBorder and passed to the activity callback again in onContinue; they
     * stay at their previous value, possibly null, when drawBorder returns early.
     */
    private Corners borderCorners;
    private FrameLayout animationFrame;

    // this is the fragment kind (Instruction/Processing/Success)
    private int fragmentType;

    // this is the session state which decides which logic / data / css must be applied
    private SessionState nextState;

    // this is the current document Type attribute used to decide which template composition must be applied.
    private DocumentType documentType;

    // layout holding the instruction controls
    private LinearLayout controllerLayout;

    // this is the anim used to make the popup message disappear
    private Animation out;

    private ProgressBar progressBar;

    private String currentMessage;

    // Controller Components
    private TextView message, title, verifyingResultText, popupMessage, holdStillMessage;
    private TextView tensorFlowFeedbackMessage;
    private IDnowPrimaryButton continueButton;
    private ConstraintLayout rootLayout;
    private ConstraintLayout holdStillPopup;
    private LottieAnimationView animationInstruction, checkmark, imageLoading;
    private IDnowLottieFlashLight flashLight;
    private IDnowIDCardBorder borderCorner;
    private IDnowLNIDcardOverlay idCardOverlay;
    private boolean isManualOcr;
    private Guideline loadingGuideline;
    private Guideline titleHolderGuideline;
    private int documentNumber;
    /**
     * Atomic because onSecurityFeatureSocketNotified may set it from any thread, while the
     * progress thread's final UI runnable reads it and then resets it to false.
     */
    private AtomicBoolean hasSocketNotifiedSFComplete = new AtomicBoolean(false);

    /**
     * Packs the three values into the argument Bundle so they survive fragment recreation; they
     * are read back only in onViewCreated.
     */
    public static IDnowLNFragment newInstance(int fragmentType, SessionState nextState,
            DocumentType documentType) {
        Bundle args = new Bundle();
        args.putInt(BUNDLE_FRAGMENT_TYPE_KEY, fragmentType);
        args.putSerializable(BUNDLE_NEXT_STATE_KEY, nextState);
        args.putSerializable(BUNDLE_DOCUMENT_TYPE, documentType);

        IDnowLNFragment fragment = new IDnowLNFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Looks up the existing instance through the shared fragment manager helper; the cast assumes
     * the helper returns this class for this key.
     */
    public static IDnowLNFragment findMe(IDnowBaseActivity activity) {
        return (IDnowLNFragment) IDnowFragmentManager.findFragment(activity, IDnowLNFragment.class);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowLNFragment.class);
    }

    /**
     * Fills the instruction mode: text, button label and a Lottie animation by asset name with a
     * raw resource fallback. The listener added here starts the auto-hide countdown on the first
     * animation start when auto-hide is enabled. The hideInstructionsTimer null check stops a
     * second timer from starting on later starts or on later calls that add further listeners.
     */
    private void bindingDataInstruction(String titleText, String messageText, String actionText,
            String animFileName, int fallbackId) {
        title.setText(titleText);
        message.setText(messageText);
        continueButton.setText(actionText);
        LottieHelper.setAnimation(animationInstruction, animFileName, fallbackId);
        animationInstruction.setVisibility(View.VISIBLE);
        animationInstruction.playAnimation();
        animationInstruction.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!shouldAutoHideInstructions || hideInstructionsTimer != null) {
                    return;
                }
                // Example: with the default delay 2000 and an animation lasting 3000 ms, the
                // countdown runs 5000 ms and ticks every 500 ms. onTick stores the remaining time,
                // and onFinish auto-continues.
                int countDown =
                        autoHideInstructionDelay + (int) animationInstruction.getDuration();
                hideInstructionsTimer = countDownTimerFactory.getCountDownTimer(countDown, 500,
                        IDnowLNFragment.this).start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Processing-mode text binding; it does nothing once the view is gone. An empty message hides
     * the message view instead of leaving a blank line.
     */
    private void bindingDataProcessing(String title, String messageText) {
        if (getView() == null) {
            return;
        }
        this.title.setText(title);
        if (messageText.isEmpty()) {
            message.setVisibility(View.GONE);
        } else {
            message.setVisibility(View.VISIBLE);
            message.setText(messageText);
        }
        animationInstruction.setVisibility(View.GONE);
        // The button is GONE for the front security-feature state and INVISIBLE otherwise, so only
        // the other states keep its layout space.
        if (nextState != null && nextState == SessionState.FRONT_SECURITY_FEATURE) {
            continueButton.setVisibility(View.GONE);
        } else {
            continueButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Paper documents get the alternate back-side fallback animation; every other document type
     * gets the standard one.
     */
    private int getBackSideAnimationResourceByType() {
        if (IDnowCommonUtils.isPaperDocument(documentType)) {
            return RawIds.v3__animation_id_back_2;
        }

        return RawIds.v3__animation_id_back;
    }

    /**
     * Success mode: it shows the checkmark and hides the message, instruction animation and
     * continue button. It does not start the checkmark animation itself.
     */
    private void bindingDataSuccess() {
        checkmark.setVisibility(View.VISIBLE);
        message.setVisibility(View.INVISIBLE);
        animationInstruction.setVisibility(View.GONE);
        continueButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Caches every view reference used later. The close icon and the continue button both route to
     * onClick. The flashlight control forwards its on/off state to the activity.
     */
    private void initView(View view) {
        controllerLayout = view.findViewById(ViewIds.controls);
        animationFrame = view.findViewById(ViewIds.animation_frame);
        title = view.findViewById(ViewIds.title_text);
        message = view.findViewById(ViewIds.instruction_text);
        continueButton = view.findViewById(ViewIds.i_understand);
        imageLoading = view.findViewById(ViewIds.loading_img);
        flashLight = view.findViewById(ViewIds.flash_light_btn);
        verifyingResultText = view.findViewById(ViewIds.verifying_result);
        popupMessage = view.findViewById(ViewIds.popup_message);
        progressBar = view.findViewById(ViewIds.progress_bar);
        holdStillPopup = view.findViewById(ViewIds.hold_still_popup);
        holdStillMessage = view.findViewById(ViewIds.hold_still_message);
        tensorFlowFeedbackMessage = view.findViewById(ViewIds.tensor_flow_feedback_message);
        loadingGuideline = view.findViewById(ViewIds.loading_guideline);
        titleHolderGuideline = view.findViewById(ViewIds.titleHolderGuideline);
        rootLayout = view.findViewById(ViewIds.parentLayout);
        borderCorner = view.findViewById(ViewIds.border_corner);
        animationInstruction = view.findViewById(ViewIds.animation_instruction);
        idCardOverlay = view.findViewById(ViewIds.border_corner_white);
        checkmark = view.findViewById(ViewIds.checkmark);

        LottieHelper.setFlashLightAnimation(flashLight, "animation_flashlight.json",
                RawIds.v3__animation_flashlight);

        LottieAnimationView closeIcon = view.findViewById(ViewIds.close_btn);
        LottieHelper.setAnimation(closeIcon, "animation_close.json", RawIds.v3__animation_close);
        // Tints the Lottie layer named disabledState white so the close icon stays visible over
        // the camera preview.
        LottieHelper.setLayerColor(closeIcon, "disabledState",
                IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        closeIcon.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));

        closeIcon.setOnClickListener(this);

        continueButton.setOnClickListener(this);

        holdStillMessage.setText(LocalizedStrings.getOrDefault("idnow.platform.hint.hold.phone.still",
                "Hold the phone still"));
        checkmark.setContentDescription(LocalizedStrings.get("idnow.platform.tick.success"));

        // The callback reads isOn after the control has handled the click and passes that state to
        // the activity, which owns the torch.
        flashLight.setFlashLightOnClick(() -> {
            if (null != activityCallback) {
                activityCallback.turnOnFlashLight(flashLight.isOn());
            }
        });
        IDnowCommonUtils.applyTypeface(getContext(), title, LARGE_TYPEFACE_MEDIUM);
        IDnowCommonUtils.applyTypeface(getContext(), message, LARGE_TYPEFACE_REGULAR);
        IDnowCommonUtils.applyTypeface(getContext(), verifyingResultText, LARGE_TYPEFACE_REGULAR);
        IDnowCommonUtils.applyTypeface(getContext(), popupMessage, LARGE_TYPEFACE_REGULAR);
    }

    /**
     * The activity callback is kept only when the host implements IDnowActivityCallback; otherwise
     * every callback-dependent action below is skipped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    /**
     * Continue and close are the only handled ids.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.i_understand) {
            // Cancelling and clearing the timer here keeps onFinish from calling onContinue a
            // second time after the manual tap. The cast relies on the factory returning a
            // CountDownTimerImpl.
            if (null != hideInstructionsTimer) {
                ((CountDownTimerImpl) hideInstructionsTimer).cancel();
                hideInstructionsTimer = null;
                autoHideRemainingTime = -1;
            }
            onContinue();
        } else if (v.getId() == ViewIds.close_btn) {
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
            // The abort event name comes from the current state, whether or not a callback is
            // attached.
            AnalyticsTracker.logEvent(AnalyticsTracker.getAbortEventName(nextState));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.v3__idnow_automatic_capture_fragment, container,
                false);

        initView(view);

        // Config flags are read here, after initView, and before onViewCreated triggers the first
        // updateData.
        shouldAutoHideInstructions = ConfigManager.getInstance().autoHideInstructions != null
                && ConfigManager.getInstance().autoHideInstructions;
        autoHideInstructionDelay = ConfigManager.getInstance().autoHideInstructionDelay == null ?
                2000 : ConfigManager.getInstance().autoHideInstructionDelay;

        return view;
    }

    /**
     * The callback is dropped only in onDestroy, not in onDestroyView, so it stays usable across a
     * view teardown while the fragment lives.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activityCallback = null;
    }

    /**
     * Tears down in a fixed order: it ends screen tracking for the current state and type,
     * unregisters the network listener, and then nulls every view. The null checks in posted
     * runnables and the progress thread depend on this nulling to stop them from touching a dead
     * view.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        animationInstruction.clearAnimation();
        AnalyticsTracker.trackScreenEnd(AnalyticsTracker.getScreenName(nextState,
                fragmentType));
        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(null);
        }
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
        tensorFlowFeedbackMessage = null;
        imageLoading = null;
        continueButton = null;
        message = null;
        title = null;
        progressBar = null;
    }

    /**
     * A positive detection hides the popup. A negative one shows the no-document text only if the
     * popup is not already showing, so it never overwrites a message that is visible.
     */
    @Override
    public void onDetectionStatus(boolean status) {
        if (popupMessage != null) {
            if (status) {
                popupMessage.setVisibility(View.GONE);
                return;
            }
            if (popupMessage.getVisibility() != View.VISIBLE) {
                popupMessage.setText(
                        LocalizedStrings.getOrDefault("idnow.platform.tf.noDocumentDetected",
                                "No document detected"));
                popupMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called when the auto-hide countdown completes. It resets the timer state and auto-continues
     * only if the fragment is still in instruction mode (10) with a visible view.
     */
    @Override
    public void onFinish() {
        hideInstructionsTimer = null;
        autoHideRemainingTime = -1;
        if (fragmentType == 10 &&
                getView() != null && isVisible()) {
            onContinue();
        }
    }

    /**
     * Re-enables the continue button and flashlight after a 1000 ms delay. The lambda checks both
     * views again because onDestroyView may null them during the wait.
     */
    @Override
    public void onNetworkAvailable() {
        if (continueButton != null) {
            continueButton.postDelayed(() -> {
                if (continueButton == null || flashLight == null) {
                    return;
                }
                continueButton.setEnabled(true);
                flashLight.enable();
            }, 1000);
        }
    }

    /**
     * Controls are disabled only while the fragment is visible; the matching re-enable happens in
     * onNetworkAvailable.
     */
    @Override
    public void onNetworkLost() {
        if (continueButton != null && isVisible()) {
            continueButton.setEnabled(false);
            flashLight.disable();
        }
    }

    /**
     * The timer is cancelled but its reference is kept. That non-null reference, together with
     * autoHideRemainingTime, is what lets onResume restart the countdown with the time that was
     * left.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (hideInstructionsTimer != null) {
            ((CountDownTimerImpl) hideInstructionsTimer).cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: paused at 1500 ms remaining, resume starts a new 1500 ms timer with 500 ms
        // ticks. A timer that finished or was cancelled by a tap is null and is not restarted.
        if (hideInstructionsTimer != null && autoHideRemainingTime > 0) {
            hideInstructionsTimer = countDownTimerFactory.getCountDownTimer(autoHideRemainingTime,
                    500, this).start();
        }
    }

    /**
     * Ignored in success mode (12) so live detection colours do not replace the success colour set
     * by handleSuccessUIByState.
     */
    @Override
    public void onTensorFlowCornersUpdate(int topLeftCornerColor, int topRightCornerColor,
            int bottomRightCornerColor, int bottomLeftCornerColor) {
        if (fragmentType == 12) {
            return;
        }
        if (null != borderCorner) {
            borderCorner.setCornerColors(topLeftCornerColor, topRightCornerColor,
                    bottomRightCornerColor, bottomLeftCornerColor);

        }
    }

    /**
     * Resets all corners to the normal border colour when no corners are found, except in success
     * mode.
     */
    @Override
    public void onTensorFlowNoCorners() {
        if (fragmentType == 12) {
            return;
        }
        if (null != borderCorner) {
            borderCorner.setColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.IDCARD_BORDER_NORMAL));
        }
    }

    /**
     * Arguments are read here rather than in onCreateView, so updateData runs only once views and
     * config are available. The network listener registered here is removed in onDestroyView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            fragmentType = getArguments().getInt(BUNDLE_FRAGMENT_TYPE_KEY);
            nextState = (SessionState) getArguments().getSerializable(BUNDLE_NEXT_STATE_KEY);
            documentType = (DocumentType) getArguments().getSerializable(BUNDLE_DOCUMENT_TYPE);
        }
        documentNumber = ConfigManager.getInstance().documentNumber;
        isManualOcr = ConfigManager.getInstance().isManualOcr();

        updateData(nextState, fragmentType);
        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(this);
        }
        AnalyticsTracker.trackScreenStart(AnalyticsTracker.getScreenName(nextState,
                fragmentType));
    }

    /**
     * Switches mode on the existing view instead of creating a new fragment. For null or
     * security-feature states it only hides the verifying text, instruction animation, loader and
     * button and skips updateData. Every other state is fully re-rendered.
     */
    public void refreshProcessingState(int fragmentType, SessionState nextState,
            DocumentType documentType) {
        this.fragmentType = fragmentType;
        this.nextState = nextState;
        this.documentType = documentType;
        AnalyticsTracker.trackScreenStart(AnalyticsTracker.getScreenName(nextState,
                fragmentType));
        if (nextState == null || nextState == SessionState.FRONT_SECURITY_FEATURE
                || nextState == SessionState.BACK_SECURITY_FEATURE) {
            verifyingResultText.setVisibility(View.GONE);
            animationInstruction.setVisibility(View.GONE);
            imageLoading.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
            return;
        }
        updateData(nextState, this.fragmentType);
    }

    /**
     * Applies only to paper documents: it moves the guidelines and gives the overlay a 0.92 factor
     * and the screen height/width ratio. Example: a 1080x2340 screen gives 2340/1080 ≈ 2.17. Other
     * document types leave the overlay as it is.
     */
    public void setRatio(DocumentType documentType) {

        if (IDnowCommonUtils.isPaperDocument(documentType)) {
            updateUiForPaperDocument();
            // System resources give the full display metrics, independent of this fragment's own
            // configuration.
            float width = Resources.getSystem().getDisplayMetrics().widthPixels;
            float height = Resources.getSystem().getDisplayMetrics().heightPixels;
            idCardOverlay.setRatio((float) .92, height / width);
        }
    }

    /**
     * Moves the title holder guideline to 20% and the loading guideline to 75% of the layout
     * height for the taller paper overlay.
     */
    private void updateUiForPaperDocument() {
        titleHolderGuideline.setGuidelinePercent((float) 0.20);
        loadingGuideline.setGuidelinePercent((float) 0.75);
    }

    /**
     * Shows the pre-capture hint only if no popup is visible. It hides the hint after the
     * configured delay, or 3000 ms when unset. For security-feature states it then calls
     * updateData again, which rebuilds the processing UI, including the popup cycle.
     */
    public void showDelayBeforeCaptureHint() {
        if (popupMessage != null && popupMessage.getVisibility() != View.VISIBLE) {
            popupMessage.setText(
                    LocalizedStrings.getOrDefault("idnow.platform.waitingMessageBeforeAutoCapture",
                            "Position document here"));
            popupMessage.setVisibility(View.VISIBLE);
            Integer hintDelay = ConfigManager.getInstance().delayBeforeCaptureHint;
            popupMessage.postDelayed(() -> {
                if (popupMessage != null && popupMessage.getVisibility() == View.VISIBLE) {
                    popupMessage.setVisibility(View.GONE);
                    if (nextState != null && (nextState == SessionState.FRONT_SECURITY_FEATURE
                            || nextState == SessionState.BACK_SECURITY_FEATURE)) {
                        updateData(nextState, fragmentType);
                    }
                }
            }, hintDelay == null ? INSTRUCTION_HIDE_MILLISECONDS : hintDelay);
        }
    }

    /**
     * show / hide the card border
     */
    public void showIDCardBorder(boolean status) {
        // Hiding uses INVISIBLE so the border view keeps its layout size for later coordinate
        // calculations.
        if (null != borderCorner) {
            if (status) {
                if (borderCorner.getVisibility() != View.VISIBLE) {
                    borderCorner.setVisibility(View.VISIBLE);
                }
            } else {
                borderCorner.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Turns the overlay's border rect into four corner points. Example: left 100, top 400, width
     * 880, height 560 gives (100,400), (980,400), (100,960) and (980,960), ordered top-left,
     * top-right, bottom-left, bottom-right. It sends them to the activity for tracking and draws
     * them in the normal border colour.
     */
    public void drawBorder() {
        borderAreaRect = getBorderAreaRect();

        if (null == borderAreaRect) {
            return;
        }

        int topY = (int) borderAreaRect.top;
        int leftX = (int) borderAreaRect.left;
        int frameWidth = (int) borderAreaRect.width();
        int frameHeight = (int) borderAreaRect.height();
        // A rect with top at or above zero is skipped, leaving the previous corners and border
        // untouched.
        if (topY <= 0) {
            return;
        }

        borderCorners = new Corners(leftX, topY, leftX + frameWidth, topY,
                leftX, topY + frameHeight, leftX + frameWidth, topY + frameHeight);
        if (null != activityCallback) {
            activityCallback.setTrackingBorderCorners(borderCorners, this);
        }
        borderCorner.setTrackingCoordinates(leftX, topY, leftX + frameWidth, topY,
                leftX, topY + frameHeight,
                leftX + frameWidth, topY + frameHeight,
                IDnowStyle.getColor(IDnowStyle.IDnowColor.IDCARD_BORDER_NORMAL),
                IDnowStyle.getColor(IDnowStyle.IDnowColor.IDCARD_BORDER_NORMAL),
                IDnowStyle.getColor(IDnowStyle.IDnowColor.IDCARD_BORDER_NORMAL),
                IDnowStyle.getColor(IDnowStyle.IDnowColor.IDCARD_BORDER_NORMAL));

    }

    /**
     * Returns null when the overlay view is gone; drawBorder treats that as nothing to draw.
     */
    public RectF getBorderAreaRect() {
        if (idCardOverlay == null) {
            return null;
        }
        float width = Resources.getSystem().getDisplayMetrics().widthPixels;
        float height = Resources.getSystem().getDisplayMetrics().heightPixels;
        return idCardOverlay.getBorderRect(width, height);
    }

    /**
     * The order is fixed: the activity gets the current corners first, then the delay-ready signal
     * when it applies, and finally the state to continue to.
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
     * The front security-feature instruction always uses a capture delay; the front and back OCR
     * instructions use it only when OCR is not manual.
     */
    private boolean isDelayBeforeCapture() {
        if (nextState != null && nextState == SessionState.SHOW_FRONT_SECURITY_INSTRUCTION) {
            return true;
        }
        if (!isManualOcr) {
            if (nextState != null && (nextState == SessionState.SHOW_FRONT_OCR_INSTRUCTION ||
                    nextState == SessionState.SHOW_BACK_OCR_INSTRUCTION)) {
                return true;
            }
        }

        return false;
    }

    /**
     * show / hide flash light
     */
    private void showFlashLight(boolean status) {
        if (flashLight == null) {
            return;
        }
        if (status) {
            flashLight.setVisibility(View.VISIBLE);
        } else {
            flashLight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Assumes the view exists, since controllerLayout is used without a null check.
     */
    public void showInstructionMessage(boolean status) {
        if (status) {
            if (controllerLayout.getVisibility() != View.VISIBLE) {
                controllerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            controllerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Marks that the socket has already reported security-feature completion, so the progress
     * thread's final step skips its reconnect request.
     */
    public void onSecurityFeatureSocketNotified() {
        hasSocketNotifiedSFComplete.set(true);
    }

    /**
     * show / hide card alignment guide popup
     */
    private void showPopupMessage(String messageToShow) {
        if (popupMessage != null && fragmentType != 3) {
            popupMessage.setText(messageToShow);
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

                    }, INSTRUCTION_HIDE_MILLISECONDS);
                }

            }, INSTRUCTION_HIDE_MILLISECONDS);
        }
    }

    /**
     * it is used to display the loading animation
     */
    public void showLoading(boolean status) {
        if (status) {
            if (imageLoading != null && imageLoading.getVisibility() != View.VISIBLE) {
                imageLoading.setVisibility(View.VISIBLE);
                LottieHelper.setAnimation(imageLoading, "animation_loading.json",
                        RawIds.v3__animation_loading);
            }
        } else {
            if (imageLoading != null) {
                imageLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turn on/off the flashlight
     */
    public void updateFlashLight(boolean turnOnFlashLight) {
        if (flashLight == null) {
            return;
        }

        if (turnOnFlashLight) {
            flashLight.toggleOn();
        } else {
            flashLight.toggleOff();
        }
    }

    /**
     * Renders the current mode: overlay ratio and border first, then the type-specific content. It
     * does nothing without a view. The overlay and border are refreshed on every call, including
     * the verifying and success transitions.
     */
    public void updateData(SessionState nextState, int fragmentKind) {
        if (getView() == null) {
            // Fragment is not attached
            return;
        }

        // Render the activity parts.
        setRatio(documentType);
        drawBorder();

        // Render the controller parts: 10 instruction, 11 processing, 12 success,
        // 3 security feature verifying result
        switch (fragmentKind) {
            case 10:
                handleInstructionDataByState(nextState);
                break;
            case 11:
                handleProcessingByState(nextState);
                break;
            case 12:
                handleSuccessUIByState(nextState);
                break;
            case 3:
                showFlashLight(true);
                AnalyticsTracker.logEvent("SF_Verifying results screen shown");
                AnalyticsTracker.trackScreenStart("TS_Security feature verifying results screen");
                // Verifying mode recolours the border to the success colour and replaces the popup
                // cycle with the analyzing header.
                borderCorner.setColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.SUCCESS_COLOR));
                popupMessage.setVisibility(View.GONE);
                verifyingResultText.setText(
                        LocalizedStrings.getOrDefault("idnow.platform.securityfeature.v5.header.analyzing",
                                "Analyzing document"));
                verifyingResultText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Prepares the continuous security-feature bar, tinting the inner drawable with the primary
     * colour. The cast assumes the progress drawable is a RotateDrawable. The timeout is given in
     * seconds and converted to milliseconds.
     */
    public void initProgressBarSecurityFeature() {
        if (getView() == null) {
            return;
        }
        Drawable drawable = ((RotateDrawable) progressBar.getProgressDrawable()).getDrawable();
        if (null != drawable) {
            final int primary = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
            // Android Q and later use BlendModeColorFilter; earlier versions use the PorterDuff
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable.setColorFilter(
                        new BlendModeColorFilter(primary, BlendMode.SRC_ATOP));
            } else {
                drawable.setColorFilter(primary, PorterDuff.Mode.SRC_ATOP);
            }
        }
        final int timeOutMilliSeconds = DataStore.getInstance().getSecurityStepTimeout() * 1000;
        // The maximum is twice the timeout. Example: a 10 s timeout gives max 20000. The first
        // half follows the real elapsed time and the second half is the verifying phase in
        // updateProgressValue.
        progressBar.setMax(timeOutMilliSeconds * 2);
        progressBar.setProgress(0);
        updateProgressValue();
        progressBar.setVisibility(View.VISIBLE);
        // The activity is told that the process started only while this fragment is visible.
        if (isVisible() && activityCallback != null) {
            activityCallback.onSecurityFeatureProcessStarted();
        }

    }

    /**
     * A background thread in three phases. Phase one polls every 500 ms and mirrors the elapsed
     * security time, capped at the timeout, until the controller is missing, times out or the
     * state is no longer FRONT_SECURITY_FEATURE. Phase two switches to verifying mode on the UI
     * thread. Phase three adds 500 every 500 ms until the bar is full. For example, starting at
     * 10000 with max 20000, that takes about 10 s.
     */
    private void updateProgressValue() {
        new Thread(() -> {
            while (progressBar != null) {
                IDnowServiceController controller =
                        IDnowOrchestrator.getInstance().serviceController;
                // A non-null state other than FRONT_SECURITY_FEATURE, including
                // BACK_SECURITY_FEATURE, ends phase one on the first pass.
                if (controller == null || controller.isSecurityStepTimeOut()
                        || (nextState != null &&
                        SessionState.FRONT_SECURITY_FEATURE != nextState)) {
                    break;
                }

                if (getActivity() == null) {
                    return;
                }
                final IDnowServiceController controller1 =
                        IDnowOrchestrator.getInstance().serviceController;
                final int timeElapsed =
                        controller1 != null ? controller1.getSecurityStepTimeElapsed() : -1;

                // View updates are posted to the UI thread because this loop runs off it; the
                // lambda checks for a nulled bar first.
                getActivity().runOnUiThread(() -> {
                    if (progressBar != null) {
                        progressBar.setProgress(
                                Math.min(timeElapsed, DataStore.getInstance().getSecurityStepTimeout() * 1000));
                    }
                });
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Ignore
                }
            }

            if (getActivity() == null) {
                return;
            }
            // Stops the activity's security-feature processing and sets type 3, which ends the
            // popup cycle and shows the analyzing text through updateData.
            getActivity().runOnUiThread(() -> {
                if (activityCallback != null) {
                    activityCallback.stopSecurityFeatureProcess();
                }
                fragmentType = 3;
                updateData(nextState, fragmentType);
            });

            // Both phase loops end once onDestroyView nulls progressBar, which is how the thread
            // stops when the view goes away.
            while (progressBar != null) {
                if (progressBar.getProgress() >= progressBar.getMax()) {
                    break;
                }
                if (progressBar != null) {
                    progressBar.incrementProgressBy(500);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Ignore
                }
            }

            if (getActivity() == null) {
                return;
            }
            // Final step: it hides the bar and sends a reconnect request with the sender's session
            // id and token, unless the socket already reported completion. It then clears the flag
            // for the next run.
            getActivity().runOnUiThread(() -> {
                if (progressBar != null) {
                    showProgressbar(false);
                    if (IDnowOrchestrator.getInstance().socketClient != null &&
                            !hasSocketNotifiedSFComplete.get()) {
                        WebSocketSender sender =
                                (WebSocketSender) IDnowOrchestrator.getInstance().socketClient;
                        AnalyticsTracker.logEvent("RECONNECT*");
                        sender.sendRequest(RequestFactory.createReconnectRequest(sender.getSessionId(),
                                sender.connectionToken), null);
                    }
                    hasSocketNotifiedSFComplete.set(false);
                }
            });
        }).start();
    }

    /**
     * Always runs on the UI thread. The loader is shown exactly when the bar is hidden. The new
     * currentMessage is written to the popup now and is also picked up by the next pass of the
     * popup cycle.
     */
    public void showProgressbar(boolean status) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (progressBar == null) {
                return;
            }
            showLoading(!status);
            if (status) {
                progressBar.setVisibility(View.VISIBLE);
                currentMessage = LocalizedStrings.get("idnow.platform.securityfeature.v5.header.step2");

            } else {
                progressBar.setVisibility(View.GONE);
                currentMessage =
                        LocalizedStrings.getOrDefault("idnow.platform.securityfeature.v5.popup.message",
                                "Center card in frame");
            }
            popupMessage.setText(currentMessage);
        });
    }

    /**
     * Enters success mode using the stored state for rendering. After 3000 ms, displayCheckMark
     * advances to the state passed in.
     */
    public void showSuccessInAFewSeconds(SessionState nextState) {
        fragmentType = 12;
        updateData(this.nextState, fragmentType);
        displayCheckMark(nextState);
    }
    /**
     * The state must be non-null, since a Java switch on a null enum throws. OCR and
     * security-feature states hide their processing widgets. Every state then gets the success
     * border colour and the checkmark animation. With manual OCR it also sets the manual title,
     * clears the message and schedules the next step itself.
     */
    private void handleSuccessUIByState(SessionState state) {
        showInstructionMessage(true);
        switch (state) {
            case FRONT_OCR:
            case BACK_OCR:
                showFlashLight(false);
                bindingDataSuccess();
                break;
            case FRONT_SECURITY_FEATURE:
            case BACK_SECURITY_FEATURE:
                showFlashLight(true);
                progressBar.setVisibility(View.GONE);
                popupMessage.setVisibility(View.GONE);
                verifyingResultText.setVisibility(View.GONE);
                bindingDataSuccess();
                break;
            default:
        }

        borderCorner.setColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.SUCCESS_COLOR));

        title.setGravity(Gravity.CENTER);

        LottieHelper.setAnimation(checkmark, "animation_checkmark.json",
                RawIds.v3__animation_checkmark);

        if (isManualOcr) {
            // The stored nextState must be non-null and the given state must be the back OCR
            // instruction to get the front-side title; every other case gets the back-side title.
            if (this.nextState != null && state == SessionState.SHOW_BACK_OCR_INSTRUCTION) {
                title.setText(
                        LocalizedStrings.get("idnow.platform.ocr.manual.instruction.frontside.title"));
            } else {
                title.setText(
                        LocalizedStrings.get("idnow.platform.ocr.manual.instruction.backside.title"));
            }
            message.setText("");
            bindingDataSuccess();
            displayCheckMark(state);
        }

    }

    /**
     * After 3000 ms, and only if the view still exists, it reports the step complete to the
     * orchestrator and then asks the activity to move to the given state, in that order.
     */
    private void displayCheckMark(SessionState state) {
        if (checkmark != null) {
            checkmark.postDelayed(() -> {
                if (checkmark == null) {
                    return;
                }
                // Next Screen
                IDnowOrchestrator.getInstance().onStepCompleted();
                if (activityCallback != null) {
                    activityCallback.handleNextState(state);
                }
            }, INSTRUCTION_HIDE_MILLISECONDS);
        }
    }

    /**
     * Chooses instruction text and animation by state. Manual OCR uses the manual keys, with the
     * ocr2 OK label as the button fallback. Otherwise documentNumber 1 uses the ocr2 keys and _2
     * animations. Only the security-feature instruction shows the flashlight and loops its
     * animation.
     */
    private void handleInstructionDataByState(SessionState state) {
        switch (state) {
            case SHOW_FRONT_OCR_INSTRUCTION:
                showFlashLight(false);
                AnalyticsTracker.logEvent("Front_Ocr_Instruction screen shown");
                if (isManualOcr) {
                    bindingDataInstruction(
                            LocalizedStrings.get(
                                    "idnow.platform.ocr.manual.instruction.frontside.title"),
                            LocalizedStrings.get(
                                    "idnow.platform.ocr.manual.instruction.frontside.message"),
                            LocalizedStrings.getOrDefault(
                                    "idnow.platform.ocr.manual.instruction.frontside.startButton",
                                    LocalizedStrings.get(
                                            "idnow.platform.ocr2" +
                                                    ".v4.instruction.frontside.okButton")),
                            "animation_id_front.json",
                            RawIds.v3__animation_id_front);
                } else {
                    if (LARGE_TYPEFACE_ENABLED == documentNumber) {
                        bindingDataInstruction(
                                LocalizedStrings.get("idnow.platform.ocr2" +
                                        ".v4.instruction.frontside.title"),
                                LocalizedStrings.get("idnow.platform.ocr2" +
                                        ".v4.instruction.frontside.message"),
                                LocalizedStrings.get(
                                        "idnow.platform.ocr2.v4.instruction.frontside.okButton"),
                                "animation_id_front_2.json",
                                RawIds.v3__animation_id_front);
                    } else {
                        bindingDataInstruction(
                                LocalizedStrings.get("idnow.platform.ocr.v4.instruction" +
                                        ".frontside.title"),
                                LocalizedStrings.get("idnow.platform.ocr.v4.instruction" +
                                        ".frontside.message"),
                                LocalizedStrings.get("idnow.platform.ocr.v4.instruction" +
                                        ".frontside.okButton"),
                                "animation_id_front.json",
                                RawIds.v3__animation_id_front);
                    }
                }
                break;
            case SHOW_BACK_OCR_INSTRUCTION:
                showFlashLight(false);
                AnalyticsTracker.logEvent("Back_Ocr_Instruction screen shown");
                if (isManualOcr) {
                    bindingDataInstruction(
                            LocalizedStrings.get(
                                    "idnow.platform.ocr.manual.instruction.backside.title"),
                            LocalizedStrings.get(
                                    "idnow.platform.ocr.manual.instruction.backside.message"),
                            LocalizedStrings.getOrDefault(
                                    "idnow.platform.ocr.manual.instruction.backside.startButton",
                                    LocalizedStrings.get(
                                            "idnow.platform.ocr2" +
                                                    ".v4.instruction.backside.okButton")),
                            "animation_id_back.json", RawIds.v3__animation_id_back);
                } else {
                    if (LARGE_TYPEFACE_ENABLED == documentNumber) {
                        bindingDataInstruction(
                                LocalizedStrings.get("idnow.platform.ocr2.v4" +
                                        ".instruction.backside.title"),
                                LocalizedStrings.get("idnow.platform.ocr2.v4" +
                                        ".instruction.backside.message"),
                                LocalizedStrings.get("idnow.platform.ocr2.v4" +
                                        ".instruction.backside.okButton"),
                                "animation_id_back_2.json", RawIds.v3__animation_id_back);
                    } else {
                        // The fallback here depends on the document type, so paper documents get
                        // the alternate back animation if the asset fails to load.
                        bindingDataInstruction(
                                LocalizedStrings.get("idnow.platform.ocr.v4.instruction." +
                                        "backside.title"),
                                LocalizedStrings.get("idnow.platform.ocr.v4.instruction." +
                                        "backside.message"),
                                LocalizedStrings.get("idnow.platform.ocr.v4.instruction" +
                                        ".backside.okButton"),
                                "animation_id_back.json", getBackSideAnimationResourceByType());

                    }


                }
                break;

            case SHOW_FRONT_SECURITY_INSTRUCTION:
                showFlashLight(true);
                AnalyticsTracker.logEvent("SF_Instruction screen shown");
                // Padding is cleared so the security-feature animation fills the whole frame.
                animationFrame.setPadding(0, 0, 0, 0);
                bindingDataInstruction(
                        LocalizedStrings.get("idnow.platform.securityfeature.v4.instruction.title"),
                        LocalizedStrings.get(
                                "idnow.platform.securityfeature.v4.instruction.message"),
                        LocalizedStrings.get(
                                "idnow.platform.securityfeature.v4.instruction.startButton"),
                        "animation_security_features.json",
                        RawIds.v3__animation_security_features);
                animationInstruction.setRepeatCount(LottieDrawable.INFINITE);
                break;
        }
    }

    /**
     * Processing per state. Security features show the bar or the loader depending on the
     * continuous-mode config and start the popup cycle. OCR states show the loader; segmentation
     * states hide it.
     */
    private void handleProcessingByState(SessionState state) {
        switch (state) {
            case FRONT_SECURITY_FEATURE:
            case BACK_SECURITY_FEATURE:
                showFlashLight(true);
                // We show progress bar for profiles having continuousSecurityFeature as true
                if (ConfigManager.getInstance().isContinuousSecurityFeature()) {
                    // Continuous Security feature
                    initProgressBarSecurityFeature();
                    showLoading(false);
                } else {
                    // Static Security Feature
                    showLoading(true);
                }
                // initiate fadeout/popup message animation
                out = new AlphaAnimation(1.0f, 0.0f);
                // The two-second fade must be created before showPopupMessage, whose delayed
                // runnable starts this animation.
                out.setDuration(2000);
                // The step1 text is shown on the first popup pass only. currentMessage is set
                // right after, so the cycle's later passes show the centre-card text unless
                // showProgressbar changes it.
                showPopupMessage(
                        LocalizedStrings.get("idnow.platform.securityfeature.v5.header.step1"));
                currentMessage = LocalizedStrings.getOrDefault(
                        "idnow.platform.securityfeature.v5.popup.message",
                        "Center card in frame");
                bindingDataProcessing(
                        LocalizedStrings.get("idnow.platform.securityfeature.v4.instruction.title"),
                        LocalizedStrings.get(
                                "idnow.platform.securityfeature.v4.instruction.message"));
                // The torch is switched on unless the config sets flashLightOff to true; null
                // counts as not off.
                Boolean shouldEnableTorch = ConfigManager.getInstance().flashLightOff;
                updateFlashLight(!(shouldEnableTorch != null && shouldEnableTorch));
                break;
            case FRONT_OCR:
                bindingMessageDataForOcrProcessForFront();
                showLoading(true);
                break;
            case BACK_OCR:
                bindingMessageDataForOcrProcessForBack();
                showLoading(true);
                break;
            case FRONT_SEGMENTATION:
                bindingMessageDataForOcrProcessForFront();
                showLoading(false);
                break;
            case BACK_SEGMENTATION:
                bindingMessageDataForOcrProcessForBack();
                showLoading(false);
                break;
            default:
        }


    }


    /**
     * documentNumber 1 selects the ocr2 front-side processing texts; any other value uses the
     * standard keys.
     */
    private void bindingMessageDataForOcrProcessForFront() {
        if (LARGE_TYPEFACE_ENABLED == documentNumber) {
            bindingDataProcessing(
                    LocalizedStrings.get("idnow.platform.ocr2.v4.instruction.frontside.title"),
                    LocalizedStrings.get("idnow.platform.ocr2.v4.instruction.frontside.message"));
        } else {
            bindingDataProcessing(
                    LocalizedStrings.get("idnow.platform.ocr.v4.instruction.frontside.title"),
                    LocalizedStrings.get("idnow.platform.ocr.v4.instruction.frontside.message"));
        }
    }

    /**
     * Same choice as the front-side variant, but with back-side keys.
     */
    private void bindingMessageDataForOcrProcessForBack() {
        if (LARGE_TYPEFACE_ENABLED == documentNumber) {
            bindingDataProcessing(
                    LocalizedStrings.get("idnow" +
                            ".platform.ocr2.v4.instruction.backside.title"),
                    LocalizedStrings.get("idnow" +
                            ".platform.ocr2.v4.instruction.backside.message"));
        } else {
            bindingDataProcessing(
                    LocalizedStrings.get("idnow.platform.ocr.v4.instruction.backside.title"),
                    LocalizedStrings.get("idnow.platform.ocr.v4.instruction.backside.message"));
        }
    }

    /**
     * Posted to the main looper so views are touched only on the UI thread, whatever thread
     * delivers the feedback. Non-empty feedback replaces the message. Empty feedback hides the
     * feedback text and restores the message, except in success mode, where the message stays
     * hidden.
     */
    @Override
    public void onTensorFlowFeedback(String tensorFlowFeedback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (tensorFlowFeedbackMessage != null) {
                if (TextUtils.isEmpty(tensorFlowFeedback)) {
                    if (fragmentType != 12) {
                        message.setVisibility(View.VISIBLE);
                    }
                    tensorFlowFeedbackMessage.setVisibility(View.GONE);
                } else {
                    message.setVisibility(View.INVISIBLE);
                    tensorFlowFeedbackMessage.setVisibility(View.VISIBLE);
                    tensorFlowFeedbackMessage.setText(tensorFlowFeedback);
                }
            }
        });
    }

    /**
     * Stores the remaining milliseconds so onResume can restart a countdown that onPause
     * cancelled.
     */
    @Override
    public void onTick(long l) {
        autoHideRemainingTime = (int) l;
    }

}
