/*
 * A feedback screen that tells the user why a capture step failed, with a localized title and
 * message, up to two guidance rows and a preview image. The preview is either a bundled alert
 * animation or the stored camera frame, cropped and scaled. showMe packs the session state and two
 * string keys into the fragment arguments. onViewCreated reads them back in initData, and
 * setupTextMessages and setupImagePreview then choose text, image and button behaviour by
 * substring matches on the message key. initView must run first, in onCreateView, because initData
 * writes into the views it binds.
 */
package de.valvidex.core.ui.main.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.BitmapWrapper;
import de.valvidex.core.data.CameraFrame;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.data.ImageProcessor;
import de.valvidex.core.data.ImageProcessorImpl;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Quad;
import de.valvidex.render.AnimIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.ViewIds;

public class IDnowUserFeedbackWithPreviewImageFragment extends Fragment {

    /**
     * Stays null when the host activity does not implement IDnowActivityCallback, and is cleared
     * again in onDestroy. Both click handlers check it, so with no callback the buttons only
     * record analytics or do nothing.
     */
    private IDnowActivityCallback activityCallback;
    private LinearLayout guidanceOneLayout;
    private LinearLayout guidanceTwoLayout;
    private TextView instructionMessage;
    private TextView instructionTitle;
    private TextView guidanceTextOne;
    private TextView guidanceTextTwo;
    private LottieAnimationView yourPhoto;
    private LottieAnimationView imageWrongIcon;
    private IDnowPrimaryButton mainButton;

    /**
     * These four fields are filled only by initData from the fragment arguments, so they keep
     * their defaults until onViewCreated has run with arguments present.
     */
    private String userFeedbackMessageKey;
    private String userFeedbackTitleKey;
    private SessionState sessionState;
    /**
     * Selects what the main button does: true retries through the activity callback, false aborts
     * the session. initData sets it to true, and setupImagePreview clears it only for the
     * AI-signing technical issue key.
     */
    private boolean mainActionTryAgain;

    /**
     * The argument keys written here must match the ones read in initData; a mismatch would leave
     * the message key null there. The session state decides which side of the document the text
     * and preview refer to.
     */
    public static void showMe(IDnowBaseActivity context, SessionState sessionState, String userFeedbackMessageKey, String userFeedbackTitleKey) {
        Bundle args = new Bundle();
        args.putSerializable("session_state", sessionState );
        args.putString("message_key", userFeedbackMessageKey);
        args.putString("title_key", userFeedbackTitleKey);
        IDnowFragmentManager.showFragment(context, IDnowUserFeedbackWithPreviewImageFragment.class, args, true, AnimIds.fragmentEnter, AnimIds.fragmentExit);
    }

