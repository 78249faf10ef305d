/*
 * Runs the screen shown before a FaceTec face-liveness capture. When the fragment attaches, it
 * starts SDK initialization and installs three look-and-feel configurations: normal, low-light and
 * dynamic-dimming. Control then passes from onAttach (SDK start, callback lookup) to
 * onCreateView/initView (view lookup, instruction animation sized from the overlay's face
 * rectangle) to onViewCreated (arguments, texts chosen by session state, network registration).
 * The continue button's enabled state is driven by the sdkInitialized flag, written from the SDK
 * completion callback, and by network events relayed through the host activity. Button presses go
 * to the host's IDnowActivityCallback, and the static helpers show, find and hide the fragment
 * through IDnowFragmentManager.
 */
package de.valvidex.core.ui.main.facetec;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.facetec.sdk.FaceTecCancelButtonCustomization;
import com.facetec.sdk.FaceTecCustomization;
import com.facetec.sdk.FaceTecSDK;
import com.facetec.sdk.FaceTecVocalGuidanceCustomization;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.facetec.FaceTecConfig;
import de.valvidex.core.network.OnNetworkChangedCallback;
import de.valvidex.core.store.FontStore;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.ui.views.IDnowFaceTecOverlay;
import de.valvidex.core.util.EventLogger;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizationUtils;
import de.valvidex.core.util.LottieUtils;
import de.valvidex.core.util.UiConfig;
import de.valvidex.render.ColorIds;
import de.valvidex.render.DimenIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.StringIds;
import de.valvidex.render.ViewIds;

/**
 * The fragment is its own click listener for both the close and continue buttons. It also
 * registers itself with the host activity as the network listener while its view exists.
 */
public class IDnowFaceTecFragment extends Fragment implements View.OnClickListener, OnNetworkChangedCallback {

    /**
     * Bundle keys written by showMe and read back in onViewCreated; both sides must use these same
     * constants or the values are lost.
     */
    private static final String ARG_FRAGMENT_TYPE = "fragment_type";
    private static final String ARG_SESSION_STATE = "session_state";
    /**
     * The only fragmentType value that updateData and onClick act on; any other type leaves the
     * layout's default texts and makes the continue button do nothing.
     */
    private static final int TYPE_FACETEC_INSTRUCTION_SCREEN = 0;

    /**
     * Read from the arguments in onViewCreated; the int field defaults to 0, which equals
     * TYPE_FACETEC_INSTRUCTION_SCREEN.
     */
    private int fragmentType;
    /**
     * Picks the texts in handleInstructionDataByState and is handed back unchanged to the activity
     * when continue is pressed.
     */
    private SessionState sessionState;
    /**
     * Assigned in onAttach only when the host context implements the interface, and cleared in
     * onDestroy; every use checks it for null.
     */
    private IDnowActivityCallback activityCallback;

    /**
     * The view references below are valid from initView until onDestroyView, which sets them back
     * to null.
     */
    private IDnowFaceTecOverlay facTecOverlay;
    private IDnowPrimaryButton continueButton;
    private TextView facTecMessage, popupMessage;
    private ConstraintLayout rootLayout;
    private LottieAnimationView faceInstruction;
    /**
     * Written by the SDK completion callback and read on the UI thread; volatile makes that write
     * visible across threads. Nothing in this class resets it to false.
     */
    private volatile boolean sdkInitialized;

    /**
     * Measures the full physical display from the system Resources rather than the fragment's
     * window, and lets the overlay compute the face oval from those sizes. facTecOverlay must
     * already be looked up, and initView checks the result for null.
     */
    private RectF getFaceRect() {
        final float deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        final float deviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        return facTecOverlay.getFaceRect(deviceWidth, deviceHeight);
    }

    /**
     * Both handled states set the same message, button text and selfie animation; they differ only
     * in how the continue button is enabled. Any other state leaves the views as inflated.
     */
    private void handleInstructionDataByState(@NonNull SessionState state) {
        switch (state) {
            case SHOW_FACETEC_INSTRUCTION:
                facTecMessage.setText(LocalizationUtils.getText("idnow.platform.facetec.instruction.message"));
                continueButton.setText(LocalizationUtils.getText("idnow.platform.facetec.instruction.startButton"));
                LottieUtils.loadAnimation(faceInstruction, "animation_selfie.json", RawIds.selfieAnimation);
                faceInstruction.setVisibility(View.VISIBLE);
                // Stays disabled until SDK initialization has finished, after which
                // enableButtonContinue or this line enables it.
                continueButton.setEnabled(sdkInitialized);
                break;
            // Unlike SHOW_FACETEC_INSTRUCTION, this state enables the button at once without
            // consulting sdkInitialized.
            case FACETEC_LIVENESS:
                facTecMessage.setText(LocalizationUtils.getText("idnow.platform.facetec.instruction.message"));
                continueButton.setText(LocalizationUtils.getText("idnow.platform.facetec.instruction.startButton"));
                LottieUtils.loadAnimation(faceInstruction, "animation_selfie.json", RawIds.selfieAnimation);
                faceInstruction.setVisibility(View.VISIBLE);
                continueButton.setEnabled(true);
                break;
            // Unlisted states change nothing, so the views keep their layout defaults.
            default:
                break;
        }
    }

