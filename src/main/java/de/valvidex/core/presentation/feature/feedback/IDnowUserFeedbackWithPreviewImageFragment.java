/*
 * Shows a feedback screen after a failed capture step: showMe puts the session state and two text
 * keys in the argument bundle, and once the view exists initData reads them back. It then fills
 * the title, message and up to two guidance rows, and picks what the preview shows: a cropped,
 * scaled copy of the stored capture or a Lottie animation. The texts, the preview and the main
 * button's label and action all branch on substrings of the message key, and the lowercased state
 * name decides front versus back. Views are bound in onCreateView and released in onDestroyView,
 * so all view setup must happen between those two calls.
 */
package de.valvidex.core.presentation.feature.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.model.IDnowBitmap;
import de.valvidex.core.data.model.IDnowCorners;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.capture.IDnowCameraX;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;

import app.idnow.support.ByteArrayBitmapLoader;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.InsightsTracker;
import app.idnow.support.ViewInsets;
import app.idnow.support.BitmapProcessor;
import app.idnow.support.FontCache;

import app.res.AnimRes;
import app.res.ViewIds;
import app.res.LayoutIds;
import app.res.StringIds;

/**
 * Must be opened through showMe or with the same argument names; when the arguments bundle is
 * null, initData does nothing and the screen keeps its layout defaults.
 */
public class IDnowUserFeedbackWithPreviewImageFragment extends Fragment {

    private LinearLayout guidanceOneLayout;
    private LinearLayout guidanceTwoLayout;

    private TextView instructionTitle;
    private TextView instructionMessage;

    private TextView guidanceTextOne;
    private TextView guidanceTextTwo;

    private IDnowPrimaryButton mainButton;
    private LottieAnimationView yourPhoto;
    private LottieAnimationView imageWrongIcon;

    /**
     * Keys are matched with contains rather than equals, so any key that includes a checked key as
     * a substring takes that key's branch.
     */
    private String userFeedbackMessageKey;
    private String userFeedbackTitleKey;

    /**
     * May be null; then every "front" or "security_feature" check fails, and the back-side texts
     * and images are used.
     */
    private SessionState sessionState;
    /**
     * Set to true in initData and cleared only for the technical-issue key in setupImagePreview;
     * read when the main button is clicked to choose between retrying and aborting.
     */
    private boolean mainActionTryAgain;

    /**
     * Set only when the host context implements the callback interface, otherwise null; both click
     * handlers check it before use.
     */
    private IDnowActivityCallback activityCallback;

    public IDnowUserFeedbackWithPreviewImageFragment() {
    }

    /**
     * Writes the state and both keys under the names initData reads back; putSerializable requires
     * SessionState to be serializable.
     */
    public static void showMe(IDnowBaseActivity idnowBaseActivity, SessionState sessionState, String userFeedbackMessageKey, String userFeedbackTitleKey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("session_state", sessionState);
        bundle.putString("message_key", userFeedbackMessageKey);
        bundle.putString("title_key", userFeedbackTitleKey);
        IDnowFragmentManager.showFragment(idnowBaseActivity, IDnowUserFeedbackWithPreviewImageFragment.class, bundle, true, AnimRes.enterAnimation, AnimRes.exitAnimation);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowUserFeedbackWithPreviewImageFragment.class);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host does not implement the callback, the field stays null: the main button then
        // does nothing, and the close icon only records its event.
        if (context instanceof IDnowActivityCallback) {
            this.activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = LayoutIds.fragment_user_feedback_with_preview_image;
        View currentView = inflater.inflate(layout, container, false);
        ViewInsets.setupInsets(currentView);
        initView(currentView);
        return currentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared in onDestroy rather than onDetach, so the reference lasts for the whole fragment
        // lifetime, not just the view's.
        this.activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the timed event opened in onViewCreated. The view fields are then nulled so a
        // fragment instance that outlives its view does not keep the old hierarchy.
        InsightsTracker.endEvent("TS_User feedback");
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
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run after onCreateView, because initView binds the fields that initData and its
        // helpers write into; calling it earlier would hit null views.
        initData();
        InsightsTracker.recordEvent2("User_Feedback screen shown");
        // Starts the timed event that onDestroyView ends, so each shown view yields one start and
        // one end.
        InsightsTracker.startEvent("TS_User feedback");
    }

