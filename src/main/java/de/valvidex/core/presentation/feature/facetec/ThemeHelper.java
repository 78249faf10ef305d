/*
 * Builds FaceTec SDK look-and-feel objects in three variants (default, dynamic dimming and low
 * light), each returned as a fresh FaceTecCustomization. Every method runs the same steps on its
 * own: turn off vocal guidance, load three typeface weights from FontCache, resolve a background
 * and a foreground colour from Android resources, and then fill each sub-customization (overlay,
 * guidance, result, feedback, frame, oval, cancel button) from those locals, from IDnowStyle
 * colours and from the IDnowCustomerConfig singleton. The methods share no state. Most settings
 * are copied line for line across the three, so a change meant for every variant must be made in
 * all three methods.
 */
package de.valvidex.core.presentation.feature.facetec;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.facetec.sdk.FaceTecCancelButtonCustomization;
import com.facetec.sdk.FaceTecCustomization;
import com.facetec.sdk.FaceTecVocalGuidanceCustomization;

import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowStyle;

import androidx.core.content.ContextCompat;

import app.idnow.support.FontCache;

import app.res.ColorIds;
import app.res.DrawableRes;

/**
 * Declared abstract and holding only static factory methods, so it is never instantiated directly;
 * callers pick a variant by calling the matching static method with a Context that can resolve the
 * colour and font resources.
 */
public abstract class ThemeHelper {

