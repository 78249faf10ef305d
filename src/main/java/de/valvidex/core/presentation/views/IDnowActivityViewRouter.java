/*
 * Toggles two overlays owned by the hosting screen: a simple loading layer, and a complex one with
 * an animation, a title and a description. The complex layer first shows a looping loading
 * animation with localized text. showComplexResultAndContinue then swaps in a one-shot check or
 * error animation and, three seconds later, hides the layer and hands the next session state to
 * the callback. The router also hides the capture fragments and picks which feedback fragment to
 * show. The views are passed in once and kept for the router's lifetime.
 */
package de.valvidex.core.presentation.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.feature.IDnowActivity;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.feature.automatic_capture.IDnowLNFragment;
import de.valvidex.core.presentation.feature.feedback.IDnowUserFeedbackWithInstructionImageFragment;
import de.valvidex.core.presentation.feature.feedback.IDnowUserFeedbackWithPreviewImageFragment;
import de.valvidex.core.presentation.feature.manual_capture.IDnowManualCaptureDocumentFragment;

import app.idnow.support.LottieAnimationHelper;

import app.res.ColorIds;
import res.RawIds;

public class IDnowActivityViewRouter {

    private ConstraintLayout idnowLoadingLayout;
    private LottieAnimationView idnowImageLoading;

    private ConstraintLayout complexLoadingLayout;
    private LottieAnimationView complexLoadingImage;
    private TextView complexLoadingTitle;
    private TextView complexLoadingDescription;

    public IDnowActivityViewRouter(ConstraintLayout idnowLoadingLayout, LottieAnimationView idnowImageLoading, ConstraintLayout complexLoadingLayout, LottieAnimationView complexLoadingImage, TextView complexLoadingTitle, TextView complexLoadingDescription) {
        this.idnowLoadingLayout = idnowLoadingLayout;
        this.idnowImageLoading = idnowImageLoading;
        this.complexLoadingImage = complexLoadingImage;
        this.complexLoadingLayout = complexLoadingLayout;
        this.complexLoadingTitle = complexLoadingTitle;
        this.complexLoadingDescription = complexLoadingDescription;
    }

    /**
     * Hides the layout and the image together; the texts are left as they are and are overwritten
     * by the next show call.
     */
    public void hideComplexLoading() {
        complexLoadingLayout.setVisibility(View.GONE);
        complexLoadingImage.setVisibility(View.GONE);
    }

    public void hideCurrentOCRFragment(IDnowActivity activity) {
        IDnowManualCaptureDocumentFragment.hideMe(activity);
        IDnowLNFragment.hideMe(activity);
    }

    public void hideLoading() {
        idnowLoadingLayout.setVisibility(View.GONE);
        idnowImageLoading.setVisibility(View.GONE);
    }


    public void showComplexLoading() {
        showComplexLoading("", "", "", "");
    }

    public void showComplexResultAndContinue(SessionState aNextState, IDnowActivityCallback aCallback, String aTitle, String aDescription, boolean state) {
        // The layer may already be visible from showComplexLoading; it is switched on only when
        // hidden, so a result can also appear without a preceding loading phase.
        if (complexLoadingLayout.getVisibility() != View.VISIBLE) {
            complexLoadingLayout.setVisibility(View.VISIBLE);
            complexLoadingImage.setVisibility(View.VISIBLE);
        }

        // Title and description are shown as given, not resolved as text keys the way
        // showComplexLoading does.
        complexLoadingTitle.setText(aTitle);
        complexLoadingDescription.setText(aDescription);
        complexLoadingTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        complexLoadingDescription.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        // Zero repeats plays the result animation once, replacing the endless loop of the loading
        // state.
        complexLoadingImage.setRepeatCount(0);
        if (state) { LottieAnimationHelper.playFromKeyOrRes(complexLoadingImage, "animation_checkmark.json", RawIds.animationCheckmark); }
        else { LottieAnimationHelper.playWithFallbackKey(complexLoadingImage, "animation_error.json", "static_error.json", RawIds.animationError); }

        // After 3000 ms the layer is hidden and the next state handled; with a null callback
        // nothing happens and the result stays on screen.
        complexLoadingLayout.postDelayed(() -> {
            if (complexLoadingLayout != null && aCallback != null) {
                IDnowActivityViewRouter.this.hideComplexLoading();
                aCallback.handleNextState(aNextState);
            }
        }, 3000);
    }

    public void showLoading() {
        idnowLoadingLayout.setVisibility(View.VISIBLE);
        idnowImageLoading.setVisibility(View.VISIBLE);
        LottieAnimationHelper.playFromKeyOrRes(idnowImageLoading, "animation_loading.json", RawIds.animationLoading);
    }


    public void showUserFeedback(IDnowActivity activity, SessionState aState, String aTitle, String aDesc) {
        // A title containing document.not.allowed is treated as a text key and resolved, together
        // with the description, for the instruction-image fragment. Any other title and
        // description go unresolved, with the state, to the preview fragment. aTitle must not be
        // null.
        if (aTitle.contains("document.not.allowed")) {
            IDnowUserFeedbackWithInstructionImageFragment.showMe(activity, IDnowTextData.getTextFromKey(aTitle), IDnowTextData.getTextFromKey(aDesc), "", false);
        } else {
            IDnowUserFeedbackWithPreviewImageFragment.showMe(activity, aState, aTitle, aDesc);
        }
    }

    public void showWhiteBackgroundLoading(Context context) {
        // The white background persists afterwards, because neither showLoading nor hideLoading
        // resets it.
        idnowLoadingLayout.setBackgroundColor(context.getResources().getColor(ColorIds.white));
        showLoading();
    }

    public void showComplexLoading(String aTitle, String aTitleArg, String aDescription, String aDescriptionArg) {
        // The looping animation starts only when the layer was hidden, so later calls just update
        // the text without restarting it; a repeat count of -1 loops endlessly.
        if (complexLoadingLayout.getVisibility() != View.VISIBLE) {
            complexLoadingLayout.setVisibility(View.VISIBLE);
            complexLoadingImage.setVisibility(View.VISIBLE);
            complexLoadingImage.setRepeatCount(-1);
            LottieAnimationHelper.playFromKeyOrRes(complexLoadingImage, "animation_loading.json", RawIds.animationLoading);
        }
        complexLoadingTitle.setText(IDnowTextData.getTextFromKey(aTitle, aTitleArg));
        complexLoadingTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        complexLoadingDescription.setText(IDnowTextData.getTextFromKey(aDescription, aDescriptionArg));
        complexLoadingDescription.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
    }
}
