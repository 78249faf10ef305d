/*
 * Drives one screen of a face-capture flow: instructions, manual capture, photo preview, head-turn
 * liveness prompts and a success view. The integer fragment type and the SessionState come in as
 * arguments and pick which of these the screen shows. onCreateView looks up every view and sizes
 * the overlays from the face rectangle, and onViewCreated then reads the arguments and runs
 * updateData. Button clicks and timed callbacks report back through the hosting activity's
 * IDnowActivityCallback or send commands through the orchestrator's service controller. The
 * layoutParams, faceRect and fragmentType fields are shared between setup, updateData and the
 * click handler.
 */
package de.valvidex.core.ui.main.dermalog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.BitmapWrapper;
import de.valvidex.core.data.CameraFrame;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.dto.IDnowManualSelfieStartData;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.network.NetworkStateListener;
import de.valvidex.core.services.IDnowServiceController;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowGhostButton;
import de.valvidex.core.ui.component.IDnowLottieImageButton;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.ui.views.IDnowSelfieOverlay;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.ViewIds;

import java.io.ByteArrayOutputStream;

/**
 * Also listens for network changes: it registers itself with the activity callback in
 * onViewCreated, so the host can turn its buttons off and back on.
 */
public class IDnowManualSelfieFragment extends Fragment implements View.OnClickListener, NetworkStateListener {
    public static String TAG = IDnowManualSelfieFragment.class.getSimpleName();
    private ConstraintLayout controllerLayout;
    private ConstraintLayout.LayoutParams layoutParams;
    private TextView takeSelfieTitle;
    private TextView takeSelfieMessage;
    private TextView popupMessage;
    private IDnowGhostButton redoButton;
    private IDnowPrimaryButton continueButton;
    private IDnowLottieImageButton captureButton;
    private ConstraintLayout loadingLayout;
    private LottieAnimationView imageLoading;
    private FrameLayout faceOvalSuccessLayout;
    private ConstraintLayout instructionLayout;
    private ImageView imagePreview;

    private LottieAnimationView faceInstruction;
    private LottieAnimationView faceOvalSuccess;
    private LottieAnimationView checkmark;
    private LottieAnimationView focusDot;
    private LottieAnimationView arrow;
    private TextView successText;
    /**
     * Selects the branch in updateData and in onClick. 0 shows instructions, 1 capture, 2 preview,
     * 3 success and 4 a liveness head turn. Any other value leaves the layout as inflated.
     */
    private int fragmentType;
    private SessionState sessionState;
    private IDnowActivityCallback activityCallback;
    /**
     * Computed once in initView from the overlay and full display size, then reused by
     * handleInstructionDataByState. It stays null when the overlay returns no rectangle.
     */
    private RectF faceRect;
    private IDnowSelfieOverlay selfieOverlay;
    private FrameLayout stopLayout;
    private LottieAnimationView stopSignal;
    private TextView stopText;
    public IDnowManualSelfieFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle keys here must match the ones read in onViewCreated, or the fragment falls back
     * to type 0 and a null session state.
     */
    public static IDnowManualSelfieFragment newInstance(int fragmentType, SessionState sessionState) {
        Bundle args = new Bundle();
        args.putInt("fragment_type", fragmentType);
        args.putSerializable("session_state", sessionState);

        IDnowManualSelfieFragment fragment = new IDnowManualSelfieFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the same arguments as newInstance but lets IDnowFragmentManager create and show the
     * fragment, so the instance is never returned. The redo button reuses this with type 1.
     */
    public static void showMe(IDnowBaseActivity activity, int fragmentType, SessionState sessionState) {
        Bundle args = new Bundle();
        args.putInt("fragment_type", fragmentType);
        args.putSerializable("session_state", sessionState);
        IDnowFragmentManager.showFragment(activity, IDnowManualSelfieFragment.class, args);
    }

    public static IDnowManualSelfieFragment findMe(IDnowBaseActivity activity) {
        return (IDnowManualSelfieFragment) IDnowFragmentManager.findFragment(activity, IDnowManualSelfieFragment.class);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowManualSelfieFragment.class);
    }

