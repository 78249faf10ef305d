/*
 * Binds the legacy NFC read screen: a RelativeLayout root holding a header include, the
 * instruction carousel, a success image, a progress bar, a progressBar include, a scroll view,
 * error, instruction and progress texts, a skip button and a title. bind looks each ID up in a
 * fixed order, wraps the two includes in their own bindings, and throws naming the first missing
 * ID. Several fields are named differently from their layout IDs, so the constructor's
 * parameter-to-field assignments are where to check which view each field holds.
 */
package com.pelmelin.nfc.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.pelmelin.core.databinding.ReadidHeaderContainerBinding;
import com.pelmelin.core.databinding.ReadidProgressBarBinding;
import com.pelmelin.nfc.R;
import com.pelmelin.nfc.legacy.components.InstructionCarousel;

public final class LegacyViewNfcBinding {
    public final ReadidHeaderContainerBinding header;
    public final InstructionCarousel instructionCarousel;
    /**
     * Holds the view with ID tvInstruction.
     */
    public final TextView tvStatus;
    public final ProgressBar pbReadProgress;
    /**
     * Holds the view with ID tvReadProgressAccessibility.
     */
    public final TextView tvProgressPercent;
    /**
     * Holds the view with ID tvReadProgress.
     */
    public final TextView tvProgressInfo;
    public final ImageView ivSuccess;
    private final RelativeLayout rootLayout;
    /**
     * Binding for the include with ID progressBar, separate from the pbReadProgress ProgressBar
     * widget.
     */
    public final ReadidProgressBarBinding includeCancelLayout;
    public final ScrollView scrollView;
    public final TextView tvError;
    /**
     * Typed as a Button; its layout ID is tvSkipReading.
     */
    public final Button tvSkipReading;
    public final TextView tvTitle;

    private LegacyViewNfcBinding(RelativeLayout rootLayout, ReadidHeaderContainerBinding header, InstructionCarousel instructionCarousel, ImageView successImage, ProgressBar readProgressBar, ReadidProgressBarBinding progressBinding, ScrollView scrollView, TextView errorText, TextView instructionText, TextView readProgressText, TextView readProgressAccessibilityText, Button skipReadingButton, TextView titleText) {
        this.rootLayout = rootLayout;
        this.header = header;
        this.instructionCarousel = instructionCarousel;
        this.ivSuccess = successImage;
        this.pbReadProgress = readProgressBar;
        this.includeCancelLayout = progressBinding;
        this.scrollView = scrollView;
        this.tvError = errorText;
        this.tvStatus = instructionText;
        this.tvProgressInfo = readProgressText;
        this.tvProgressPercent = readProgressAccessibilityText;
        this.tvSkipReading = skipReadingButton;
        this.tvTitle = titleText;
    }

    public RelativeLayout getRootLayout() {
        return this.rootLayout;
    }

    public View getRoot() {
        return getRootLayout();
    }

    public static LegacyViewNfcBinding bind(View rootView) {
        // Declared up front because it is assigned inside the combined condition below.
        View progressBarView;
        int id = R.id.header;
        View headerView = ViewBindings.findChildViewById(rootView, id);
        if (headerView != null) {
            // The header include is wrapped in its own binding as soon as it is found, before the
            // remaining lookups run.
            ReadidHeaderContainerBinding header = ReadidHeaderContainerBinding.bind(headerView);
            id = R.id.instructionCarousel;
            InstructionCarousel instructionCarousel = (InstructionCarousel) ViewBindings.findChildViewById(rootView, id);
            if (instructionCarousel != null) {
                id = R.id.ivSuccess;
                ImageView successImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (successImage != null) {
                    id = R.id.pbReadProgress;
                    ProgressBar readProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                    // Two lookups share one condition: id is set to progressBar only after
                    // pbReadProgress was found, so if pbReadProgress is missing the short-circuit
                    // leaves id at pbReadProgress, and if only the include is missing id names
                    // progressBar.
                    if (readProgressBar != null && (progressBarView = ViewBindings.findChildViewById(rootView, (id = R.id.progressBar))) != null) {
                        ReadidProgressBarBinding progressBinding = ReadidProgressBarBinding.bind(progressBarView);
                        id = R.id.scrollView;
                        ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
                        if (scrollView != null) {
                            id = R.id.tvError;
                            TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (errorText != null) {
                                id = R.id.tvInstruction;
                                TextView instructionText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (instructionText != null) {
                                    id = R.id.tvReadProgress;
                                    TextView readProgressText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (readProgressText != null) {
                                        id = R.id.tvReadProgressAccessibility;
                                        TextView readProgressAccessibilityText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (readProgressAccessibilityText != null) {
                                            id = R.id.tvSkipReading;
                                            Button skipReadingButton = (Button) ViewBindings.findChildViewById(rootView, id);
                                            if (skipReadingButton != null) {
                                                id = R.id.tvTitle;
                                                TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (titleText != null) {
                                                    // Assumes the layout root is a RelativeLayout;
                                                    // otherwise this throws ClassCastException instead
                                                    // of the NullPointerException below.
                                                    return new LegacyViewNfcBinding((RelativeLayout) rootView, header, instructionCarousel, successImage, readProgressBar, progressBinding, scrollView, errorText, instructionText, readProgressText, readProgressAccessibilityText, skipReadingButton, titleText);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: with every earlier view present but tvError absent, id was last set to
        // R.id.tvError, so the message ends with that resource's name.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
