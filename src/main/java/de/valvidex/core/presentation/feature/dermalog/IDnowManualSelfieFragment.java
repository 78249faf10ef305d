/*
 * Drives one screen of a selfie-capture and head-turn liveness flow, choosing its content from an
 * integer fragmentType and a SessionState that arrive in the arguments bundle. onCreateView wires
 * the views and sizes the instruction animations around the face rectangle reported by the
 * overlay. onViewCreated then reads the arguments and calls updateData, whose switch shows the
 * instruction (0), capture (1), preview (2), success (3) or live head-turn guidance (4) content.
 * Clicks either hand control to the host activity through activityCallback or send a command
 * object to the orchestrator's service controller. Timed steps use postDelayed and check getView()
 * so that they do nothing once the view is gone.
 */
package de.valvidex.core.presentation.feature.dermalog;

import android.animation.ValueAnimator;
import android.content.Context;
import de.valvidex.core.data.model.IDnowBitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.dto.socket.IDnowManualSelfieStartData;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.domain.IDnowServiceController;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.views.IDnowGhostButton;
import de.valvidex.core.presentation.views.IDnowLottieImageButton;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;
import de.valvidex.core.presentation.views.IDnowSelfieOverlay;
import de.valvidex.core.util.IDnowCommonUtils;

import app.idnow.support.ByteArrayBitmapLoader;
import app.idnow.support.BitmapProcessor;
import app.idnow.support.FontCache;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.ViewInsets;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * Serves as the click listener for the capture, close, continue and redo buttons, and as the
 * network callback that onViewCreated registers with the host.
 */
public class IDnowManualSelfieFragment extends Fragment implements View.OnClickListener, OnNetworkChanged {

    public static String TAG = IDnowManualSelfieFragment.class.getSimpleName();
    private ConstraintLayout controllerLayout;
    /**
     * Set only when the attaching context implements the callback interface, and cleared in
     * onDestroy, so every use checks it for null first.
     */
    private IDnowActivityCallback activityCallback;
    private TextView takeSelfieTitle, takeSelfieMessage, successText, stopText, popupMessage;
    private IDnowLottieImageButton captureButton;
    private IDnowPrimaryButton continueButton;
    private IDnowGhostButton redoButton;
    private ConstraintLayout instructionLayout, loadingLayout;
    private LottieAnimationView faceInstruction, focusDot, checkmark, faceOvalSuccess, arrow, stopSignal, imageLoading;
    private FrameLayout faceOvalSuccessLayout, stopLayout;
    /**
     * Computed once in initView and may be null, in which case the sizes from the layout XML stay
     * in effect.
     */
    private RectF faceRect;
    /**
     * The layout params of faceInstruction, kept so that handleInstructionDataByState can adjust
     * the same object again after initView has sized it.
     */
    private ConstraintLayout.LayoutParams layoutParams;
    private IDnowSelfieOverlay selfieOverlay;
    private ImageView imagePreview;

    /**
     * Both fields are read from the arguments in onViewCreated. With no arguments, fragmentType
     * stays 0 and sessionState stays null.
     */
    private SessionState sessionState;
    /**
     * Selects the updateData branch. displayFaceCheckSuccessInAFewSeconds overwrites it with 3,
     * and values outside 0 to 4 leave the screen unchanged.
     */
    private int fragmentType;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, every callback-driven action on this
        // screen silently does nothing.
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    public static IDnowManualSelfieFragment findMe(IDnowBaseActivity ac) {
        // The cast relies on the lookup by class handing back an instance of this class.
        return (IDnowManualSelfieFragment) IDnowFragmentManager.findFragment(ac, IDnowManualSelfieFragment.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after onDestroyView, so a delayed runnable that fires later finds the callback null
        // and skips it.
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityCallback != null) {
            // Asks the host to reset its face-instruction flag on each view teardown, while the
            // callback is still attached.
            activityCallback.resetFaceInstructionInitialized();
        }
    }