    // Builds the default FaceTec customization.
    public static FaceTecCustomization getCustomization(Context context) {
        // The vocal guidance object is built first and attached as a field rather than reached
        // through a getter; NO_VOCAL_GUIDANCE turns off spoken prompts for this variant.
        FaceTecVocalGuidanceCustomization vocalGuidanceCustomization = new FaceTecVocalGuidanceCustomization();
        vocalGuidanceCustomization.mode = FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE;

        // A new customization is created on each call, so a caller that tweaks the returned object
        // does not affect later calls or the other variants.
        final FaceTecCustomization customization = new FaceTecCustomization();
        customization.vocalGuidanceCustomization = vocalGuidanceCustomization;

        // Each of the three weights is loaded once and then reused across many fields below.
        // Regular covers most body and header text, medium covers only the ready-screen header,
        // and bold covers buttons and the retry-screen header.
        final Typeface regularTypeface = FontCache.loadTypeface(context, "regular");
        final Typeface mediumTypeface = FontCache.loadTypeface(context, "medium");
        final Typeface boldTypeface = FontCache.loadTypeface(context, "bold");

        // These two resolved ints are the base palette. Background fills the overlay, guidance,
        // result and frame backgrounds, and foreground drives text, the activity indicator, the
        // retry oval and the main oval stroke.
        final int backgroundColor = ContextCompat.getColor(context, ColorIds.BACKGROUND);
        final int foregroundColor = ContextCompat.getColor(context, ColorIds.FOREGROUND);

        // Overlay
        customization.getOverlayCustomization().backgroundColor = backgroundColor;
        // The branding image is switched off, and brandingImage 0 is not a valid Android resource
        // id, so no branding drawable is referenced either.
        customization.getOverlayCustomization().showBrandingImage = false;
        customization.getOverlayCustomization().brandingImage = 0;

        // Guidance Screens
        customization.getGuidanceCustomization().backgroundColors = backgroundColor;
        customization.getGuidanceCustomization().foregroundColor = foregroundColor;
        // Button text uses PRIMARY_BUTTON_TEXT in the normal, highlight and disabled states alike;
        // only the background changes per state (PRIMARY_BUTTON, PRIMARY_BUTTON_PRESSED,
        // BUTTON_DISABLED).
        customization.getGuidanceCustomization().buttonTextNormalColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
        customization.getGuidanceCustomization().buttonBackgroundNormalColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON);
        customization.getGuidanceCustomization().buttonTextHighlightColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
        customization.getGuidanceCustomization().buttonBackgroundHighlightColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_PRESSED);
        customization.getGuidanceCustomization().buttonTextDisabledColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
        customization.getGuidanceCustomization().buttonBackgroundDisabledColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED);
        // A border colour of 0 and a width of 0 leave guidance buttons with no visible border, so
        // their shape comes only from the corner radius.
        customization.getGuidanceCustomization().buttonBorderColor = 0;
        customization.getGuidanceCustomization().buttonBorderWidth = 0;
        // The corner radius is read from the IDnowCustomerConfig singleton each time this method
        // runs, so a change to that config shows up only in customizations built after it.
        customization.getGuidanceCustomization().buttonCornerRadius = IDnowCustomerConfig.getInstance().getBorderButtonRadius();
        // Colour 0 is a fully transparent ARGB int (alpha 0), so the ready-screen oval gets no
        // fill.
        customization.getGuidanceCustomization().readyScreenOvalFillColor = 0;
        customization.getGuidanceCustomization().readyScreenTextBackgroundColor = foregroundColor;
        customization.getGuidanceCustomization().readyScreenTextBackgroundCornerRadius = 5;
        customization.getGuidanceCustomization().retryScreenImageBorderColor = 0;
        customization.getGuidanceCustomization().retryScreenImageBorderWidth = 2;
        customization.getGuidanceCustomization().retryScreenImageCornerRadius = 10;
        customization.getGuidanceCustomization().retryScreenOvalStrokeColor = foregroundColor;
        // The retry screen shows its images as a slideshow that switches every 2000 and is
        // shuffled rather than kept in a fixed order.
        customization.getGuidanceCustomization().retryScreenSlideshowInterval = 2000;
        customization.getGuidanceCustomization().enableRetryScreenSlideshowShuffle = true;

        // Header and subtext use the regular weight, while the ready and retry screens get their
        // own header faces (medium and bold) so those headers stand out from the general guidance
        // text.
        customization.getGuidanceCustomization().headerFont = regularTypeface;
        customization.getGuidanceCustomization().subtextFont = regularTypeface;
        customization.getGuidanceCustomization().buttonFont = boldTypeface;
        customization.getGuidanceCustomization().readyScreenHeaderFont = mediumTypeface;
        customization.getGuidanceCustomization().readyScreenSubtextFont = regularTypeface;
        customization.getGuidanceCustomization().retryScreenHeaderFont = boldTypeface;
        customization.getGuidanceCustomization().retryScreenSubtextFont = regularTypeface;
        // Result Screen
        customization.getResultScreenCustomization().backgroundColors = backgroundColor;
        customization.getResultScreenCustomization().foregroundColor = foregroundColor;
        customization.getResultScreenCustomization().activityIndicatorColor = foregroundColor;
        // The custom activity indicator rotation interval is 800, which is shorter than the 2000
        // retry slideshow interval above.
        customization.getResultScreenCustomization().customActivityIndicatorRotationInterval = 800;
        // The success animation draws SUCCESS_COLOR behind a WHITE foreground; the low-light
        // variant keeps the same background but switches the foreground to BLACK.
        customization.getResultScreenCustomization().resultAnimationBackgroundColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.SUCCESS_COLOR);
        customization.getResultScreenCustomization().resultAnimationForegroundColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE);
        // With the upload progress bar on, its track colour comes from an app colour resource
        // while its fill comes from IDnowStyle PRIMARY, so the two are themed from different
        // sources.
        customization.getResultScreenCustomization().showUploadProgressBar = true;
        customization.getResultScreenCustomization().uploadProgressTrackColor = ContextCompat.getColor(context, ColorIds.UPLOAD_PROGRESS_TRACK);
        customization.getResultScreenCustomization().uploadProgressFillColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
        customization.getResultScreenCustomization().messageFont = regularTypeface;
        // Feedback Texts / User Prompts
        customization.getFeedbackCustomization().backgroundColors = ContextCompat.getColor(context, ColorIds.FEEDBACK_BACKGROUND);
        customization.getFeedbackCustomization().textColor = foregroundColor;
        // Feedback prompts get a corner radius of 5 and an elevation of 10, which the other two
        // variants repeat unchanged.
        customization.getFeedbackCustomization().cornerRadius = 5;
        customization.getFeedbackCustomization().elevation = 10;
        customization.getFeedbackCustomization().textFont = regularTypeface;
        // Frame and Oval / Face Outline
        customization.getFrameCustomization().backgroundColor = backgroundColor;
        customization.getFrameCustomization().borderColor = 0;
        customization.getFrameCustomization().borderWidth = 0;
        customization.getFrameCustomization().cornerRadius = 0;
        customization.getFrameCustomization().elevation = 0;
        customization.getOvalCustomization().strokeColor = foregroundColor;
        // Both oval progress colours are set to PRIMARY, so the two progress colours are identical
        // instead of forming two separate colours.
        customization.getOvalCustomization().progressColor1 = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
        customization.getOvalCustomization().progressColor2 = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);

        // Cancel button customization
        customization.getCancelButtonCustomization().customImage = DrawableRes.CANCEL_BUTTON_IMAGE;
        // The location is set to CUSTOM so that the Rect set next decides the placement. Rect
        // takes left, top, right and bottom, so (12, 12, 28, 28) gives a 16 by 16 box whose
        // top-left corner sits at 12, 12.
        customization.getCancelButtonCustomization().setLocation(FaceTecCancelButtonCustomization.ButtonLocation.CUSTOM);
        customization.getCancelButtonCustomization().setCustomLocation(new Rect(12, 12, 28, 28));

        // The caller receives a fully filled object; nothing in this class keeps a reference to
        // it.
        return customization;
    }
    // Same as the default customization, but with a different feedback background color
    public static FaceTecCustomization getDynamicDimmingCustomization(Context context) {
        // Apart from the feedback background, every assignment below matches getCustomization one
        // for one, so a shared setting edited there has to be copied here to keep the two variants
        // in step.
        final FaceTecVocalGuidanceCustomization vocalGuidanceCustomization = new FaceTecVocalGuidanceCustomization();
        vocalGuidanceCustomization.mode = FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE;

        final FaceTecCustomization customization = new FaceTecCustomization();
        customization.vocalGuidanceCustomization = vocalGuidanceCustomization;

        final Typeface regularTypeface = FontCache.loadTypeface(context, "regular");
        final Typeface mediumTypeface = FontCache.loadTypeface(context, "medium");
        final Typeface boldTypeface = FontCache.loadTypeface(context, "bold");

        // This variant keeps the default palette, BACKGROUND and FOREGROUND, so the overlay,
        // guidance, result, frame and oval colours match the default variant exactly.
        final int backgroundColor = ContextCompat.getColor(context, ColorIds.BACKGROUND);
        final int foregroundColor = ContextCompat.getColor(context, ColorIds.FOREGROUND);

        // Overlay
        customization.getOverlayCustomization().backgroundColor = backgroundColor;
        customization.getOverlayCustomization().showBrandingImage = false;
        customization.getOverlayCustomization().brandingImage = 0;

        // Guidance Screens
        customization.getGuidanceCustomization().backgroundColors = backgroundColor;
        customization.getGuidanceCustomization().foregroundColor = foregroundColor;
        customization.getGuidanceCustomization().buttonTextNormalColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
        customization.getGuidanceCustomization().buttonBackgroundNormalColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON);
        customization.getGuidanceCustomization().buttonTextHighlightColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
        customization.getGuidanceCustomization().buttonBackgroundHighlightColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_PRESSED);
        customization.getGuidanceCustomization().buttonTextDisabledColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
        customization.getGuidanceCustomization().buttonBackgroundDisabledColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED);
        customization.getGuidanceCustomization().buttonBorderColor = 0;
        customization.getGuidanceCustomization().buttonBorderWidth = 0;
        // Like the default variant, this reads the button radius from the customer config at build
        // time.
        customization.getGuidanceCustomization().buttonCornerRadius = IDnowCustomerConfig.getInstance().getBorderButtonRadius();
        customization.getGuidanceCustomization().readyScreenOvalFillColor = 0;
        customization.getGuidanceCustomization().readyScreenTextBackgroundColor = foregroundColor;
        customization.getGuidanceCustomization().readyScreenTextBackgroundCornerRadius = 5;
        customization.getGuidanceCustomization().retryScreenImageBorderColor = 0;
        customization.getGuidanceCustomization().retryScreenImageBorderWidth = 2;
        customization.getGuidanceCustomization().retryScreenImageCornerRadius = 10;
        customization.getGuidanceCustomization().retryScreenOvalStrokeColor = foregroundColor;
        customization.getGuidanceCustomization().retryScreenSlideshowInterval = 2000;
        customization.getGuidanceCustomization().enableRetryScreenSlideshowShuffle = true;

        customization.getGuidanceCustomization().headerFont = regularTypeface;
        customization.getGuidanceCustomization().subtextFont = regularTypeface;
        customization.getGuidanceCustomization().buttonFont = boldTypeface;
        customization.getGuidanceCustomization().readyScreenHeaderFont = mediumTypeface;
        customization.getGuidanceCustomization().readyScreenSubtextFont = regularTypeface;
        customization.getGuidanceCustomization().retryScreenHeaderFont = boldTypeface;
        customization.getGuidanceCustomization().retryScreenSubtextFont = regularTypeface;

        // Result Screen
        customization.getResultScreenCustomization().backgroundColors = backgroundColor;
        customization.getResultScreenCustomization().foregroundColor = foregroundColor;
        customization.getResultScreenCustomization().activityIndicatorColor = foregroundColor;
        customization.getResultScreenCustomization().customActivityIndicatorRotationInterval = 800;
        customization.getResultScreenCustomization().resultAnimationBackgroundColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.SUCCESS_COLOR);
        customization.getResultScreenCustomization().resultAnimationForegroundColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE);
        customization.getResultScreenCustomization().showUploadProgressBar = true;
        customization.getResultScreenCustomization().uploadProgressTrackColor = ContextCompat.getColor(context, ColorIds.UPLOAD_PROGRESS_TRACK);
        customization.getResultScreenCustomization().uploadProgressFillColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
        customization.getResultScreenCustomization().messageFont = regularTypeface;
        // Feedback Texts / User Prompts
        customization.getFeedbackCustomization().backgroundColors = ContextCompat.getColor(context, ColorIds.FEEDBACK_BACKGROUND_ALT);
        customization.getFeedbackCustomization().textColor = foregroundColor;
        customization.getFeedbackCustomization().cornerRadius = 5;
        customization.getFeedbackCustomization().elevation = 10;
        customization.getFeedbackCustomization().textFont = regularTypeface;
        // Frame and Oval / Face Outline
        customization.getFrameCustomization().backgroundColor = backgroundColor;
        customization.getFrameCustomization().borderColor = 0;
        customization.getFrameCustomization().borderWidth = 0;
        customization.getFrameCustomization().cornerRadius = 0;
        customization.getFrameCustomization().elevation = 0;
        customization.getOvalCustomization().strokeColor = foregroundColor;
        customization.getOvalCustomization().progressColor1 = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
        customization.getOvalCustomization().progressColor2 = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);

        // Cancel button customization
        customization.getCancelButtonCustomization().customImage = DrawableRes.CANCEL_BUTTON_IMAGE;
        customization.getCancelButtonCustomization().setLocation(FaceTecCancelButtonCustomization.ButtonLocation.CUSTOM);
        // Same custom cancel-button image and 16 by 16 placement at 12, 12 as the default variant.
        customization.getCancelButtonCustomization().setCustomLocation(new Rect(12, 12, 28, 28));

        // A fresh instance is returned on every call, just as getCustomization does.
        return customization;
    }

    // Low-light variant: different foreground and feedback colors, black result animation foreground
    public static FaceTecCustomization getLowLightCustomization(Context context) {
        // This variant changes three things from the default: the foreground local, the feedback
        // background and text colours, and the result animation foreground. Everything else is
        // copied from getCustomization.
        final FaceTecVocalGuidanceCustomization vocalGuidanceCustomization = new FaceTecVocalGuidanceCustomization();
        vocalGuidanceCustomization.mode = FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE;

        final FaceTecCustomization customization = new FaceTecCustomization();
        customization.vocalGuidanceCustomization = vocalGuidanceCustomization;

        final Typeface regularTypeface = FontCache.loadTypeface(context, "regular");
        final Typeface mediumTypeface = FontCache.loadTypeface(context, "medium");
        final Typeface boldTypeface = FontCache.loadTypeface(context, "bold");

        final int backgroundColor = ContextCompat.getColor(context, ColorIds.BACKGROUND);
        // Only the foreground resource changes here. Because this local feeds the guidance
        // foreground, the ready-screen text background, the retry oval stroke, the result
        // foreground and activity indicator, and the main oval stroke, all of them switch to
        // FOREGROUND_LOW_LIGHT together.
        final int foregroundColor = ContextCompat.getColor(context, ColorIds.FOREGROUND_LOW_LIGHT);

        // Overlay
        customization.getOverlayCustomization().backgroundColor = backgroundColor;
        customization.getOverlayCustomization().showBrandingImage = false;
        customization.getOverlayCustomization().brandingImage = 0;

        // Guidance Screens
        customization.getGuidanceCustomization().backgroundColors = backgroundColor;
        customization.getGuidanceCustomization().foregroundColor = foregroundColor;
        customization.getGuidanceCustomization().buttonTextNormalColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
        customization.getGuidanceCustomization().buttonBackgroundNormalColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON);
        customization.getGuidanceCustomization().buttonTextHighlightColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
        customization.getGuidanceCustomization().buttonBackgroundHighlightColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_PRESSED);
        customization.getGuidanceCustomization().buttonTextDisabledColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT);
        customization.getGuidanceCustomization().buttonBackgroundDisabledColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED);
        customization.getGuidanceCustomization().buttonBorderColor = 0;
        customization.getGuidanceCustomization().buttonBorderWidth = 0;
        // The button radius comes from the same customer-config value as in the other two
        // variants, so button shape does not change in low light.
        customization.getGuidanceCustomization().buttonCornerRadius = IDnowCustomerConfig.getInstance().getBorderButtonRadius();;
        customization.getGuidanceCustomization().readyScreenOvalFillColor = 0;
        customization.getGuidanceCustomization().readyScreenTextBackgroundColor = foregroundColor;
        customization.getGuidanceCustomization().readyScreenTextBackgroundCornerRadius = 5;
        customization.getGuidanceCustomization().retryScreenImageBorderColor = 0;
        customization.getGuidanceCustomization().retryScreenImageBorderWidth = 2;
        customization.getGuidanceCustomization().retryScreenImageCornerRadius = 10;
        customization.getGuidanceCustomization().retryScreenOvalStrokeColor = foregroundColor;
        customization.getGuidanceCustomization().retryScreenSlideshowInterval = 2000;
        customization.getGuidanceCustomization().enableRetryScreenSlideshowShuffle = true;

        customization.getGuidanceCustomization().headerFont = regularTypeface;
        customization.getGuidanceCustomization().subtextFont = regularTypeface;
        customization.getGuidanceCustomization().buttonFont = boldTypeface;
        customization.getGuidanceCustomization().readyScreenHeaderFont = mediumTypeface;
        customization.getGuidanceCustomization().readyScreenSubtextFont = regularTypeface;
        customization.getGuidanceCustomization().retryScreenHeaderFont = boldTypeface;
        customization.getGuidanceCustomization().retryScreenSubtextFont = regularTypeface;

        // Result Screen
        customization.getResultScreenCustomization().backgroundColors = backgroundColor;
        customization.getResultScreenCustomization().foregroundColor = foregroundColor;
        customization.getResultScreenCustomization().activityIndicatorColor = foregroundColor;
        customization.getResultScreenCustomization().customActivityIndicatorRotationInterval = 800;
        customization.getResultScreenCustomization().resultAnimationBackgroundColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.SUCCESS_COLOR);
        // BLACK replaces the WHITE that the other two variants draw over the SUCCESS_COLOR result
        // background.
        customization.getResultScreenCustomization().resultAnimationForegroundColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.BLACK);
        customization.getResultScreenCustomization().showUploadProgressBar = true;
        customization.getResultScreenCustomization().uploadProgressTrackColor = ContextCompat.getColor(context, ColorIds.UPLOAD_PROGRESS_TRACK);
        customization.getResultScreenCustomization().uploadProgressFillColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
        customization.getResultScreenCustomization().messageFont = regularTypeface;
        // Feedback Texts / User Prompts
        customization.getFeedbackCustomization().backgroundColors = ContextCompat.getColor(context, ColorIds.FEEDBACK_BACKGROUND_ALT);
        // Feedback text resolves the regular FOREGROUND colour directly instead of using the
        // low-light foreground local. Feedback prompts therefore keep the default text colour,
        // while every other foreground use in this method switches to the low-light colour.
        customization.getFeedbackCustomization().textColor = ContextCompat.getColor(context, ColorIds.FOREGROUND);
        customization.getFeedbackCustomization().cornerRadius = 5;
        customization.getFeedbackCustomization().elevation = 10;
        customization.getFeedbackCustomization().textFont = regularTypeface;
        // Frame and Oval / Face Outline
        customization.getFrameCustomization().backgroundColor = backgroundColor;
        customization.getFrameCustomization().borderColor = 0;
        customization.getFrameCustomization().borderWidth = 0;
        customization.getFrameCustomization().cornerRadius = 0;
        customization.getFrameCustomization().elevation = 0;
        // The oval stroke follows the low-light foreground, but the progress colours below stay
        // PRIMARY as in the other variants.
        customization.getOvalCustomization().strokeColor = foregroundColor;
        customization.getOvalCustomization().progressColor1 = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
        customization.getOvalCustomization().progressColor2 = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);

        // Cancel button customization
        customization.getCancelButtonCustomization().customImage = DrawableRes.CANCEL_BUTTON_IMAGE;
        customization.getCancelButtonCustomization().setLocation(FaceTecCancelButtonCustomization.ButtonLocation.CUSTOM);
        // The cancel button position and size are the same as in the other two variants.
        customization.getCancelButtonCustomization().setCustomLocation(new Rect(12, 12, 28, 28));

        // As with the other two factories, the result is a new instance owned only by the caller.
        return customization;
    }
}