    public static void hideMe(IDnowBaseActivity context) {
        IDnowFragmentManager.hideFragment(context, IDnowUserFeedbackWithPreviewImageFragment.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host only if it implements the callback interface; any other host leaves the
        // field null.
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragmentUserFeedbackWithPreviewImage, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the timed analytics event that onViewCreated opened, so every shown view produces
        // one matching start and end.
        AnalyticsTracker.endTimedEvent("TS_User feedback");
        // The fragment instance can outlive its view, so the view references are dropped here.
        // onCreateView binds them again through initView if the view is recreated.
        guidanceOneLayout = null;
        guidanceTwoLayout = null;
        instructionMessage = null;
        instructionTitle = null;
        guidanceTextOne = null;
        guidanceTextTwo = null;
        mainButton = null;
        yourPhoto = null;
        imageWrongIcon = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        AnalyticsTracker.trackEvent("User_Feedback screen shown");
        AnalyticsTracker.startTimedEvent("TS_User feedback");
    }

    private void initView(View rootView) {
        guidanceOneLayout = rootView.findViewById(ViewIds.guidanceOneLayout);
        guidanceTwoLayout = rootView.findViewById(ViewIds.guidanceTwoLayout);
        yourPhoto = rootView.findViewById(ViewIds.yourPhoto);
        imageWrongIcon = rootView.findViewById(ViewIds.imageWrongIcon);
        mainButton = rootView.findViewById(ViewIds.mainButton);
        instructionTitle = rootView.findViewById(ViewIds.instructionTitle);
        instructionMessage = rootView.findViewById(ViewIds.instructionMessage);
        guidanceTextOne = rootView.findViewById(ViewIds.guidanceTextOne);
        guidanceTextTwo = rootView.findViewById(ViewIds.guidanceTextTwo);
        // Applies the regular font to all six text views, including the two bullet views that have
        // no field of their own.
        IDnowCommonUtils.applyFontStyle(getContext(), instructionTitle, "regular");
        IDnowCommonUtils.applyFontStyle(getContext(), instructionMessage, "regular");
        IDnowCommonUtils.applyFontStyle(getContext(), guidanceTextOne, "regular");
        IDnowCommonUtils.applyFontStyle(getContext(), guidanceTextTwo, "regular");
        IDnowCommonUtils.applyFontStyle(getContext(), (TextView) rootView.findViewById(ViewIds.guidanceBulletOne), "regular");
        IDnowCommonUtils.applyFontStyle(getContext(), (TextView) rootView.findViewById(ViewIds.guidanceBulletTwo), "regular");

        LottieAnimationView buttonAbort = rootView.findViewById(ViewIds.buttonAbort);
        LottieHelper.loadAnimation(buttonAbort, "animation_close.json", RawIds.animationClose);
        LottieHelper.applyColorState(buttonAbort, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        buttonAbort.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));
        // Asks the host for abort confirmation when a callback exists. The session event is
        // tracked on every click, with or without a callback.
        buttonAbort.setOnClickListener((v)-> {
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
            AnalyticsTracker.trackEvent(AnalyticsTracker.buildSessionEvent(sessionState));
        });

        mainButton.setOnClickListener((v)-> {
            if (activityCallback != null) {
                // On retry the host handles the feedback first. For the non-unique mobile number
                // message it is also sent on to the mobile number input state.
                if (mainActionTryAgain) {
                    activityCallback.handleUserFeedbackWithImage();
                    if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.namirial.non.unique.mobilenumber.description")) {
                        activityCallback.handleNextState(SessionState.ESIGNING_INPUT_MOBILE_NUMBER);
                    }
                } else {
                    // When retry is off, only the AI-signing technical issue case, the button ends
                    // the session with this cancellation reason.
                    activityCallback.initiateAbort("APP_CANCELLATION_TSP_TECHNICAL_EXCEPTION");
                }
            }
        });
    }

    private void initData() {
        // Without arguments nothing is loaded, and the views keep whatever the layout defines.
        if (getArguments() != null) {
            userFeedbackMessageKey = getArguments().getString("message_key");
            userFeedbackTitleKey = getArguments().getString("title_key");
            sessionState = (SessionState) getArguments().getSerializable("session_state");

            // The button text and retry flag are set before setupImagePreview on purpose, because
            // that method overrides both for some message keys. Reversing the order would undo
            // those overrides.
            mainButton.setText(LocalizedStrings.getOrDefault("idnow.platform.try.again", "Try Again"));
            mainActionTryAgain = true;
            setupTextMessages();
            setupImagePreview();
            // Logs the localized message text, not the key.
            AnalyticsTracker.logEvent("UserFeedback*", LocalizedStrings.get(userFeedbackMessageKey));
        }
    }

    // Setup and display snapshots accordingly
    private void setupImagePreview() {
        // The wrong-image icon starts hidden and is shown only when a real camera frame is
        // previewed further down.
        imageWrongIcon.setVisibility(View.GONE);
        // This check must stay ahead of the generic "wrong.document" branch. A key such as
        // "idnow.platform.userfeedback.wrong.document.side" also contains "wrong.document" and
        // would otherwise get the front-and-back alert.
        if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.wrong.document.side")) {
            // A state whose lowercased name contains "front" gets the front alert. A null state or
            // any other state falls through to the back alert.
            if (sessionState != null && sessionState.name().toLowerCase().contains("front")) {
                LottieHelper.setAlertImage(yourPhoto, "animation_id_front_alert.json", "static_id_front.json", RawIds.idFrontAlert);
            } else {
                LottieHelper.setAlertImage(yourPhoto, "animation_id_back_alert.json", "static_id_back.json", RawIds.idBackAlert);
            }
        } else if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.no.corners")
                || userFeedbackMessageKey.contains("idnow.platform.userfeedback.wrong.document")) {
            LottieHelper.setAlertImage(yourPhoto, "animation_id_front_back_alert.json", "static_front_back_id_alert.json", RawIds.idFrontBackAlert);
        } else if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.namirial.non.unique.mobilenumber.description")) {
            yourPhoto.setAnimation(RawIds.feedbackAlert);
            mainButton.setText(LocalizedStrings.get("idnow.platform.userfeedback.namirial.non.unique.mobilenumber.button.text"));
        } else if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.aisigning.technical.issue.description")) {
            yourPhoto.setAnimation(RawIds.feedbackAlert);
            mainButton.setText(LocalizedStrings.get("idnow.platform.abortScreen.buttonFinish"));
            mainActionTryAgain = false;
        } else {
            // No fixed alert applies, so the frame the user actually captured is decoded, cropped
            // to the detected document and shown.
            ImageProcessor imageProcessor = IDnowOrchestrator.getInstance().imageProcessor;
            DataStore dataStore = DataStore.getInstance();
            BitmapWrapper faceImage = null;

            boolean isStoredFrameMode = ConfigManager.getInstance().isStoredFrameMode();

            // In the two segmentation states the frame comes from the data store in stored-frame
            // mode, and otherwise from the latest frame of the camera provider.
            if (sessionState != null && (sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION)) {
                CameraFrame segmentationFrame = null;
                if (isStoredFrameMode) {
                    segmentationFrame = dataStore.getStoredFrame(sessionState);
                } else {
                    segmentationFrame = IDnowOrchestrator.getInstance().cameraFrameProvider.getLatestFrame(false);
                }

                // Corners are chosen by the same "front" name test as the alert images, so every
                // state whose name lacks "front" uses the back corners.
                Quad pagePoints = sessionState.name().toLowerCase().contains("front")
                        ? dataStore.frontCorners
                        : dataStore.backCorners;
                if (segmentationFrame != null) {
                    faceImage = ((ImageProcessorImpl)imageProcessor).decodeFrame(segmentationFrame.data, segmentationFrame.width, segmentationFrame.height);
                    if (pagePoints != null) {
                        // Crops to the bounding box of the quad, from its left, top, right and
                        // bottom values, then scales the result. Without corners the full decoded
                        // frame is shown unscaled.
                        faceImage = ((ImageProcessorImpl)imageProcessor).cropToRect(faceImage, pagePoints.getLeft(), pagePoints.getTop(), pagePoints.getRight(), pagePoints.getBottom());
                        faceImage = resizeBitmap(faceImage);
                    }
                }
            } else {
                CameraFrame result = null;
                Quad corners = null;
                // Outside segmentation the front or back frame is taken from the data store. A
                // null state takes the back branch, and in stored-frame mode it then asks the
                // store for the frame of a null state.
                if (sessionState != null && sessionState.name().toLowerCase().contains("front")) {
                    result = isStoredFrameMode ? dataStore.getStoredFrame(sessionState) : dataStore.getFrontFrame();
                    corners = dataStore.frontCorners;
                } else {
                    result = isStoredFrameMode ? dataStore.getStoredFrame(sessionState) : dataStore.getBackFrame();
                    corners = dataStore.backCorners;
                }

                if (result != null) {
                    faceImage = ((ImageProcessorImpl)imageProcessor).decodeFrame(result.data, result.width, result.height);
                    if (corners != null) {
                        faceImage = ((ImageProcessorImpl)imageProcessor).cropToRect(faceImage, corners.getLeft(), corners.getTop(), corners.getRight(), corners.getBottom());
                        faceImage = resizeBitmap(faceImage);
                    }
                }
            }
            // The icon becomes visible only once a preview bitmap exists. The bitmap is compressed
            // at quality 100 and handed to an asynchronous task that sets it on the animation
            // view.
            if (faceImage != null) {
                imageWrongIcon.setVisibility(View.VISIBLE);
                byte[] bytes = ((ImageProcessorImpl)imageProcessor).compress(faceImage, 100);
                new LottieHelper.ImageSetTask(yourPhoto).execute(bytes);
            } else {
                // If no frame could be decoded, the screen falls back to the same front-and-back
                // alert used for corner and wrong-document feedback.
                LottieHelper.setAlertImage(yourPhoto, "animation_id_front_back_alert.json", "static_front_back_id_alert.json", RawIds.idFrontBackAlert);
            }
        }
    }

    /**
     * Scales the cropped image into the capture image size, so the feedback screen
     * shows the image in the same proportions as the processed one.
     */
    private BitmapWrapper resizeBitmap(BitmapWrapper input) {
        // A null wrapper is passed through as null, and a wrapper with a null bitmap is returned
        // unchanged.
        if(input == null){
            return null;
        }

        Bitmap bmp = input.bitmap;
        if(bmp != null){
            // ScaleToFit.CENTER keeps the aspect ratio and scales up or down until the image fits
            // inside the OCR size. With a 1000×500 crop and an 800×600 target, the scale is
            // min(0.8, 1.2) = 0.8, giving 800×400.
            Matrix resizeMatrix = new Matrix();
            RectF imageRect = new RectF(0f, 0f, bmp.getWidth(), bmp.getHeight());
            RectF ocrRect = new RectF(0f, 0f, de.valvidex.core.capture.CaptureSettings.OCR_IMAGE_SIZE.getWidth(), de.valvidex.core.capture.CaptureSettings.OCR_IMAGE_SIZE.getHeight());

            resizeMatrix.setRectToRect(imageRect, ocrRect, Matrix.ScaleToFit.CENTER);
            // createBitmap sizes its output from the transformed bounds, so the centering offset
            // in the matrix does not pad the image. Only the scale takes effect.
            Bitmap b2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), resizeMatrix, true);
            // The wrapper is changed in place and then returned, so the caller's reference and the
            // return value hold the same object.
            input.bitmap = b2;
        }

        return input;
    }

    private void setupTextMessages() {
        String title = null;
        String message = null;
        String guidanceOne = null;
        String guidanceTwo = null;

        // Wrong-side feedback ignores the passed title key. It uses fixed front or back keys with
        // English defaults, chosen by the same "front" test as the preview image.
        if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.wrong.document.side")) {
            if (sessionState != null && sessionState.name().toLowerCase().contains("front")) {
                title = LocalizedStrings.getOrDefault("idnow.platform.userfeedback.wrong.document.side.front.title", "Wrong side");
                message = LocalizedStrings.getOrDefault("idnow.platform.userfeedback.wrong.document.side.front.description", "We have detected the back of your ID");
                guidanceOne = LocalizedStrings.getOrDefault("idnow.platform.userfeedback.wrong.document.side.front.guidance.one", "Scan the front of your ID");
            } else {
                title = LocalizedStrings.getOrDefault("idnow.platform.userfeedback.wrong.document.side.back.title", "Wrong side");
                message = LocalizedStrings.getOrDefault("idnow.platform.userfeedback.wrong.document.side.back.description", "We have detected the front of your ID");
                guidanceOne = LocalizedStrings.getOrDefault("idnow.platform.userfeedback.wrong.document.side.back.guidance.one", "Scan the back of your ID");
            }
        } else {
            // For every other message the passed keys supply the title and message. Guidance comes
            // only from the substring matches below, and an unmatched key shows no guidance rows.
            title = LocalizedStrings.get(userFeedbackTitleKey);
            message = LocalizedStrings.get(userFeedbackMessageKey);
            if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.documentFaceImage.notVisible")) {
                guidanceOne = LocalizedStrings.getOrDefault("idnow.platform.userfeedback.documentFaceImage.notVisible.guidance.one", "Make sure there is no glare or finger covering the face");
            } else if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.ocr.unclear")) {
                guidanceOne = LocalizedStrings.getOrDefault("idnow.platform.userfeedback.ocr.unclear.guidance.one", "Move away from direct light in case of glare or reflection");
                guidanceTwo = LocalizedStrings.getOrDefault("idnow.platform.userfeedback.ocr.unclear.guidance.two", "Move fingers so nothing is covered, all 4 corners visible");
            } else if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.no.corners")) {
                guidanceOne = LocalizedStrings.getOrDefault("idnow.platform.userfeedback.no.corners.found.guidance.one", "Make sure all four corners are visible and in zone on the photo");
            } else if(userFeedbackMessageKey.contains("idnow.platform.userfeedback.wrong.document")){
                guidanceOne = LocalizedStrings.getOrDefault("idnow.platform.userfeedback.wrong.document.guidance.one", "Use the same document scanned for the front photo");
            }
        }

        instructionTitle.setText(title);
        instructionMessage.setText(message);
        // A null guidance string hides its whole row, bullet included, rather than showing an
        // empty line. This is how the screen shows zero, one or two rows.
        if (guidanceOne != null) {
            guidanceOneLayout.setVisibility(View.VISIBLE);
            guidanceTextOne.setText(guidanceOne);
        } else {
            guidanceOneLayout.setVisibility(View.GONE);
        }
        if (guidanceTwo != null) {
            guidanceTwoLayout.setVisibility(View.VISIBLE);
            guidanceTextTwo.setText(guidanceTwo);
        } else {
            guidanceTwoLayout.setVisibility(View.GONE);
        }
    }

}