    public static void hideMe(IDnowBaseActivity ac) {
        IDnowFragmentManager.hideFragment(ac, IDnowManualSelfieFragment.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, and insets are applied
        // before initView looks up the children.
        View root = inflater.inflate(LayoutIds.N, container, false);
        ViewInsets.setupInsets(root);
        initView(root);
        return root;
    }

    /**
     * Must run before updateData, which reads every view field assigned here. The order matters
     * for getFaceRect, which needs selfieOverlay to be assigned first.
     */
    private void initView(View root) {
        controllerLayout = root.findViewById(ViewIds.controllerLayout);
        takeSelfieTitle = root.findViewById(ViewIds.instructionTitle);
        takeSelfieMessage = root.findViewById(ViewIds.instructionMessage);
        // A null typeface keeps whatever font the layout declares, and the same rule applies to
        // each loadTypeface call below.
        Typeface typeface = FontCache.loadTypeface(getContext(), "bold");
        if (typeface != null) {
            takeSelfieTitle.setTypeface(typeface);
        }
        captureButton = root.findViewById(ViewIds.V2);
        continueButton = root.findViewById(ViewIds.I);
        redoButton = root.findViewById(ViewIds.J);
        imagePreview = root.findViewById(ViewIds.C3);
        loadingLayout = root.findViewById(ViewIds.loadingLayout);
        imageLoading = root.findViewById(ViewIds.imageLoading);
        captureButton.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.capture"));
        focusDot = root.findViewById(ViewIds.H0);
        arrow = root.findViewById(ViewIds.arrow);
        stopLayout = root.findViewById(ViewIds.L4);
        stopSignal = root.findViewById(ViewIds.M4);
        stopText = root.findViewById(ViewIds.N4);
        popupMessage = root.findViewById(ViewIds.popupMessage);
        stopText.setText(IDnowTextData.getTextFromKey("idnow.platform.liveness.v4.instruction.stop", "STOP"));
        LottieAnimationView closeButton = root.findViewById(ViewIds.closeButton);
        LottieAnimationHelper.playFromKeyOrRes(closeButton, "animation_close.json", StringIds.animation_close);
        // Recolours the Lottie layer named "disabledState" of the close animation to the style's
        // white.
        LottieAnimationHelper.applyColorToLayer(closeButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        closeButton.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));

        instructionLayout = root.findViewById(ViewIds.instructionLayout);
        faceInstruction = root.findViewById(ViewIds.instructionAnimation);
        selfieOverlay = root.findViewById(ViewIds.overlay);
        checkmark = root.findViewById(ViewIds.Z1);
        checkmark.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.tick.success"));
        successText = root.findViewById(ViewIds.successText);
        typeface = FontCache.loadTypeface(getContext(), "bold");
        if (typeface != null) {
            successText.setTypeface(typeface);
        }
        faceOvalSuccessLayout = root.findViewById(ViewIds.M0);

        // These casts assume that faceInstruction and focusDot sit in ConstraintLayouts and
        // faceOvalSuccess in a FrameLayout. A different parent would throw ClassCastException.
        layoutParams = (ConstraintLayout.LayoutParams) faceInstruction.getLayoutParams();
        faceOvalSuccess = root.findViewById(ViewIds.L0);

        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) faceOvalSuccess.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) focusDot.getLayoutParams();

        faceRect = getFaceRect();
        int faceTopMargin, faceWidth;
        if (faceRect != null) {
            faceTopMargin = (int) faceRect.top;
            faceWidth = (int) faceRect.width();
            // A top of 0 or less skips every adjustment, even the widths. Worked example, assuming
            // dpToPx gives 2 px per dp, with top 300 and width 600: faceInstruction gets margin
            // 284 and width 670, focusDot gets margin 220, and faceOvalSuccess gets width 644 and
            // margin 290.
            if (faceTopMargin > 0) {
                layoutParams.topMargin = faceTopMargin - IDnowCommonUtils.dpToPx(requireContext(), 8);
                layoutParams.width = faceWidth + IDnowCommonUtils.dpToPx(requireContext(), 35);
                faceInstruction.setLayoutParams(layoutParams);

                layoutParams2.topMargin = faceTopMargin - IDnowCommonUtils.dpToPx(requireContext(), 40);
                focusDot.setLayoutParams(layoutParams2);
                layoutParams1.width = faceWidth + IDnowCommonUtils.dpToPx(requireContext(), 22);
                layoutParams1.topMargin = faceTopMargin - IDnowCommonUtils.dpToPx(requireContext(), 5);
                faceOvalSuccess.setLayoutParams(layoutParams1);
            }
        }
        // The focus-dot animation starts for every fragmentType, and its visibility decides
        // whether it is seen.
        LottieAnimationHelper.playWithFallbackKey(focusDot, "animation_liveness_dot.json", "eyes_focus_dot.json", StringIds.H);

        // Replaced right below by the fragment itself as listener; onClick handles the close button too.
        closeButton.setOnClickListener(view -> {
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
        });
        captureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // The loading overlay starts hidden, and showLoading reveals it later.
        hideLoading();

        typeface = FontCache.loadTypeface(getContext(), "regular");
        if (typeface != null) {
            takeSelfieMessage.setTypeface(typeface);
        }
        Typeface popupMessageTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (popupMessageTypeface != null) {
            popupMessage.setTypeface(popupMessageTypeface);
        }

    }

    /**
     * Rebuilds the visible content for the current fragmentType. It is called from onViewCreated
     * and again by displayFaceCheckSuccessInAFewSeconds after the type changes to 3.
     */
    private void updateData() {
        switch (fragmentType) {
            case 0:
                // Type 0 needs a non-null sessionState, because a Java switch on a null enum
                // throws NullPointerException.
                handleInstructionDataByState(sessionState);
                break;
            case 1:
                takeSelfieTitle.setText(IDnowTextData.getTextFromKey("idnow.platform.selfie.manual.capture.title"));
                takeSelfieMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.selfie.manual.capture.message"));
                // INVISIBLE keeps the continue button's space in the layout, so the other views do
                // not shift, while GONE removes the redo button entirely.
                continueButton.setVisibility(View.INVISIBLE);
                redoButton.setVisibility(View.GONE);
                captureButton.setVisibility(View.VISIBLE);
                captureButton.enable();
                faceInstruction.setVisibility(View.GONE);
                imagePreview.setVisibility(View.GONE);
                LottieAnimationHelper.loadAnimationFromKey(captureButton, "animation_capture.json", StringIds.animationCapture);
                break;
            case 2:
                takeSelfieTitle.setText(IDnowTextData.getTextFromKey("idnow.platform.selfie.manual.preview.title"));
                takeSelfieMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.selfie.manual.preview.message"));
                continueButton.setText(IDnowTextData.getTextFromKey("idnow.platform.selfie.manual.preview.yesButton"));
                redoButton.setText(IDnowTextData.getTextFromKey("idnow.platform.selfie.manual.preview.redoButton"));
                continueButton.setVisibility(View.VISIBLE);
                redoButton.setVisibility(View.VISIBLE);
                captureButton.setVisibility(View.GONE);
                faceInstruction.setVisibility(View.GONE);
                imagePreview.setVisibility(View.VISIBLE);
                // Builds the preview from the selfie buffer stored after capture. The YUV bytes
                // are decoded to a bitmap using the buffer's own width and height, compressed to
                // JPEG at quality 100, and the bytes are handed to a loader that fills
                // imagePreview.
                IDnowImageBuffer buffer = IDnowDataStorageManager.getInstance().getSelfieImageBuffer();
                BitmapProcessor bitmapProcessor = new BitmapProcessor();
                int currentWidth = buffer.getWidth();
                int currentHeight = buffer.getHeight();
                IDnowBitmap bitmap = bitmapProcessor.decodeYuv(buffer.bytes(), currentWidth, currentHeight);
                byte[] imageResult = bitmapProcessor.toJpeg(bitmap, 100);
                ByteArrayBitmapLoader imagePreviewLoader = new ByteArrayBitmapLoader(imagePreview);
                imagePreviewLoader.execute(imageResult);
                break;
            case 3:
                // Type 3 hides the controls and loading overlay and shows the checkmark, the
                // success text and the oval success frame.
                hideLoading();
                controllerLayout.setVisibility(View.GONE);
                checkmark.setVisibility(View.VISIBLE);
                LottieAnimationHelper.playFromKeyOrRes(checkmark, "animation_checkmark.json", StringIds.animationCheckmark);
                successText.setVisibility(View.VISIBLE);
                faceOvalSuccessLayout.setVisibility(View.VISIBLE);
                // Only FACE_COMPARISON gets the manual-selfie success text. Every other state,
                // including null, gets the liveness text.
                if (sessionState == SessionState.FACE_COMPARISON) {
                    successText.setText(IDnowTextData.getTextFromKey("idnow.platform.selfie.manual.success.message"));
                } else {
                    successText.setText(IDnowTextData.getTextFromKey("idnow.platform.liveness.v4.success.message", "Success!"));
                }
                break;
            case 4:
                // Type 4 switches from the instruction content to live guidance, showing the focus
                // dot, the popup message and the arrow.
                takeSelfieTitle.setVisibility(View.GONE);
                faceInstruction.setVisibility(View.GONE);
                continueButton.setVisibility(View.INVISIBLE);
                redoButton.setVisibility(View.GONE);
                focusDot.setVisibility(View.VISIBLE);
                popupMessage.setVisibility(View.VISIBLE);
                popupMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.liveness.v4.popup.eyes.focus.message", "keep both eyes on blue dot"));
                arrow.setVisibility(View.VISIBLE);

                // ConstraintSet side 4 is BOTTOM, so the message's bottom is pinned to the bottom
                // of instructionLayout.
                ConstraintSet set = new ConstraintSet();
                set.clone(instructionLayout);
                set.connect(ViewIds.instructionMessage, 4, ViewIds.instructionLayout, 4);
                set.applyTo(instructionLayout);

                // Like type 0, this relies on sessionState being non-null because handleLiveness
                // switches on it.
                handleLiveness();
                break;
            default:
                break;
        }
    }

    /**
     * The parameter shadows the field but receives the same value from updateData. States other
     * than the two instruction states change nothing.
     */
    private void handleInstructionDataByState(SessionState sessionState) {
        switch (sessionState) {
            case SHOW_FACE_COMPARISON_INSTRUCTION: {
                // As in initView, the layout XML values stay when the overlay returns no
                // rectangle.
                if (faceRect != null) {
                    // Unlike initView, this applies even when the top is 0. The comparison
                    // instruction sits exactly at the face top and is 20 dp wider, overriding the
                    // size set in initView.
                    layoutParams.topMargin = (int) faceRect.top;
                    layoutParams.width = (int) (faceRect.width() + IDnowCommonUtils.dpToPx(requireContext(), 20));
                    faceInstruction.setLayoutParams(layoutParams);
                }

                takeSelfieTitle.setText(IDnowTextData.getTextFromKey("idnow.platform.selfie.manual.instruction.title"));
                takeSelfieMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.selfie.manual.instruction.message"));
                continueButton.setText(IDnowTextData.getTextFromKey("idnow.platform.selfie.manual.instruction.okButton"));
                // The continue button is left as the layout or an earlier state set it, and only
                // its text changes.
                redoButton.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
                LottieAnimationHelper.playFromKeyOrRes(faceInstruction, "animation_selfie.json", StringIds.animation_selfie);
                faceInstruction.setVisibility(View.VISIBLE);
                imagePreview.setVisibility(View.GONE);
                break;
            }
            case SHOW_LIVENESS_INSTRUCTION: {
                if (faceRect != null) {
                    // The liveness instruction sits 8 dp above the face and is 40 dp wider than
                    // it.
                    layoutParams.topMargin = (int) (faceRect.top - IDnowCommonUtils.dpToPx(requireContext(), 8));
                    layoutParams.width = (int) (faceRect.width() + IDnowCommonUtils.dpToPx(requireContext(), 40));
                    faceInstruction.setLayoutParams(layoutParams);
                }

                LottieAnimationHelper.playFromKeyOrRes(faceInstruction, "animation_liveness_instruction.json", StringIds.animation_liveness_instruction);
                takeSelfieTitle.setVisibility(View.GONE);
                continueButton.setText(IDnowTextData.getTextFromKey("idnow.platform.liveness.v4.instruction.button"));
                redoButton.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);

                focusDot.setVisibility(View.VISIBLE);
                // Looping forever keeps the update listener below cycling through the cues for as
                // long as the screen is shown.
                faceInstruction.setRepeatCount(ValueAnimator.INFINITE);
                faceInstruction.setVisibility(View.VISIBLE);
                imagePreview.setVisibility(View.GONE);

                // Syncs arrow, stop sign and message with the instruction animation's progress (in percent).
                faceInstruction.addAnimatorUpdateListener(animation -> {
                    // The animated value is the progress fraction from 0 to 1, truncated to a
                    // percent. For example, 0.35 becomes 35 and shows the stop sign on the right.
                    // Values 40 to 50 and 90 and above fall to the last branch, which hides the
                    // arrow and the stop sign. That resets showArrow's visibility guard, so the
                    // next arrow direction actually plays.
                    int progress = (int) (100 * (float) animation.getAnimatedValue());
                    if (progress < 30) {
                        showArrow("animation_arrow_right.json", "arrow_right.json", StringIds.M);
                        takeSelfieMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.liveness.v4.instruction.right.message"));
                    } else if (progress < 40) {
                        showStopRight();
                    } else if (progress > 50 && progress <= 80) {
                        showArrow("animation_arrow_left.json", "arrow_left.json", StringIds.G);
                        takeSelfieMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.liveness.v4.instruction.left.message"));
                        stopLayout.setVisibility(View.INVISIBLE);
                    } else if (progress > 80 && progress < 90) {
                        showStopLeft();
                    } else {
                        arrow.setVisibility(View.INVISIBLE);
                        stopLayout.setVisibility(View.INVISIBLE);
                    }
                });

                break;
            }
            default: {
                break;
            }
        }


    }

    /**
     * Starts the timed head-turn chain. The arrow plays at once, after 3 s the popup text and stop
     * sign appear, and movingToGetImage then waits 3 s more before showVerifying sends the start
     * command.
     */
    private void handleLiveness() {

        switch (sessionState) {
            case FACE_LOOKLEFT_IMAGE_VERIFICATION: {
                takeSelfieMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.liveness.v4.instruction.left.message"));
                // States other than the two look-direction states change nothing here.
                updateMessageAfterTime(IDnowTextData.getTextFromKey("idnow.platform.liveness.v4.popup.face.left.message", "Turn head left and stop"));
                LottieAnimationHelper.playFromKeyOrRes(arrow, "animation_arrow_left.json", StringIds.G);
                break;
            }
            case FACE_LOOKRIGHT_IMAGE_VERIFICATION: {
                takeSelfieMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.liveness.v4.instruction.right.message"));
                updateMessageAfterTime(IDnowTextData.getTextFromKey("idnow.platform.liveness.v4.popup.face.right.message", "Turn head right and stop"));
                LottieAnimationHelper.playFromKeyOrRes(arrow, "animation_arrow_right.json", StringIds.M);
                break;
            }
            default: {
                break;
            }
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // The keys match those written by showMe and newInstance.
            fragmentType = getArguments().getInt("fragment_type");
            sessionState = (SessionState) getArguments().getSerializable("session_state");
        }
        // Runs here rather than in onCreateView so that the arguments are read after initView has
        // assigned every view field.
        updateData();
        if (activityCallback != null) {
            // From this point, network changes reach onNetworkAvailable and onNetworkLost.
            activityCallback.setOnNetworkChangedCallback(this);
        }
    }

    public void showInstructionMessage(boolean enable) {
        if (enable) {
            instructionLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the instructions while keeping their space, so the overlay around
            // them does not move.
            instructionLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the same bundle as newInstance, and the fragment manager shows the fragment by class.
     * Redo uses this to return to the capture type 1.
     */
    public static void showMe(IDnowBaseActivity ctx, int fragmentType, SessionState sessionState) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", fragmentType);
        bundle.putSerializable("session_state", sessionState);
        IDnowFragmentManager.showFragment(
                ctx, IDnowManualSelfieFragment.class, bundle
        );
    }

    public static IDnowManualSelfieFragment newInstance(int fragmentType, SessionState sessionState) {
        Bundle args = new Bundle();
        args.putInt("fragment_type", fragmentType);
        args.putSerializable("session_state", sessionState);
        IDnowManualSelfieFragment fragment = new IDnowManualSelfieFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, matching the ids each button was found by in
        // initView.
        if (v.getId() == ViewIds.I) {
            // For type 0, the screen is hidden before the host is told to continue from the
            // current state. For types other than 0 and 2, this click does nothing.
            if (fragmentType == 0) {
                hideMe((IDnowBaseActivity) requireActivity());
                if (activityCallback != null) {
                    activityCallback.continueInstructionScreenButton(sessionState);
                }
            } else if (fragmentType == 2) {
                // Shows loading, then sends a manual-selfie start command flagged true for the
                // current state. It is only sent when the orchestrator holds a service controller.
                showLoading();
                IDnowOrchestrator instance = IDnowOrchestrator.getInstance();
                IDnowManualSelfieStartData data = new IDnowManualSelfieStartData(sessionState, true);
                IDnowServiceController serviceController = instance.serviceController;
                if (serviceController != null) {
                    serviceController.sendCommandFromUiToController(data);
                }
            }
        } else if (v.getId() == ViewIds.V2) {
            // The capture button stays disabled until onCaptureFailed or onNetworkAvailable
            // enables it again, which blocks repeated captures while one is in progress.
            showLoading();
            captureButton.disable();
            if (activityCallback != null) {
                activityCallback.captureImage();
            }
        } else if (v.getId() == ViewIds.J) {
            showMe((IDnowBaseActivity) getActivity(), 1, sessionState);
        } else if (v.getId() == ViewIds.closeButton) {
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        LottieAnimationHelper.playFromKeyOrRes(imageLoading, "animation_loading.json", StringIds.animation_loading);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Lets the host undo the loading overlay and the capture-button disable that a capture click
     * applied.
     */
    public void onCaptureFailed() {
        hideLoading();
        captureButton.enable();
    }

    /**
     * The parameter, not the field, is passed to handleNextState. The success content stays for
     * 3000 ms before the screen hides, unless the view is gone by then.
     */
    public void displayFaceCheckSuccessInAFewSeconds(SessionState sessionState) {
        fragmentType = 3;
        updateData();
        faceOvalSuccessLayout.postDelayed(() -> {
            if (getView() != null) {
                hideMe((IDnowBaseActivity) getActivity());
                if (activityCallback != null) {
                    activityCallback.handleNextState(sessionState);
                }
            }
        }, 3000);

    }

    @Override
    public void onNetworkAvailable() {
        if (getView() != null) {
            continueButton.postDelayed(() -> {
                if (getView() != null) {
                    if (continueButton != null) {
                        continueButton.setEnabled(true);
                        captureButton.enable();
                        redoButton.setEnabled(true);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onNetworkLost() {
        if (getView() != null) {
            continueButton.setEnabled(false);
            captureButton.disable();
            redoButton.setEnabled(false);
        }
    }

    /**
     * Passes the full screen size to the overlay, which computes the face oval. The result may be
     * null, which both callers handle.
     */
    private RectF getFaceRect() {
        float screenWidth = (float) IDnowCommonUtils.getScreenWidth(requireContext());
        float screenHeight = (float) IDnowCommonUtils.getScreenHeight(requireContext());
        return selfieOverlay.getFaceRect(screenWidth, screenHeight);
    }

    private void movingToGetImage() {
        // Has no view check of its own, and showVerifying performs the check when the delay ends.
        takeSelfieMessage.postDelayed(() -> {
            IDnowManualSelfieFragment.showVerifying(this);
        }, 3000);
    }

    /**
     * The guard stops the per-frame listener from restarting the Lottie animation on every frame.
     * The animation starts only when the arrow turns visible.
     */
    private void showArrow(String lottieFileName, String fallbackLottieFileName, int animationResId) {
        if (arrow != null && arrow.getVisibility() != View.VISIBLE) {
            LottieAnimationHelper.playWithFallbackKey(arrow, lottieFileName, fallbackLottieFileName, animationResId);
            arrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Places the stop sign 20 dp after the arrow's end (side 6 START to side 7 END) with bias 0.
     * The visibility guard makes repeated calls from the listener do nothing while it is shown.
     */
    private void showStopRight() {
        if (stopLayout.getVisibility() != View.VISIBLE) {
            ConstraintSet set = new ConstraintSet();
            set.clone(instructionLayout);
            set.connect(ViewIds.L4, 6, ViewIds.arrow, 7, IDnowCommonUtils.dpToPx(getContext(), 20));
            set.setHorizontalBias(ViewIds.L4, 0.0f);
            set.applyTo(instructionLayout);
            stopLayout.setVisibility(View.VISIBLE);
            LottieAnimationHelper.playWithFallbackKey(stopSignal, "animation_stop_sign.json", "stop_signal.json", StringIds.animation_stop_sign);
        }
    }

    /**
     * Mirrors showStopRight. The stop sign's end is joined 20 dp before the arrow's start, with
     * bias 1.
     */
    private void showStopLeft() {
        if (stopLayout.getVisibility() != View.VISIBLE) {
            ConstraintSet set = new ConstraintSet();
            set.clone(instructionLayout);
            set.connect(ViewIds.L4, 7, ViewIds.arrow, 6, IDnowCommonUtils.dpToPx(getContext(), 20));
            set.setHorizontalBias(ViewIds.L4, 1.0f);
            set.applyTo(instructionLayout);
            stopLayout.setVisibility(View.VISIBLE);
            LottieAnimationHelper.playWithFallbackKey(stopSignal, "animation_stop_sign.json", "stop_signal.json", StringIds.animation_stop_sign);
        }
    }

    /**
     * After 3 s, the popup text is updated, the verification step is scheduled, and the stop sign
     * is placed. Only FACE_LOOKLEFT_IMAGE_VERIFICATION puts it on the left, and any other state,
     * including null, puts it on the right.
     */
    private void updateMessageAfterTime(String newMessage) {
        popupMessage.postDelayed(() -> {
            if (getView() != null) {
                popupMessage.setText(newMessage);
                movingToGetImage();
                if (sessionState != null && sessionState == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION) {
                    showStopLeft();
                } else {
                    showStopRight();
                }
            }
        }, 3000);
    }

    /**
     * Static and taking the fragment explicitly, it works on any instance. It replaces the popup
     * and dot with the loading overlay and waiting text, then sends a start-state command for the
     * fragment's sessionState with a null second argument, provided a service controller exists.
     */
    public static void showVerifying(IDnowManualSelfieFragment fragment) {
        if (fragment.getView() != null) {
            fragment.popupMessage.setVisibility(View.GONE);
            fragment.focusDot.setVisibility(View.GONE);
            fragment.showLoading();
            fragment.takeSelfieMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.liveness.v4.waiting.verify.message"));
            IDnowOrchestrator instance = IDnowOrchestrator.getInstance();
            IDnowStartStateData data = new IDnowStartStateData(fragment.sessionState, null);
            IDnowServiceController serviceController = instance.serviceController;
            if (serviceController != null) {
                serviceController.sendCommandFromUiToController(data);
            }
        }
    }
}