    /**
     * Called from onCreateView. The overlay must be found before getFaceRect runs, and listeners
     * and fonts are applied last, after the layout adjustments.
     */
    private void initView(View view) {
        facTecMessage = view.findViewById(ViewIds.facetecMessage);
        continueButton = view.findViewById(ViewIds.continueButton);
        popupMessage = view.findViewById(ViewIds.popupMessage);
        rootLayout = view.findViewById(ViewIds.rootLayout);
        // Kept only as a local; its clicks arrive in onClick and are recognised by
        // ViewIds.closeButton.
        LottieAnimationView imgBack = view.findViewById(ViewIds.closeButton);
        LottieUtils.loadAnimation(imgBack, "animation_close.json", RawIds.closeAnimation);
        // Recolours the animation layer addressed by the key path "disabledState" with the style's
        // white.
        LottieUtils.setKeyPathColor(imgBack, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        // Gives the image-only close control a spoken label for accessibility services.
        imgBack.setContentDescription(LocalizationUtils.getText("idnow.platform.label.close"));

        faceInstruction = view.findViewById(ViewIds.faceInstruction);
        facTecOverlay = view.findViewById(ViewIds.facetecOverlay);

        // Runs before the inflated view has been laid out, so the rectangle comes from the display
        // size passed in getFaceRect, not from measured view sizes.
        RectF faceRect = getFaceRect();
        if (faceRect != null) {
            int top = (int) faceRect.top;
            ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) faceInstruction.getLayoutParams();
            // A null rectangle or a top of 0 or less leaves the XML margin and height untouched.
            // The float top is truncated by the int cast, e.g. 299.7 becomes 299.
            if (top > 0) {
                // Places the animation 20 dp below the oval's top, e.g. top 300 px at density 2
                // gives a margin of 300 + 40 = 340 px.
                constraintParams.topMargin = top + IDnowCommonUtils.dpToPx(requireContext(), 20);

                int instructionHeight = (int) faceRect.height();
                // Makes the animation 35 dp taller than the oval, e.g. an oval 400 px high at
                // density 2 gives 400 + 70 = 470 px.
                constraintParams.height = instructionHeight + IDnowCommonUtils.dpToPx(requireContext(), 35);

                faceInstruction.setLayoutParams(constraintParams);
            }
        }

        // Adjust the layout for screens with an aspect ratio below 1.8
        if (IDnowCommonUtils.getScreenAspectRatio(getActivity()) < 1.8) {
            // Only runs when the helper's ratio is below 1.8. For example, a 16:9 ratio (about
            // 1.78) takes this branch, while 19.5:9 (about 2.17) skips it.
            ConstraintSet set = new ConstraintSet();
            set.m(rootLayout);
            set.O(ViewIds.contentLayout, 0.9f);
            set.i(rootLayout);
        }

        // Both buttons share this fragment's onClick, which tells them apart by view id.
        imgBack.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        // Fonts are chosen by style name, the same names FontStore resolves for the SDK screens.
        IDnowCommonUtils.applyFont(getContext(), facTecMessage, "medium");
        IDnowCommonUtils.applyFont(getContext(), popupMessage, "regular");
    }

