/*
 * Shows and hides two loading overlays, a plain one and a titled one, and routes feedback and
 * capture-fragment hiding to fragment classes for an IDnowActivity. Its owner supplies all the
 * views through the constructor, and the router keeps no state apart from those references.
 */
package de.valvidex.core.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.main.IDnowActivity;
import de.valvidex.core.ui.main.automatic_capture.IDnowLNFragment;
import de.valvidex.core.ui.main.feedback.IDnowUserFeedbackWithInstructionImageFragment;
import de.valvidex.core.ui.main.feedback.IDnowUserFeedbackWithPreviewImageFragment;
import de.valvidex.core.ui.main.manual_capture.IDnowManualCaptureDocumentFragment;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.ColorIds;
import de.valvidex.render.RawIds;

public class IDnowActivityViewRouter {

    private LottieAnimationView idnowImageLoading;
    private LottieAnimationView complexLoadingImage;
    private ConstraintLayout complexLoadingLayout;
    private ConstraintLayout idnowLoadingLayout;
    private TextView complexLoadingTitle;
    private TextView complexLoadingDescription;

    /**
     * Every method dereferences these views without checks, so none may be null.
     */
    public IDnowActivityViewRouter(ConstraintLayout idnowLoadingLayout,
                                   LottieAnimationView idnowImageLoading,
                                   ConstraintLayout complexLoadingLayout,
                                   LottieAnimationView complexLoadingImage,
                                   TextView complexLoadingTitle,
                                   TextView complexLoadingDescription) {
        this.idnowLoadingLayout = idnowLoadingLayout;
        this.idnowImageLoading = idnowImageLoading;
        this.complexLoadingImage = complexLoadingImage;
        this.complexLoadingLayout = complexLoadingLayout;
        this.complexLoadingTitle = complexLoadingTitle;
        this.complexLoadingDescription = complexLoadingDescription;
    }

    /**
     * The title and description keep their text until the next showComplexLoading.
     */
    public void hideComplexLoading() {
        complexLoadingLayout.setVisibility(View.GONE);
        complexLoadingImage.setVisibility(View.GONE);
    }

    /**
     * Hides both capture fragments, whichever of them is showing.
     */
    public void hideCurrentOCRFragment(IDnowActivity idnowActivity) {
        IDnowManualCaptureDocumentFragment.hideMe(idnowActivity);
        IDnowLNFragment.hideMe(idnowActivity);
    }

    public void hideLoading() {
        idnowLoadingLayout.setVisibility(View.GONE);
        idnowImageLoading.setVisibility(View.GONE);
    }


    /**
     * Texts and animation are set only while the overlay is hidden; a second call while it is
     * visible keeps the first message, so call hideComplexLoading before showing new text. Each id
     * is resolved with its parameter through getWithParam.
     */
    public void showComplexLoading(String messageId, String messageIdParam, String instructionId, String instructionIdParam) {
        if (complexLoadingLayout.getVisibility() != View.VISIBLE) {
            complexLoadingLayout.setVisibility(View.VISIBLE);
            complexLoadingImage.setVisibility(View.VISIBLE);
            complexLoadingTitle.setText(LocalizedStrings.getWithParam(messageId, messageIdParam));
            complexLoadingTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
            complexLoadingDescription.setText(LocalizedStrings.getWithParam(instructionId, instructionIdParam));
            complexLoadingDescription.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
            LottieHelper.setAnimation(complexLoadingImage, "animation_loading.json", RawIds.animationLoading);
        }
    }

    /**
     * Unlike the complex overlay, this resets the animation on every call.
     */
    public void showLoading() {
        idnowLoadingLayout.setVisibility(View.VISIBLE);
        idnowImageLoading.setVisibility(View.VISIBLE);
        LottieHelper.setAnimation(idnowImageLoading, "animation_loading.json", RawIds.animationLoading);
    }

    /**
     * A messageId containing "document.not.allowed", such as "x.document.not.allowed.y", shows the
     * instruction image fragment with already localized strings; any other id is passed raw, with
     * the session state, to the preview fragment.
     */
    public void showUserFeedback(IDnowActivity activity, SessionState sessionState, String messageId, String instructionId) {
        if (messageId.contains("document.not.allowed")) {
            IDnowUserFeedbackWithInstructionImageFragment.showMe(activity, LocalizedStrings.get(messageId), LocalizedStrings.get(instructionId), "", false);
        } else {
            IDnowUserFeedbackWithPreviewImageFragment.showMe(activity, sessionState, messageId, instructionId);
        }
    }

    /**
     * The white background stays on the layout, so later showLoading calls also use it, because
     * showLoading never resets the color.
     */
    public void showWhiteBackgroundLoading(Context context) {
        idnowLoadingLayout.setBackgroundColor(context.getResources().getColor(ColorIds.white));
        showLoading();
    }
}