    private void initView(View currentView) {
        guidanceOneLayout = currentView.findViewById(ViewIds.guidanceOneLayout);
        guidanceTwoLayout = currentView.findViewById(ViewIds.guidanceTwoLayout);

        yourPhoto = currentView.findViewById(ViewIds.N5);
        imageWrongIcon = currentView.findViewById(ViewIds.imageWrongIcon);
        mainButton = currentView.findViewById(ViewIds.T2);

        instructionTitle = currentView.findViewById(ViewIds.instructionTitle);
        instructionMessage = currentView.findViewById(ViewIds.instructionMessage);

        guidanceTextOne = currentView.findViewById(ViewIds.guidanceTextOne);
        guidanceTextTwo = currentView.findViewById(ViewIds.guidanceTextTwo);

        // Each text view gets the cached "regular" typeface only when FontCache returns one; on
        // null the font from the layout stays.
        Typeface robotoRegularTypeface = FontCache.loadTypeface(getContext(), "regular");

        if (robotoRegularTypeface != null) {
            instructionTitle.setTypeface(robotoRegularTypeface);
        }

        robotoRegularTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (robotoRegularTypeface != null) {
            instructionMessage.setTypeface(robotoRegularTypeface);
        }
        robotoRegularTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (robotoRegularTypeface != null) {
            guidanceTextOne.setTypeface(robotoRegularTypeface);
        }

        robotoRegularTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (robotoRegularTypeface != null) {
            guidanceTextTwo.setTypeface(robotoRegularTypeface);
        }
        robotoRegularTypeface = FontCache.loadTypeface(getContext(), "regular");
        TextView textOneTitle = currentView.findViewById(ViewIds.guidanceBulletOne);
        if (robotoRegularTypeface != null) {
            textOneTitle.setTypeface(robotoRegularTypeface);
        }
        robotoRegularTypeface = FontCache.loadTypeface(getContext(), "regular");
        TextView textTwoTitle = currentView.findViewById(ViewIds.guidanceBulletTwo);
        if (robotoRegularTypeface != null) {
            textTwoTitle.setTypeface(robotoRegularTypeface);
        }


        LottieAnimationView abort = currentView.findViewById(ViewIds.closeButton);
        // The close icon plays its animation from a text key or a bundled resource, has its
        // "disabledState" layer tinted grey, and gets a spoken label from the text store.
        LottieAnimationHelper.playFromKeyOrRes(abort,"animation_close.json", StringIds.animation_close);

        int buttonGreyColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY);
        LottieAnimationHelper.applyColorToLayer(abort,"disabledState", buttonGreyColor);
        abort.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));
        abort.setOnClickListener(view -> {
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
            // The cancel label, derived from the current state, is recorded even when no callback
            // is attached.
            InsightsTracker.recordEvent2(InsightsTracker.cancelButtonLabel(sessionState));
        });



        mainButton.setOnClickListener(view -> {
            if (activityCallback != null) {
                // The flag is read at click time, so a value changed by setupImagePreview after
                // binding still applies.
                if (mainActionTryAgain) {
                    activityCallback.handleUserFeedbackWithImage();
                    // For the non-unique mobile number key, the retry call comes first and the
                    // host is then sent to the mobile number input state.
                    if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.namirial.non.unique.mobilenumber.description")) {
                        activityCallback.handleNextState(SessionState.ESIGNING_INPUT_MOBILE_NUMBER);
                    }
                } else {
                    // When retry is switched off, the button aborts with this fixed reason
                    // instead.
                    String abortReason = "APP_CANCELLATION_TSP_TECHNICAL_EXCEPTION";
                    activityCallback.initiateAbort(abortReason);
                }
            }
        });
    }

    private void initData() {
        if ((getArguments() != null)) {
            userFeedbackMessageKey = getArguments().getString("message_key");
            userFeedbackTitleKey = getArguments().getString("title_key");
            sessionState = (SessionState) getArguments().getSerializable("session_state");
            // The label and the flag are set before setupImagePreview, which overrides them for
            // some keys. For example, the technical-issue key turns the label into the finish text
            // and the flag to false, so this order must stay.
            mainButton.setText(IDnowTextData.getTextFromKey("idnow.platform.try.again", "Try Again"));
            mainActionTryAgain = true;
            setupTextMessages();
            setupImagePreview();
            // Logs the resolved message text, not the key.
            InsightsTracker.recordEventWithMessage("UserFeedback*", IDnowTextData.getTextFromKey(userFeedbackMessageKey));
        }
    }

    private void setupTextMessages() {
        String guidanceOne = null;
        String guidanceTwo = null;
        String message;
        String title;
        // Wrong-side feedback has four variants. With a state name containing "security_feature"
        // the ".sf" keys are used, otherwise the plain ones; in either case a name containing
        // "front" picks the front texts, and any other name picks the back texts.
        if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.wrong.document.side")) {
            if (sessionState != null && sessionState.name().toLowerCase().contains("security_feature")) {
                if (sessionState != null && sessionState.name().toLowerCase().contains("front")) {
                    title = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.wrong.document.side.front.sf.title", "Wrong side");
                    message = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.wrong.document.side.front.sf.description", "We have detected the back of your ID");
                    guidanceOne = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.wrong.document.side.front.sf.guidance.one", "Scan the front of your ID");
                }
                else {
                    title = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.wrong.document.side.back.sf.title", "Wrong side");
                    message = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.wrong.document.side.back.sf.description", "We have detected the front of your ID");
                    guidanceOne = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.wrong.document.side.back.sf.guidance.one", "Scan the back of your ID");
                }
            }
            else {
                if (sessionState != null && sessionState.name().toLowerCase().contains("front")) {
                    title = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.wrong.document.side.front.title", "Wrong side");
                    message = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.wrong.document.side.front.description", "We have detected the back of your ID");
                    guidanceOne = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.wrong.document.side.front.guidance.one", "Scan the front of your ID");
                } else {
                    title = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.wrong.document.side.back.title", "Wrong side");
                    message = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.wrong.document.side.back.description", "We have detected the front of your ID");
                    guidanceOne = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.wrong.document.side.back.guidance.one", "Scan the back of your ID");
                }
            }
        } else {
            // For every other key, the title and message come straight from the given keys, and at
            // most one guidance set is added. The ocr.unclear key is the only one that fills both
            // rows; an unmatched key shows no guidance.
            title = IDnowTextData.getTextFromKey(userFeedbackTitleKey);
            message = IDnowTextData.getTextFromKey(userFeedbackMessageKey);
            if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.documentFaceImage.notVisible")) {
                guidanceOne = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.documentFaceImage.notVisible.guidance.one", "Make sure there is no glare or finger covering the face");
            } else if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.ocr.unclear")) {
                guidanceOne = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.ocr.unclear.guidance.one", "Move away from direct light in case of glare or reflection");
                guidanceTwo = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.ocr.unclear.guidance.two", "Move fingers so nothing is covered, all 4 corners visible");
            } else if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.no.corners")) {
                guidanceOne = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.no.corners.found.guidance.one", "Make sure all four corners are visible and in zone on the photo");
            } else if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.wrong.document")) {
                guidanceOne = IDnowTextData.getTextFromKey("idnow.platform.userfeedback.wrong.document.guidance.one", "Use the same document scanned for the front photo");
            }
        }
        instructionTitle.setText(title);
        instructionMessage.setText(message);
        // A row with no text is set to GONE, so it takes no space in the layout.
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

    /**
     * Scales the bitmap to fit inside the capture's required size while keeping its aspect ratio.
     * For example, 1000x500 into 800x600 gives a scale of min(0.8, 1.2) = 0.8, so the result is
     * 800x400. The new bitmap replaces the old one in the same wrapper. A null wrapper returns
     * null, and a wrapper holding no bitmap is returned unchanged.
     */
    private IDnowBitmap resizeBitmap(IDnowBitmap idNowBitmap) {
        if (idNowBitmap == null) return null;
        Bitmap bitmap = idNowBitmap.getBitmap();
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF dst = new RectF(0, 0, IDnowCameraX.captureImageRequiredSize.getWidth(), IDnowCameraX.captureImageRequiredSize.getHeight());
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            idNowBitmap.setBitmap(bitmap);
        }
        return idNowBitmap;
    }

    private void setupImagePreview() {
        // The overlay icon starts hidden and is shown again only by displayCapturedImage, when a
        // real image was decoded.
        imageWrongIcon.setVisibility(View.GONE);

        // The wrong-side check must stay ahead of the wrong.document check, since that shorter
        // substring is also present in the wrong-side keys.
        if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.wrong.document.side")) {
            if (sessionState != null && sessionState.name().toLowerCase().contains("security_feature")) {
                // Security-feature states show the user's own capture instead of a generic front
                // or back illustration.
                displayCapturedImage();
            } else if (sessionState != null && sessionState.name().toLowerCase().contains("front")) {
                LottieAnimationHelper.playWithFallbackKey(yourPhoto,"animation_id_front_alert.json", "static_id_front.json", StringIds.static_id_front);
            } else {
                LottieAnimationHelper.playWithFallbackKey(yourPhoto,"animation_id_back_alert.json", "static_id_back.json", StringIds.static_id_back);
            }
        } else if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.no.corners") || userFeedbackMessageKey.contains("idnow.platform.userfeedback.wrong.document")) {
            LottieAnimationHelper.playWithFallbackKey(yourPhoto,"animation_id_front_back_alert.json", "static_front_back_id_alert.json", StringIds.P);
        } else if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.namirial.non.unique.mobilenumber.description")) {
            // This key keeps the retry flag and only relabels the button; its click handler then
            // also sends the host to mobile number input.
            yourPhoto.setAnimation(StringIds.W);
            mainButton.setText(IDnowTextData.getTextFromKey("idnow.platform.userfeedback.namirial.non.unique.mobilenumber.button.text"));
        } else if (userFeedbackMessageKey.contains("idnow.platform.userfeedback.aisigning.technical.issue.description")) {
            // Uses the same animation resource as the key above, but switches the button to
            // finish, and the flag set to false makes the click abort.
            yourPhoto.setAnimation(StringIds.W);
            mainButton.setText(IDnowTextData.getTextFromKey("idnow.platform.abortScreen.buttonFinish"));
            mainActionTryAgain = false;
        } else {
            displayCapturedImage();
        }
    }

    private void displayCapturedImage() {
        IDnowBitmap bitmap = null;
        // The decoder, cropper and JPEG encoder all come from this processor held on the
        // orchestrator singleton.
        BitmapProcessor iDnowBitmapProcessor = IDnowOrchestrator.getInstance().syncState;
        IDnowDataStorageManager iDnowDataStorageManager = IDnowDataStorageManager.getInstance();
        // When manual OCR is configured, the manual-capture buffer for the current state is shown
        // in place of the automatically stored frame.
        boolean manualCaptureOnFail = IDnowCustomerConfig.getInstance().isManualOCR();
        if (sessionState != null && (sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION)) {
            //Segmentation: use the manual capture or the last received image
            IDnowImageBuffer iDnowImageBuffer;
            if (manualCaptureOnFail) {
                iDnowImageBuffer = iDnowDataStorageManager.getManualCaptureImageBuffer(sessionState);
            } else {
                // Without manual capture, segmentation states take the last image held by the
                // orchestrator's data center rather than a stored front or back image.
                iDnowImageBuffer = IDnowOrchestrator.getInstance().dataCenter.getLastImage(false);
            }
            
            IDnowCorners corners;
            //front segmentation uses the front corners, otherwise the back corners
            if (sessionState.name().toLowerCase().contains("front")) {
                corners = iDnowDataStorageManager.getCornersFront();
            } else {
                corners = iDnowDataStorageManager.getCornersBack();
            }

            if (iDnowImageBuffer != null) {
                // The buffer bytes are decoded as YUV using the buffer's own width and height.
                bitmap = iDnowBitmapProcessor.decodeYuv(iDnowImageBuffer.bytes(), iDnowImageBuffer.getWidth(), iDnowImageBuffer.getHeight());
                if (corners != null) {
                    // The crop is the corners' bounding box, starting at the smallest x and y and
                    // spanning the largest width and height, and the result is then scaled.
                    // Without corners, the whole decoded frame is shown at its original size.
                    bitmap = resizeBitmap(iDnowBitmapProcessor.crop(bitmap, corners.smallestX(), corners.smallestY(), corners.maxWidth(), corners.maxHeight()));
                }
            }
        } else {
            IDnowImageBuffer iDnowImageBuffer;
            IDnowCorners corners;
            //If we have uncropped image, show cropped one
            if (sessionState != null && sessionState.name().toLowerCase().contains("front")) {
                if (manualCaptureOnFail) {
                    iDnowImageBuffer = iDnowDataStorageManager.getManualCaptureImageBuffer(sessionState);
                } else {
                    iDnowImageBuffer = iDnowDataStorageManager.getImageFront();
                }

                corners = iDnowDataStorageManager.getCornersFront();
            } else {
                if (manualCaptureOnFail) {
                    iDnowImageBuffer = iDnowDataStorageManager.getManualCaptureImageBuffer(sessionState);
                } else {
                    iDnowImageBuffer = iDnowDataStorageManager.getImageBack();
                }

                corners = iDnowDataStorageManager.getCornersBack();
            }
            if (iDnowImageBuffer != null) {
                bitmap = iDnowBitmapProcessor.decodeYuv(iDnowImageBuffer.bytes(), iDnowImageBuffer.getWidth(), iDnowImageBuffer.getHeight());
                if (corners != null) {
                    bitmap = resizeBitmap(iDnowBitmapProcessor.crop(bitmap, corners.smallestX(), corners.smallestY(), corners.maxWidth(), corners.maxHeight()));
                }
            }
        }
        if (bitmap != null) {
            imageWrongIcon.setVisibility(View.VISIBLE);
            // The image is encoded as JPEG at quality 100, and the loader puts it into the view
            // without blocking this call.
            byte[] convertedImage = iDnowBitmapProcessor.toJpeg(bitmap, 100);
            ByteArrayBitmapLoader byteArrayBitmapLoader = new ByteArrayBitmapLoader(yourPhoto);
            byteArrayBitmapLoader.execute(convertedImage);
        } else {
            // When no buffer is available, or decoding gives null, a generic front/back alert
            // animation is shown and the overlay icon stays hidden.
            LottieAnimationHelper.playWithFallbackKey(yourPhoto,"animation_id_front_back_alert.json", "static_front_back_id_alert.json", StringIds.P);
        }
    }
}