    /**
     * Requests SDK initialization asynchronously, then builds and installs the normal, low-light
     * and dynamic-dimming customizations straight away without waiting for the completion
     * callback. Called from onAttach, so it runs again on every attach.
     */
    private void initializeFaceTecSdk() {
        FaceTecSDK.InitializeCallback callback = new FaceTecSDK.InitializeCallback() {
            @Override
            public void onCompletion(boolean success) {
                // On failure nothing happens: the flag stays false, nothing is logged, and in the
                // instruction state the button stays disabled.
                if (success) {
                    EventLogger.logEvent("Video_selfie initialized");
                    // Set before posting to the UI thread so that handleInstructionDataByState
                    // also sees the result when the view is created only after completion.
                    sdkInitialized = true;

                    // A null view means it is not yet created or already destroyed; the flag alone
                    // then carries the result. The views are touched on the UI thread, which is
                    // why runOnUiThread is used.
                    if (getView() != null) {
                        requireActivity().runOnUiThread(() -> enableButtonContinue());
                    }
                }
            }
        };

        // Without a production key the SDK is initialized in development mode
        if (TextUtils.isEmpty(FaceTecConfig.productionKeyText)) {
            // Development mode receives only the device key identifier, the embedded public key
            // string and the shared callback.
            FaceTecSDK.initializeInDevelopmentMode(requireActivity(), FaceTecConfig.deviceKeyIdentifier, "-----BEGIN PUBLIC KEY-----\nMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzcFx8OHVd/ENfL43ImQj\nyKWGWtcLXg4JM3qH9G1Z0OHUkQrDaAasH2v1/nZOEA0fwguy+VsYckXhCSeUIl/c\nhSwmGe/xghE594WJck++PSqOhlR3I3fIEOxgIaNlVD9bopp7dhOaZPwWHWFkZC5s\n7OoaplUJfIOfNcgagkZvzaeflN7lyTBVY9br6rpgZKQIsn87SxOw7LyMSESo7F93\nFgA2o9VmffsHAwSzdzPYlsntbCuQpzoEb6erlIYWl8EP6by3Eqq/7m1BbfpV7DML\niGIVSfytqr0nJNYSamGx68LRO2p0NDRXYGozIb1IyJawJiYCv11CVJcyKpP5Qijp\nswIDAQAB\n-----END PUBLIC KEY-----", callback);
        } else {
            // Production mode passes the production key text ahead of the device key identifier.
            // Both branches embed the same public key string, so a change to it must be made in
            // both.
            FaceTecSDK.initializeInProductionMode(requireActivity(), FaceTecConfig.productionKeyText, FaceTecConfig.deviceKeyIdentifier, "-----BEGIN PUBLIC KEY-----\nMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzcFx8OHVd/ENfL43ImQj\nyKWGWtcLXg4JM3qH9G1Z0OHUkQrDaAasH2v1/nZOEA0fwguy+VsYckXhCSeUIl/c\nhSwmGe/xghE594WJck++PSqOhlR3I3fIEOxgIaNlVD9bopp7dhOaZPwWHWFkZC5s\n7OoaplUJfIOfNcgagkZvzaeflN7lyTBVY9br6rpgZKQIsn87SxOw7LyMSESo7F93\nFgA2o9VmffsHAwSzdzPYlsntbCuQpzoEb6erlIYWl8EP6by3Eqq/7m1BbfpV7DML\niGIVSfytqr0nJNYSamGx68LRO2p0NDRXYGozIb1IyJawJiYCv11CVJcyKpP5Qijp\nswIDAQAB\n-----END PUBLIC KEY-----", callback);
        }

        // Used by all three customization blocks to resolve fonts and colour resources.
        FragmentActivity activity = requireActivity();
        {
            // Default customization, installed with setCustomization. Vocal guidance is switched
            // off in all three blocks.
            FaceTecVocalGuidanceCustomization vocalGuidanceCustomization = new FaceTecVocalGuidanceCustomization();
            vocalGuidanceCustomization.mode = FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE;
            FaceTecCustomization currentCustomization = new FaceTecCustomization();
            currentCustomization.vocalGuidanceCustomization = vocalGuidanceCustomization;

            // The three weights are spread over headers, subtexts and buttons in the guidance
            // section below.
            Typeface appFontRegular = FontStore.getFont(activity, "regular");
            Typeface appFontMedium = FontStore.getFont(activity, "medium");
            Typeface appFontBold = FontStore.getFont(activity, "bold");
            // These two colours are reused throughout the block. Here the primary colour comes
            // from facetecForeground.
            int backgroundColor = ContextCompat.getColor(activity, ColorIds.facetecBackground);
            int primaryColor = ContextCompat.getColor(activity, ColorIds.facetecForeground);

            // Overlay Customization
            {
                // Branding is off; 0 is Android's null resource id, so no branding image is named
                // either.
                currentCustomization.getOverlayCustomization().backgroundColor = backgroundColor;
                currentCustomization.getOverlayCustomization().showBrandingImage = false;
                currentCustomization.getOverlayCustomization().brandingImage = 0;
            }

            // Guidance Customization
            {
                // Guidance screens use the app's primary-button colours for the normal, pressed
                // and disabled states so they match the app's own buttons.
                currentCustomization.getGuidanceCustomization().backgroundColors = backgroundColor;
                currentCustomization.getGuidanceCustomization().foregroundColor = primaryColor;
                currentCustomization.getGuidanceCustomization().buttonTextNormalColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
                currentCustomization.getGuidanceCustomization().buttonBackgroundNormalColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON);
                currentCustomization.getGuidanceCustomization().buttonTextHighlightColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
                currentCustomization.getGuidanceCustomization().buttonBackgroundHighlightColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_PRESSED);
                currentCustomization.getGuidanceCustomization().buttonTextDisabledColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
                currentCustomization.getGuidanceCustomization().buttonBackgroundDisabledColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED);
                // An Android colour int of 0 is fully transparent, and together with a width of 0
                // this removes the button border.
                currentCustomization.getGuidanceCustomization().buttonBorderColor = 0;
                currentCustomization.getGuidanceCustomization().buttonBorderWidth = 0;
                // The corner radius is taken from UiConfig, so it follows the app-wide button
                // setting.
                currentCustomization.getGuidanceCustomization().buttonCornerRadius = UiConfig.getInstance().getButtonCornerRadius();
                currentCustomization.getGuidanceCustomization().readyScreenOvalFillColor = 0;
                currentCustomization.getGuidanceCustomization().readyScreenTextBackgroundColor = primaryColor;
                // The radii 5 and 10 and the border width 2 are repeated unchanged in all three
                // blocks.
                currentCustomization.getGuidanceCustomization().readyScreenTextBackgroundCornerRadius = 5;
                currentCustomization.getGuidanceCustomization().retryScreenImageBorderColor = 0;
                currentCustomization.getGuidanceCustomization().retryScreenImageBorderWidth = 2;
                currentCustomization.getGuidanceCustomization().retryScreenImageCornerRadius = 10;
                currentCustomization.getGuidanceCustomization().retryScreenOvalStrokeColor = primaryColor;
                // Retry-screen slideshow interval 2000 with shuffle enabled, the same in all three
                // blocks.
                currentCustomization.getGuidanceCustomization().retryScreenSlideshowInterval = 2000;
                currentCustomization.getGuidanceCustomization().enableRetryScreenSlideshowShuffle = true;
                currentCustomization.getGuidanceCustomization().headerFont = appFontRegular;
                currentCustomization.getGuidanceCustomization().subtextFont = appFontRegular;
                currentCustomization.getGuidanceCustomization().buttonFont = appFontBold;
                currentCustomization.getGuidanceCustomization().readyScreenHeaderFont = appFontMedium;
                currentCustomization.getGuidanceCustomization().readyScreenSubtextFont = appFontRegular;
                currentCustomization.getGuidanceCustomization().retryScreenHeaderFont = appFontBold;
                currentCustomization.getGuidanceCustomization().retryScreenSubtextFont = appFontRegular;
            }

            // Result Screen Customization
            {
                // Result screen shares the background and primary colours of the guidance screens.
                currentCustomization.getResultScreenCustomization().backgroundColors = backgroundColor;
                currentCustomization.getResultScreenCustomization().foregroundColor = primaryColor;
                currentCustomization.getResultScreenCustomization().activityIndicatorColor = primaryColor;
                currentCustomization.getResultScreenCustomization().customActivityIndicatorRotationInterval = 800;
                // Success background from the style's success colour; its foreground is WHITE here
                // and in dynamic dimming but BLACK in low light.
                currentCustomization.getResultScreenCustomization().resultAnimationBackgroundColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.SUCCESS_COLOR);
                currentCustomization.getResultScreenCustomization().resultAnimationForegroundColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE);
                // Upload progress bar shown, with the track from a resource colour and the fill
                // from the style's primary colour.
                currentCustomization.getResultScreenCustomization().showUploadProgressBar = true;
                currentCustomization.getResultScreenCustomization().uploadProgressTrackColor = ContextCompat.getColor(activity, ColorIds.facetecProgressTrack);
                currentCustomization.getResultScreenCustomization().uploadProgressFillColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
                currentCustomization.getResultScreenCustomization().messageFont = appFontRegular;
            }

            // Feedback Customization
            {
                // The normal block uses facetecFeedbackBackground; the other two blocks use
                // facetecDimmedFeedbackBackground.
                currentCustomization.getFeedbackCustomization().backgroundColors = ContextCompat.getColor(activity, ColorIds.facetecFeedbackBackground);
                currentCustomization.getFeedbackCustomization().textColor = primaryColor;
                currentCustomization.getFeedbackCustomization().cornerRadius = 5;
                currentCustomization.getFeedbackCustomization().elevation = 10;
                currentCustomization.getFeedbackCustomization().textFont = appFontRegular;
            }

            // Frame Customization
            {
                // Border width, corner radius and elevation of 0 with a transparent border leave
                // only the frame background visible.
                currentCustomization.getFrameCustomization().backgroundColor = backgroundColor;
                currentCustomization.getFrameCustomization().borderColor = 0;
                currentCustomization.getFrameCustomization().borderWidth = 0;
                currentCustomization.getFrameCustomization().cornerRadius = 0;
                currentCustomization.getFrameCustomization().elevation = 0;
            }

            // Oval Customization
            {
                // Both progress colours are the same style colour; the stroke follows the block's
                // primary colour.
                currentCustomization.getOvalCustomization().strokeColor = primaryColor;
                currentCustomization.getOvalCustomization().progressColor1 = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
                currentCustomization.getOvalCustomization().progressColor2 = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
            }

            // CancelButtonCustomization
            {
                // The custom image, the CUSTOM location and the rectangle are set together.
                // Rect(12, 12, 28, 28) is left, top, right, bottom, a box 16 wide and 16 tall with
                // its corner at (12, 12).
                currentCustomization.getCancelButtonCustomization().customImage = DimenIds.cancelImage;
                currentCustomization.getCancelButtonCustomization().setLocation(FaceTecCancelButtonCustomization.ButtonLocation.CUSTOM);
                currentCustomization.getCancelButtonCustomization().setCustomLocation(new Rect(12, 12, 28, 28));
            }

            // Hands the finished normal configuration to the SDK.
            FaceTecSDK.setCustomization(currentCustomization);
        }

        {
            // Low-light block, identical to the normal one except for the primary colour, the
            // success-animation foreground and the feedback colours. Shared values must be edited
            // in all three blocks to stay consistent.
            FaceTecVocalGuidanceCustomization vocalGuidanceCustomization = new FaceTecVocalGuidanceCustomization();
            vocalGuidanceCustomization.mode = FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE;
            FaceTecCustomization currentCustomizationLowLight = new FaceTecCustomization();
            currentCustomizationLowLight.vocalGuidanceCustomization = vocalGuidanceCustomization;

            Typeface appFontRegular = FontStore.getFont(activity, "regular");
            Typeface appFontMedium = FontStore.getFont(activity, "medium");
            Typeface appFontBold = FontStore.getFont(activity, "bold");
            int backgroundColor = ContextCompat.getColor(activity, ColorIds.facetecBackground);
            // The only source difference in this block's colour setup: the primary colour comes
            // from facetecLowLightForeground.
            int primaryColor = ContextCompat.getColor(activity, ColorIds.facetecLowLightForeground);

            // Overlay Customization Low Light
            {
                currentCustomizationLowLight.getOverlayCustomization().backgroundColor = backgroundColor;
                currentCustomizationLowLight.getOverlayCustomization().showBrandingImage = false;
                currentCustomizationLowLight.getOverlayCustomization().brandingImage = 0;
            }

            // Guidance Customization Low Light
            {
                currentCustomizationLowLight.getGuidanceCustomization().backgroundColors = backgroundColor;
                currentCustomizationLowLight.getGuidanceCustomization().foregroundColor = primaryColor;
                currentCustomizationLowLight.getGuidanceCustomization().buttonTextNormalColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
                currentCustomizationLowLight.getGuidanceCustomization().buttonBackgroundNormalColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON);
                currentCustomizationLowLight.getGuidanceCustomization().buttonTextHighlightColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
                currentCustomizationLowLight.getGuidanceCustomization().buttonBackgroundHighlightColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_PRESSED);
                currentCustomizationLowLight.getGuidanceCustomization().buttonTextDisabledColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
                currentCustomizationLowLight.getGuidanceCustomization().buttonBackgroundDisabledColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED);
                currentCustomizationLowLight.getGuidanceCustomization().buttonBorderColor = 0;
                currentCustomizationLowLight.getGuidanceCustomization().buttonBorderWidth = 0;
                currentCustomizationLowLight.getGuidanceCustomization().buttonCornerRadius = UiConfig.getInstance().getButtonCornerRadius();
                currentCustomizationLowLight.getGuidanceCustomization().readyScreenOvalFillColor = 0;
                currentCustomizationLowLight.getGuidanceCustomization().readyScreenTextBackgroundColor = primaryColor;
                currentCustomizationLowLight.getGuidanceCustomization().readyScreenTextBackgroundCornerRadius = 5;
                currentCustomizationLowLight.getGuidanceCustomization().retryScreenImageBorderColor = 0;
                currentCustomizationLowLight.getGuidanceCustomization().retryScreenImageBorderWidth = 2;
                currentCustomizationLowLight.getGuidanceCustomization().retryScreenImageCornerRadius = 10;
                currentCustomizationLowLight.getGuidanceCustomization().retryScreenOvalStrokeColor = primaryColor;
                currentCustomizationLowLight.getGuidanceCustomization().retryScreenSlideshowInterval = 2000;
                currentCustomizationLowLight.getGuidanceCustomization().enableRetryScreenSlideshowShuffle = true;
                currentCustomizationLowLight.getGuidanceCustomization().headerFont = appFontRegular;
                currentCustomizationLowLight.getGuidanceCustomization().subtextFont = appFontRegular;
                currentCustomizationLowLight.getGuidanceCustomization().buttonFont = appFontBold;
                currentCustomizationLowLight.getGuidanceCustomization().readyScreenHeaderFont = appFontMedium;
                currentCustomizationLowLight.getGuidanceCustomization().readyScreenSubtextFont = appFontRegular;
                currentCustomizationLowLight.getGuidanceCustomization().retryScreenHeaderFont = appFontBold;
                currentCustomizationLowLight.getGuidanceCustomization().retryScreenSubtextFont = appFontRegular;
            }

            // Result Screen Customization Low Light
            {
                currentCustomizationLowLight.getResultScreenCustomization().backgroundColors = backgroundColor;
                currentCustomizationLowLight.getResultScreenCustomization().foregroundColor = primaryColor;
                currentCustomizationLowLight.getResultScreenCustomization().activityIndicatorColor = primaryColor;
                currentCustomizationLowLight.getResultScreenCustomization().customActivityIndicatorRotationInterval = 800;
                currentCustomizationLowLight.getResultScreenCustomization().resultAnimationBackgroundColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.SUCCESS_COLOR);
                // BLACK here, where the normal and dynamic-dimming blocks use WHITE.
                currentCustomizationLowLight.getResultScreenCustomization().resultAnimationForegroundColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.BLACK);
                currentCustomizationLowLight.getResultScreenCustomization().showUploadProgressBar = true;
                currentCustomizationLowLight.getResultScreenCustomization().uploadProgressTrackColor = ContextCompat.getColor(activity, ColorIds.facetecProgressTrack);
                currentCustomizationLowLight.getResultScreenCustomization().uploadProgressFillColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
                currentCustomizationLowLight.getResultScreenCustomization().messageFont = appFontRegular;
            }

            // Feedback Customization Low Light
            {
                // The background is dimmed, while the text keeps the normal foreground colour
                // instead of this block's low-light primary colour.
                currentCustomizationLowLight.getFeedbackCustomization().backgroundColors = ContextCompat.getColor(activity, ColorIds.facetecDimmedFeedbackBackground);
                currentCustomizationLowLight.getFeedbackCustomization().textColor = ContextCompat.getColor(activity, ColorIds.facetecForeground);
                currentCustomizationLowLight.getFeedbackCustomization().cornerRadius = 5;
                currentCustomizationLowLight.getFeedbackCustomization().elevation = 10;
                currentCustomizationLowLight.getFeedbackCustomization().textFont = appFontRegular;
            }

            // Frame Customization Low Light
            {
                currentCustomizationLowLight.getFrameCustomization().backgroundColor = backgroundColor;
                currentCustomizationLowLight.getFrameCustomization().borderColor = 0;
                currentCustomizationLowLight.getFrameCustomization().borderWidth = 0;
                currentCustomizationLowLight.getFrameCustomization().cornerRadius = 0;
                currentCustomizationLowLight.getFrameCustomization().elevation = 0;
            }

            // Oval Customization Low Light
            {
                currentCustomizationLowLight.getOvalCustomization().strokeColor = primaryColor;
                currentCustomizationLowLight.getOvalCustomization().progressColor1 = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
                currentCustomizationLowLight.getOvalCustomization().progressColor2 = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
            }

            // CancelButtonCustomization
            {
                currentCustomizationLowLight.getCancelButtonCustomization().customImage = DimenIds.cancelImage;
                currentCustomizationLowLight.getCancelButtonCustomization().setLocation(FaceTecCancelButtonCustomization.ButtonLocation.CUSTOM);
                currentCustomizationLowLight.getCancelButtonCustomization().setCustomLocation(new Rect(12, 12, 28, 28));
            }

            // Installed as the SDK's low-light configuration.
            FaceTecSDK.setLowLightCustomization(currentCustomizationLowLight);
        }

        {
            // Dynamic-dimming block, identical to the normal one except that the feedback
            // background uses the dimmed colour.
            FaceTecVocalGuidanceCustomization vocalGuidanceCustomization = new FaceTecVocalGuidanceCustomization();
            vocalGuidanceCustomization.mode = FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE;
            FaceTecCustomization currentCustomizationDynamicDimming = new FaceTecCustomization();
            currentCustomizationDynamicDimming.vocalGuidanceCustomization = vocalGuidanceCustomization;

            Typeface appFontRegular = FontStore.getFont(activity, "regular");
            Typeface appFontMedium = FontStore.getFont(activity, "medium");
            Typeface appFontBold = FontStore.getFont(activity, "bold");
            int backgroundColor = ContextCompat.getColor(activity, ColorIds.facetecBackground);
            // The same colours as the normal block, including facetecForeground as the primary
            // colour.
            int primaryColor = ContextCompat.getColor(activity, ColorIds.facetecForeground);

            // Overlay Customization Dynamic Dimming
            {
                currentCustomizationDynamicDimming.getOverlayCustomization().backgroundColor = backgroundColor;
                currentCustomizationDynamicDimming.getOverlayCustomization().showBrandingImage = false;
                currentCustomizationDynamicDimming.getOverlayCustomization().brandingImage = 0;
            }

            // Guidance Customization Dynamic Dimming
            {
                currentCustomizationDynamicDimming.getGuidanceCustomization().backgroundColors = backgroundColor;
                currentCustomizationDynamicDimming.getGuidanceCustomization().foregroundColor = primaryColor;
                currentCustomizationDynamicDimming.getGuidanceCustomization().buttonTextNormalColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
                currentCustomizationDynamicDimming.getGuidanceCustomization().buttonBackgroundNormalColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON);
                currentCustomizationDynamicDimming.getGuidanceCustomization().buttonTextHighlightColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
                currentCustomizationDynamicDimming.getGuidanceCustomization().buttonBackgroundHighlightColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_PRESSED);
                currentCustomizationDynamicDimming.getGuidanceCustomization().buttonTextDisabledColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
                currentCustomizationDynamicDimming.getGuidanceCustomization().buttonBackgroundDisabledColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED);
                currentCustomizationDynamicDimming.getGuidanceCustomization().buttonBorderColor = 0;
                currentCustomizationDynamicDimming.getGuidanceCustomization().buttonBorderWidth = 0;
                currentCustomizationDynamicDimming.getGuidanceCustomization().buttonCornerRadius = UiConfig.getInstance().getButtonCornerRadius();
                currentCustomizationDynamicDimming.getGuidanceCustomization().readyScreenOvalFillColor = 0;
                currentCustomizationDynamicDimming.getGuidanceCustomization().readyScreenTextBackgroundColor = primaryColor;
                currentCustomizationDynamicDimming.getGuidanceCustomization().readyScreenTextBackgroundCornerRadius = 5;
                currentCustomizationDynamicDimming.getGuidanceCustomization().retryScreenImageBorderColor = 0;
                currentCustomizationDynamicDimming.getGuidanceCustomization().retryScreenImageBorderWidth = 2;
                currentCustomizationDynamicDimming.getGuidanceCustomization().retryScreenImageCornerRadius = 10;
                currentCustomizationDynamicDimming.getGuidanceCustomization().retryScreenOvalStrokeColor = primaryColor;
                currentCustomizationDynamicDimming.getGuidanceCustomization().retryScreenSlideshowInterval = 2000;
                currentCustomizationDynamicDimming.getGuidanceCustomization().enableRetryScreenSlideshowShuffle = true;
                currentCustomizationDynamicDimming.getGuidanceCustomization().headerFont = appFontRegular;
                currentCustomizationDynamicDimming.getGuidanceCustomization().subtextFont = appFontRegular;
                currentCustomizationDynamicDimming.getGuidanceCustomization().buttonFont = appFontBold;
                currentCustomizationDynamicDimming.getGuidanceCustomization().readyScreenHeaderFont = appFontMedium;
                currentCustomizationDynamicDimming.getGuidanceCustomization().readyScreenSubtextFont = appFontRegular;
                currentCustomizationDynamicDimming.getGuidanceCustomization().retryScreenHeaderFont = appFontBold;
                currentCustomizationDynamicDimming.getGuidanceCustomization().retryScreenSubtextFont = appFontRegular;
            }

            // Result Screen Customization Dynamic Dimming
            {
                currentCustomizationDynamicDimming.getResultScreenCustomization().backgroundColors = backgroundColor;
                currentCustomizationDynamicDimming.getResultScreenCustomization().foregroundColor = primaryColor;
                currentCustomizationDynamicDimming.getResultScreenCustomization().activityIndicatorColor = primaryColor;
                currentCustomizationDynamicDimming.getResultScreenCustomization().customActivityIndicatorRotationInterval = 800;
                currentCustomizationDynamicDimming.getResultScreenCustomization().resultAnimationBackgroundColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.SUCCESS_COLOR);
                currentCustomizationDynamicDimming.getResultScreenCustomization().resultAnimationForegroundColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE);
                currentCustomizationDynamicDimming.getResultScreenCustomization().showUploadProgressBar = true;
                currentCustomizationDynamicDimming.getResultScreenCustomization().uploadProgressTrackColor = ContextCompat.getColor(activity, ColorIds.facetecProgressTrack);
                currentCustomizationDynamicDimming.getResultScreenCustomization().uploadProgressFillColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
                currentCustomizationDynamicDimming.getResultScreenCustomization().messageFont = appFontRegular;
            }

            // Feedback Customization Dynamic Dimming
            {
                // The dimmed feedback background is the only difference from the normal block.
                currentCustomizationDynamicDimming.getFeedbackCustomization().backgroundColors = ContextCompat.getColor(activity, ColorIds.facetecDimmedFeedbackBackground);
                currentCustomizationDynamicDimming.getFeedbackCustomization().textColor = primaryColor;
                currentCustomizationDynamicDimming.getFeedbackCustomization().cornerRadius = 5;
                currentCustomizationDynamicDimming.getFeedbackCustomization().elevation = 10;
                currentCustomizationDynamicDimming.getFeedbackCustomization().textFont = appFontRegular;
            }

            // Frame Customization Dynamic Dimming
            {
                currentCustomizationDynamicDimming.getFrameCustomization().backgroundColor = backgroundColor;
                currentCustomizationDynamicDimming.getFrameCustomization().borderColor = 0;
                currentCustomizationDynamicDimming.getFrameCustomization().borderWidth = 0;
                currentCustomizationDynamicDimming.getFrameCustomization().cornerRadius = 0;
                currentCustomizationDynamicDimming.getFrameCustomization().elevation = 0;
            }

            // Oval Customization Dynamic Dimming
            {
                currentCustomizationDynamicDimming.getOvalCustomization().strokeColor = primaryColor;
                currentCustomizationDynamicDimming.getOvalCustomization().progressColor1 = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
                currentCustomizationDynamicDimming.getOvalCustomization().progressColor2 = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
            }

            // CancelButtonCustomization
            {
                currentCustomizationDynamicDimming.getCancelButtonCustomization().customImage = DimenIds.cancelImage;
                currentCustomizationDynamicDimming.getCancelButtonCustomization().setLocation(FaceTecCancelButtonCustomization.ButtonLocation.CUSTOM);
                currentCustomizationDynamicDimming.getCancelButtonCustomization().setCustomLocation(new Rect(12, 12, 28, 28));
            }

            // Installed as the SDK's dynamic-dimming configuration.
            FaceTecSDK.setDynamicDimmingCustomization(currentCustomizationDynamicDimming);
        }
    }

    /**
     * Only the instruction type applies state-driven texts; called from onViewCreated after the
     * arguments have been read.
     */
    private void updateData() {
        if (fragmentType == TYPE_FACETEC_INSTRUCTION_SCREEN) {
            handleInstructionDataByState(sessionState);
        }
    }

    /**
     * Called from the SDK callback on the UI thread. The null check covers a call arriving after
     * onDestroyView has cleared the view references.
     */
    public void enableButtonContinue() {
        if (continueButton != null) continueButton.setEnabled(true);
    }

    /**
     * super.onAttach must run first so that requireActivity inside initializeFaceTecSdk finds the
     * host. SDK start comes before the callback lookup.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Run initializeFaceTecSdk() when Fragment attached
        initializeFaceTecSdk();
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public void onClick(View v) {
        // The continue button acts only for the instruction type; for any other type the press is
        // ignored.
        if (v.getId() == ViewIds.continueButton) {
            if (fragmentType == TYPE_FACETEC_INSTRUCTION_SCREEN) {
                EventLogger.logEvent("Video_selfie_Start button");

                // Hands the stored session state to the activity, which decides the next step.
                if (activityCallback != null) activityCallback.continueInstructionScreenButton(sessionState);

            }
        } else if (v.getId() == ViewIds.closeButton) {
            EventLogger.logEvent("Video_selfie_Cancel button");
            // The fragment does not close itself; the activity shows the confirmation and handles
            // the outcome.
            if (activityCallback != null) activityCallback.showAbortConfirmation();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container.
        View view = inflater.inflate(LayoutIds.facetecFragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Ends the trace started in onViewCreated; the name string must match exactly. The
        // activity callback is dropped here, after onDestroyView has already used it to
        // unregister.
        super.onDestroy();
        EventLogger.stopTrace("TS_Video Selfie instruction screen");
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference so none outlives the view, and removes this fragment as the
        // activity's network listener.
        super.onDestroyView();
        facTecOverlay = null;
        continueButton = null;
        facTecMessage = null;
        faceInstruction = null;
        popupMessage = null;
        rootLayout = null;
        if (activityCallback != null) activityCallback.setOnNetworkChangedCallback(null);
    }

    @Override
    public void onNetworkAvailable() {
        // Re-enables the button whenever the network returns, whatever the fragment type or the
        // sdkInitialized flag.
        if (continueButton != null) continueButton.setEnabled(true);
    }

    @Override
    public void onNetworkLost() {
        if (continueButton != null) continueButton.setEnabled(false);
        // getResources needs the fragment to be attached; the message is shown by the activity.
        if (activityCallback != null) activityCallback.showAlertMessage(getResources().getString(StringIds.networkLostMessage));
    }

    @Override
    public void onResume() {
        // Covers connectivity lost while the fragment was paused. The button is not null-checked
        // because onResume falls between onCreateView and onDestroyView.
        super.onResume();
        if (!IDnowCommonUtils.isNetworkAvailable(getContext())) {
            continueButton.setEnabled(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read here, after initView has already run, so layout code cannot depend on
        // type or state. Without arguments, fragmentType stays 0 and sessionState stays null.
        if (getArguments() != null) {
            fragmentType = getArguments().getInt(ARG_FRAGMENT_TYPE);
            sessionState = (SessionState) getArguments().getSerializable(ARG_SESSION_STATE);
        }
        updateData();
        // Network events are delivered only while the view exists; onDestroyView unregisters them.
        if (activityCallback != null)
            activityCallback.setOnNetworkChangedCallback(this);

        EventLogger.logEvent("Video_selfie_pre_Instruction screen shown");
        // Started on every view creation and stopped only in onDestroy, under the same trace name.
        EventLogger.startTrace("TS_Video Selfie instruction screen");

    }

    /**
     * Casts whatever IDnowFragmentManager returns for this class.
     */
    public static IDnowFaceTecFragment findMe(IDnowBaseActivity activity) {
        return (IDnowFaceTecFragment) IDnowFragmentManager.findFragment(activity, IDnowFaceTecFragment.class);
    }

    /**
     * The type and state go into the argument bundle under the same keys that onViewCreated reads.
     */
    public static void showMe(IDnowBaseActivity activity, int type, SessionState state) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_FRAGMENT_TYPE, type);
        arguments.putSerializable(ARG_SESSION_STATE, state);
        IDnowFragmentManager.showFragment(activity, IDnowFaceTecFragment.class, arguments);
    }

    /**
     * Hiding is delegated to IDnowFragmentManager by class, so no reference to the instance is
     * needed.
     */
    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowFaceTecFragment.class);
    }
}