    /**
     * Re-enables the three buttons one second after the network returns. The view and button are
     * checked again inside the Runnable, because the view may be gone by the time it runs.
     */
    @Override
    public void onNetworkAvailable() {
        if (getView() != null) {
            continueButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null && continueButton != null) {
                        continueButton.setEnabled(true);
                        captureButton.enable();
                        redoButton.setEnabled(true);
                    }
                }
            }, 1000L);
        }
    }

    /**
     * Disables the buttons at once, with no delay, so nothing can be sent while offline. A later
     * onNetworkAvailable undoes this.
     */
    @Override
    public void onNetworkLost() {
        if (getView() != null) {
            continueButton.setEnabled(false);
            captureButton.disable();
            redoButton.setEnabled(false);
        }
    }

    /**
     * The callback is only kept when the host activity implements IDnowActivityCallback. Otherwise
     * every call through it below is skipped by its null checks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    /**
     * Runs after onCreateView, so every view field looked up in initView is set before updateData
     * touches it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            fragmentType = getArguments().getInt("fragment_type");
            sessionState = (SessionState) getArguments().getSerializable("session_state");
        }
        // Reads fragmentType and sessionState just above. If there are no arguments, fragmentType
        // stays 0 and sessionState null.
        updateData();

        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(this);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(LayoutIds.manual_selfie_fragment, container, false);
        // Finds views and sets sizes before the view is returned. updateData in onViewCreated
        // depends on this order.
        initView(root);
        return root;
    }

    /**
     * Looks up all views, applies fonts, animations and accessibility labels, and sizes the
     * instruction, focus-dot and success overlays to the face rectangle. It ends with the loading
     * layout hidden.
     */
    private void initView(View root) {
        controllerLayout = root.findViewById(ViewIds.controller);
        takeSelfieTitle = root.findViewById(ViewIds.takeSelfieTitle);
        takeSelfieMessage = root.findViewById(ViewIds.takeSelfieMessage);
        IDnowCommonUtils.applyFont(getContext(), takeSelfieTitle, "bold");
        captureButton = root.findViewById(ViewIds.manualCaptureButton);
        continueButton = root.findViewById(ViewIds.continueButton);
        redoButton = root.findViewById(ViewIds.redoButton);
        imagePreview = root.findViewById(ViewIds.takeSelfieImagePreview);
        loadingLayout = root.findViewById(ViewIds.loadingLayout);
        imageLoading = root.findViewById(ViewIds.loading);
        captureButton.setContentDescription(LocalizedStrings.getString("idnow.platform.label.capture"));

        focusDot = root.findViewById(ViewIds.eyeFocusDot);
        arrow = root.findViewById(ViewIds.arrow);
        stopLayout = root.findViewById(ViewIds.stopLayout);
        stopSignal = root.findViewById(ViewIds.stopSignal);
        stopText = root.findViewById(ViewIds.stopText);
        popupMessage = root.findViewById(ViewIds.thankYouMessage);
        stopText.setText(LocalizedStrings.getStringOrDefault("idnow.platform.liveness.v4.instruction.stop", "STOP"));
        //set abort button description
        LottieAnimationView abort = root.findViewById(ViewIds.abort);
        LottieHelper.setAnimation(abort, "animation_close.json", RawIds.animation_close);
        LottieHelper.setLayerColor(abort, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        abort.setContentDescription(LocalizedStrings.getString("idnow.platform.label.close"));
        this.instructionLayout = root.findViewById(ViewIds.instructionLayout);
        this.faceInstruction = root.findViewById(ViewIds.faceInstruction);
        // The overlay must be found here, before getFaceRect runs further down, because that
        // method reads it.
        this.selfieOverlay = root.findViewById(ViewIds.selfieOverlay);

        this.checkmark = root.findViewById(ViewIds.checkMark);
        this.checkmark.setContentDescription(LocalizedStrings.getString("idnow.platform.tick.success"));
        this.successText = root.findViewById(ViewIds.successText);
        IDnowCommonUtils.applyFont(getContext(), successText, "bold");
        this.faceOvalSuccessLayout = root.findViewById(ViewIds.faceOvalSuccessLayout);
        // This LayoutParams object belongs to faceInstruction and is kept as a field. Later
        // changes in handleInstructionDataByState edit the same object and overwrite the margins
        // set here.
        this.layoutParams = (ConstraintLayout.LayoutParams) faceInstruction.getLayoutParams();
        this.faceOvalSuccess = root.findViewById(ViewIds.faceOvalSuccess);
        FrameLayout.LayoutParams successParams = (FrameLayout.LayoutParams) faceOvalSuccess.getLayoutParams();
        ViewGroup.MarginLayoutParams focusDotParams = (ConstraintLayout.LayoutParams) focusDot.getLayoutParams();

        faceRect = getFaceRect();
        if (faceRect != null) {
            // Both values are truncated to whole pixels. Example: a rectangle with top 300.7 and
            // width 500.2 gives 300 and 500.
            int  faceRectTopMargin= (int) faceRect.top;
            int faceWidth = (int) faceRect.width();
            // Only resizes when the face rectangle starts below the top edge. A zero or negative
            // top keeps the XML sizes for all three overlays.
            if (faceRectTopMargin > 0) {
                // Example, if dpToPx gives 16 for 8 dp and 70 for 35 dp: a top of 300 and width of
                // 500 give a margin of 284 and a width of 570.
                layoutParams.topMargin = faceRectTopMargin - IDnowCommonUtils.dpToPx(requireContext(), 8);
                layoutParams.width = faceWidth + IDnowCommonUtils.dpToPx(requireContext(),35);
                faceInstruction.setLayoutParams(layoutParams);
                focusDotParams.topMargin = faceRectTopMargin - IDnowCommonUtils.dpToPx(requireContext(),40);
                focusDot.setLayoutParams(focusDotParams);

                // The success oval is a little narrower and sits lower than the instruction
                // animation: 22 dp extra width and 5 dp above the face top, against 35 dp and 8
                // dp.
                successParams.width = faceWidth + IDnowCommonUtils.dpToPx(requireContext(), 22);
                successParams.topMargin = faceRectTopMargin - IDnowCommonUtils.dpToPx(requireContext(), 5);
                faceOvalSuccess.setLayoutParams(successParams);
            }


        }
        LottieHelper.setAnimationWithFallback(focusDot, "animation_liveness_dot.json", "eyes_focus_dot.json", RawIds.animation_liveness_dot);


        // The setOnClickListener(this) call for abort below replaces this listener. Abort clicks
        // therefore reach onClick, which makes the same showAbortConfirmation call.
        abort.setOnClickListener(view -> {
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
        });

        captureButton.setOnClickListener(this);
        abort.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // Every screen type starts with the loading layout hidden. Only capture, preview-confirm
        // or liveness steps show it.
        hideLoading();

        IDnowCommonUtils.applyFont(getContext(), takeSelfieMessage, "regular");
        IDnowCommonUtils.applyFont(getContext(), popupMessage, "regular");

    }

    /**
     * Uses the whole display size in pixels from the system resources, not the fragment's own
     * size, as the area the overlay fits its face rectangle into.
     */
    private RectF getFaceRect() {
        //display width
        float width = Resources.getSystem().getDisplayMetrics().widthPixels;
        float height = Resources.getSystem().getDisplayMetrics().heightPixels;
        return selfieOverlay.getFaceRect(width,height);
    }

    /**
     * Moves the screen into the state given by fragmentType. displayFaceCheckSuccessInAFewSeconds
     * calls it again after changing that field.
     */
    private void updateData() {
        switch (this.fragmentType) {
            // Instruction screen: the content depends on the session state.
            case 0:
                handleInstructionDataByState(sessionState);
                break;

            // Liveness head-turn step: title, instruction animation and buttons are hidden, and
            // the focus dot, popup and arrow are shown.
            case 4:
                takeSelfieTitle.setVisibility(View.GONE);
                faceInstruction.setVisibility(View.GONE);
                continueButton.setVisibility(View.INVISIBLE);
                redoButton.setVisibility(View.GONE);
                focusDot.setVisibility(View.VISIBLE);
                popupMessage.setVisibility(View.VISIBLE);
                popupMessage.setText(LocalizedStrings.getStringOrDefault("idnow.platform.liveness.v4.popup.eyes.focus.message", "keep both eyes on blue dot"));
                arrow.setVisibility(View.VISIBLE);
                // Attaches the bottom of the message to the bottom of the instruction layout.
                ConstraintSet set = new ConstraintSet();
                set.m(instructionLayout);
                set.connect(ViewIds.takeSelfieMessage, ConstraintSet.BOTTOM, ViewIds.instructionLayout, ConstraintSet.BOTTOM);
                set.i(instructionLayout);
                // Starts the timed sequence that ends by sending the state to the service
                // controller.
                handleLiveness();
                break;

            // Manual capture: only the capture button is shown. It is enabled here because an
            // earlier capture attempt may have left it disabled.
            case 1:
                takeSelfieTitle.setText(LocalizedStrings.getString("idnow.platform.selfie.manual.capture.title"));
                takeSelfieMessage.setText(LocalizedStrings.getString("idnow.platform.selfie.manual.capture.message"));
                continueButton.setVisibility(View.INVISIBLE);
                redoButton.setVisibility(View.GONE);
                captureButton.setVisibility(View.VISIBLE);
                captureButton.enable();
                faceInstruction.setVisibility(View.GONE);
                imagePreview.setVisibility(View.GONE);
                LottieHelper.setButtonAnimation(captureButton, "animation_capture.json", RawIds.animation_capture);
                break;

            // Preview of the captured frame. The frame is taken from
            // DataStore.getInstance().cameraFrame, so a capture must have stored it before this
            // type is shown.
            case 2:
                // Without a callback the scale type stays as the layout defines it.
                if (activityCallback != null)
                    if (activityCallback.isSettingScale()) {
                        imagePreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        imagePreview.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                takeSelfieTitle.setText(LocalizedStrings.getString("idnow.platform.selfie.manual.preview.title"));
                takeSelfieMessage.setText(LocalizedStrings.getString("idnow.platform.selfie.manual.preview.message"));
                continueButton.setText(LocalizedStrings.getString("idnow.platform.selfie.manual.preview.yesButton"));
                redoButton.setText(LocalizedStrings.getString("idnow.platform.selfie.manual.preview.redoButton"));
                continueButton.setVisibility(View.VISIBLE);
                redoButton.setVisibility(View.VISIBLE);
                captureButton.setVisibility(View.GONE);
                faceInstruction.setVisibility(View.GONE);
                imagePreview.setVisibility(View.VISIBLE);

                // convert YUV byte array to an image
                CameraFrame frame = DataStore.getInstance().cameraFrame;
                RenderScript rs = RenderScript.create(requireContext());

                int width = frame.width;
                int height = frame.height;
                byte[] data = frame.data;

                long tStartConvertBytes = System.currentTimeMillis();

                // The input is a flat one-dimensional byte allocation sized to the raw data.
                // Example: a 640x480 NV21 frame holds 640*480*3/2 = 460800 bytes.
                Element elemType = Element.U8(rs);
                Allocation ain = Allocation.createTyped(
                        rs,
                        new Type.Builder(rs, elemType)
                                .setX(data.length)
                                .create(),
                        Allocation.USAGE_SCRIPT
                );
                ain.copyFrom(data);

                // The output allocation is width by height RGBA, for example 640x480 cells, which
                // matches the ARGB_8888 bitmap it is copied into below.
                Element elemFormat = Element.RGBA_8888(rs);
                Type.Builder yuvTypeBuilder = new Type.Builder(rs, elemFormat);
                yuvTypeBuilder.setX(width);
                yuvTypeBuilder.setY(height);
                Allocation aOut = Allocation.createTyped(
                        rs,
                        yuvTypeBuilder.create()
                );

                ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic
                        = ScriptIntrinsicYuvToRGB.create(
                        rs,
                        Element.RGBA_8888(rs)
                );
                yuvToRgbIntrinsic.setInput(ain);
                yuvToRgbIntrinsic.forEach(aOut);

                // The bitmap must have the same width and height as aOut for copyTo to fill it.
                Bitmap bmp = Bitmap.createBitmap(
                        width,
                        height,
                        Bitmap.Config.ARGB_8888
                );
                aOut.copyTo(bmp);

                long tEndConvertBytes = System.currentTimeMillis();

                BitmapWrapper bitmapWrapper = new BitmapWrapper(bmp);

                // The bitmap is compressed to JPEG at quality 100. The bytes, not the bitmap, are
                // handed on to the preview task.
                byte[] imageBytes;
                if (bitmapWrapper.bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmapWrapper.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    imageBytes = baos.toByteArray();
                } else {
                    imageBytes = new byte[]{0, 0};
                }

                // The preview is set by an asynchronous task, so imagePreview may briefly show
                // nothing after this case returns.
                LottieHelper.ImageSetTask setImageTask = new LottieHelper.ImageSetTask(imagePreview);
                setImageTask.execute(imageBytes);
                break;

            // Success view: the controls are hidden, a checkmark animation plays and a success
            // message is shown. The text for face comparison differs from the one for every other
            // session state.
            case 3:
                hideLoading();
                controllerLayout.setVisibility(View.GONE);
                checkmark.setVisibility(View.VISIBLE);
                LottieHelper.setAnimation(checkmark, "animation_checkmark.json", RawIds.animation_checkmark);
                successText.setVisibility(View.VISIBLE);
                faceOvalSuccessLayout.setVisibility(View.VISIBLE);
                if (sessionState == SessionState.FACE_COMPARISON) {
                    successText.setText(LocalizedStrings.getString("idnow.platform.selfie.manual.success.message"));
                } else {
                    successText.setText(LocalizedStrings.getStringOrDefault("idnow.platform.liveness.v4.success.message", "Success!"));
                }
                break;
        }
    }

    /**
     * Lets the host show or hide the whole instruction block. INVISIBLE is used instead of GONE,
     * so the block keeps its space in the layout.
     */
    public void showInstructionMessage(boolean isShow) {
        if (isShow) {
            instructionLayout.setVisibility(View.VISIBLE);
        } else {
            instructionLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets up the type-0 instruction screen for the two instruction states. Any other state leaves
     * the views as initView and the XML left them.
     */
    private void handleInstructionDataByState(SessionState state) {
        switch (state) {
            case SHOW_FACE_COMPARISON_INSTRUCTION:
                // As in initView, the layout XML values stay when the overlay returns no
                // rectangle.
                if (faceRect != null) {
                    // Unlike initView, there is no offset above the face here: the instruction
                    // sits at the face top and is 20 dp wider than the face.
                    layoutParams.topMargin= (int) faceRect.top;
                    layoutParams.width = (int) (faceRect.width() + IDnowCommonUtils.dpToPx(requireContext(),20));
                    faceInstruction.setLayoutParams(layoutParams);
                }
                takeSelfieTitle.setText(LocalizedStrings.getString("idnow.platform.selfie.manual.instruction.title"));
                takeSelfieMessage.setText(LocalizedStrings.getString("idnow.platform.selfie.manual.instruction.message"));
                continueButton.setText(LocalizedStrings.getString("idnow.platform.selfie.manual.instruction.okButton"));
                redoButton.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
                LottieHelper.setAnimation(faceInstruction, "animation_selfie.json", RawIds.animation_selfie);

                faceInstruction.setVisibility(View.VISIBLE);
                imagePreview.setVisibility(View.GONE);
                break;

            // Liveness instructions loop one animation and, while it plays, switch a direction
            // arrow, a stop sign and a message according to its progress.
            case SHOW_LIVENESS_INSTRUCTION:
                if (faceRect != null) {
                    // Here the float is truncated after the subtraction. Example: with dpToPx(8)
                    // giving 16, a top of 300.7 gives a margin of 284.
                    layoutParams.topMargin = (int) (faceRect.top - IDnowCommonUtils.dpToPx(requireContext(), 8));
                    layoutParams.width = (int) (faceRect.width() + IDnowCommonUtils.dpToPx(requireContext(),40));
                    faceInstruction.setLayoutParams(layoutParams);
                }
                LottieHelper.setAnimation(faceInstruction, "animation_liveness_instruction.json", RawIds.animation_liveness_instruction);
                takeSelfieTitle.setVisibility(View.GONE);
                continueButton.setText(LocalizedStrings.getString("idnow.platform.liveness.v4.instruction.button"));
                redoButton.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
                focusDot.setVisibility(View.VISIBLE);
                // Repeats forever, so the update listener below keeps cycling through the right,
                // stop, left, stop prompts until the view goes away.
                faceInstruction.setRepeatCount(ValueAnimator.INFINITE);
                faceInstruction.setVisibility(View.VISIBLE);
                imagePreview.setVisibility(View.GONE);
                faceInstruction.addAnimatorUpdateListener(animation -> {
                    // Turns the animator value into a whole percentage. Example: 0.355 becomes 35.
                    int value = (int) ((float) animation.getAnimatedValue() * 100);
                    // Ranges: 0–29 right arrow, 30–39 stop on the right, 40–50 and 90 or more hide
                    // both, 51–80 left arrow, 81–89 stop on the left. The arrow stays shown from
                    // 30 to 39 because nothing hides it there.
                    if(value<30) {
                        showArrow(
                                "animation_arrow_right.json",
                                "arrow_right.json",
                                RawIds.animation_arrow_right);
                        takeSelfieMessage.setText(LocalizedStrings.getString("idnow.platform.liveness.v4.instruction.right.message"));
                    }else if (value<40) {
                        showStopRight();
                    } else if ((value >50) && (value<=80)) {
                        showArrow(
                                "animation_arrow_left.json",
                                "arrow_left.json",
                                RawIds.animation_arrow_left);
                        takeSelfieMessage.setText(LocalizedStrings.getString("idnow.platform.liveness.v4.instruction.left.message"));
                        stopLayout.setVisibility(View.INVISIBLE);
                    } else if((value>80) && (value<90)) {
                        showStopLeft();
                    } else {
                        arrow.setVisibility(View.INVISIBLE);
                        stopLayout.setVisibility(View.INVISIBLE);
                    }
                });

        }

    }


    /**
     * Sets the message and arrow for a type-4 head turn. Left and right states both start the
     * delayed popup and capture sequence, and other states change nothing.
     */
    private void handleLiveness() {
        switch (sessionState) {
            case FACE_LOOKLEFT_IMAGE_VERIFICATION:
                takeSelfieMessage.setText(LocalizedStrings.getString("idnow.platform.liveness.v4.instruction.left.message"));
                updateMessageAfterTime(LocalizedStrings.getStringOrDefault("idnow.platform.liveness.v4.popup.face.left.message", "Turn head left and stop"));
                LottieHelper.setAnimation(arrow, "animation_arrow_left.json", RawIds.animation_arrow_left);
                break;

            case FACE_LOOKRIGHT_IMAGE_VERIFICATION:
                takeSelfieMessage.setText(LocalizedStrings.getString("idnow.platform.liveness.v4.instruction.right.message"));
                updateMessageAfterTime(LocalizedStrings.getStringOrDefault("idnow.platform.liveness.v4.popup.face.right.message", "Turn head right and stop"));
                LottieHelper.setAnimation(arrow, "animation_arrow_right.json", RawIds.animation_arrow_right);
                break;
        }
    }

    /**
     * Six seconds of timed steps: after 3 s the popup text changes and a stop sign appears, and
     * movingToGetImage then waits 3 s more before sending the state.
     */
    private void updateMessageAfterTime(String message) {
        popupMessage.postDelayed(() -> {
            if (getView() == null) return;
            popupMessage.setText(message);
            movingToGetImage();
            // Any state other than look-left, including null, puts the stop sign on the right.
            if (sessionState != null && sessionState == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION) {
                showStopLeft();
            } else {
                showStopRight();
            }
        }, 3000);

    }

    /**
     * Hides the popup and focus dot, shows loading and the waiting message, then asks the
     * controller to start the current session state. Nothing is sent when the orchestrator has no
     * service controller.
     */
    private void movingToGetImage() {
        takeSelfieMessage.postDelayed(() -> {
            if (getView() == null) return;
            popupMessage.setVisibility(View.GONE);
            focusDot.setVisibility(View.GONE);
            showLoading();
            takeSelfieMessage.setText(LocalizedStrings.getString("idnow.platform.liveness.v4.waiting.verify.message"));
            IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
            IDnowServiceController serviceController = orchestrator.serviceController;
            if (serviceController != null) {
                serviceController.sendCommandFromUiToController(new IDnowStartStateData<>(sessionState, null));
            }
        }, 3000);
    }

    /**
     * Places the stop sign to the left of the arrow, 20 dp away. The visibility guard stops the
     * constraints from being rebuilt on every animation frame while the sign is up.
     */
    private void showStopLeft() {
        if (stopLayout.getVisibility() != View.VISIBLE) {
            ConstraintSet setStop = new ConstraintSet();
            setStop.m(instructionLayout);
            // Connects the end of the stop layout to the start of the arrow.
            setStop.connect(ViewIds.stopLayout, ConstraintSet.END, ViewIds.arrow, ConstraintSet.START, IDnowCommonUtils.dpToPx(getContext(), 20));
            setStop.M(ViewIds.stopLayout, 1);
            setStop.i(instructionLayout);
            stopLayout.setVisibility(View.VISIBLE);
            LottieHelper.setAnimationWithFallback(stopSignal, "animation_stop_sign.json", "stop_signal.json", RawIds.animation_stop_sign);
        }
    }

    /**
     * Mirror of showStopLeft: the start of the stop layout is connected to the end of the arrow,
     * 20 dp apart.
     */
    private void showStopRight() {
        if (stopLayout.getVisibility() != View.VISIBLE) {
            ConstraintSet setStop = new ConstraintSet();
            setStop.m(instructionLayout);
            setStop.connect(ViewIds.stopLayout, ConstraintSet.START, ViewIds.arrow, ConstraintSet.END, IDnowCommonUtils.dpToPx(getContext(), 20));
            setStop.M(ViewIds.stopLayout, 0);
            setStop.i(instructionLayout);
            stopLayout.setVisibility(View.VISIBLE);
            LottieHelper.setAnimationWithFallback(stopSignal, "animation_stop_sign.json", "stop_signal.json", RawIds.animation_stop_sign);
        }
    }

    /**
     * Loads the arrow animation only when the arrow is hidden, so a frame that repeats the same
     * direction does not restart it. The backup file and raw resource are passed on to
     * LottieHelper as the fallback.
     */
    private void showArrow(String animation, String backupImage, int backupImageId) {
        if (arrow == null) return;
        if (arrow.getVisibility() != View.VISIBLE) {
            LottieHelper.setAnimationWithFallback(arrow, animation, backupImage, backupImageId);
            arrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loading overlay and starts its animation each time it is called.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        LottieHelper.setAnimation(imageLoading, "animation_loading.json", RawIds.animation_loading);
    }

    /**
     * Public so the host can end a loading state it started, for example after a capture result.
     */
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the success view at once, then hides this fragment and passes the state on after 3 s.
     * The parameter, not the field, is what reaches handleNextState.
     */
    public void displayFaceCheckSuccessInAFewSeconds(SessionState sessionState) {
        fragmentType = 3;
        updateData();
        // The view check skips the hide and the next-state call when the view was destroyed during
        // the delay.
        faceOvalSuccessLayout.postDelayed(() -> {
            if (getView() == null) return;
            hideMe((IDnowBaseActivity) getActivity());
            if (activityCallback != null) {
                activityCallback.handleNextState(sessionState);
            }
        }, 3000);
    }

    /**
     * Reverses the capture click: loading is hidden and the capture button is enabled again so the
     * user can retry.
     */
    public void onCaptureFailed() {
        hideLoading();
        captureButton.enable();
    }

    /**
     * Sends each button to its action. The continue button behaves differently by fragmentType and
     * does nothing for types 1, 3 and 4.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.continueButton) {
            // On the instruction screen, continue hides the fragment first and then lets the host
            // advance for the current session state.
            if (fragmentType == 0) {
                hideMe((IDnowBaseActivity) requireActivity());
                if (activityCallback != null) {
                    activityCallback.continueInstructionScreenButton(
                            sessionState);
                }
            } else if (fragmentType == 2) {
                // On the preview screen, continue shows loading and sends a manual-selfie start
                // command with the session state and a true flag. No callback is involved.
                showLoading();
                IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
                IDnowManualSelfieStartData startData = new IDnowManualSelfieStartData(sessionState, true);
                IDnowServiceController serviceController = orchestrator.serviceController;
                if (serviceController != null) {
                    serviceController.sendCommandFromUiToController(startData);
                }
            }
        } else if (view.getId() == ViewIds.manualCaptureButton) {
            // The button stays disabled until onCaptureFailed, updateData for type 1 or a restored
            // network enables it again.
            showLoading();
            captureButton.disable();
            if (activityCallback != null) activityCallback.captureImage();

        } else if (view.getId() == ViewIds.redoButton) {
            // Redo shows this screen class again as type 1 with the same session state, going back
            // to manual capture.
            showMe((IDnowBaseActivity) getActivity(), 1, sessionState);
        } else if (view.getId() == ViewIds.abort) {
            // Abort only asks the host to confirm. The fragment itself stays shown.
            if (activityCallback != null) activityCallback.showAbortConfirmation();
        }
    }

    /**
     * Drops the activity reference, so delayed callbacks and clicks after this point find it null
     * and skip it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activityCallback = null;
    }

    /**
     * Runs before onDestroy, so the callback is still set here and can reset its face-instruction
     * state whenever this view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityCallback != null) activityCallback.resetFaceInstructionInitialized();
    }
}
