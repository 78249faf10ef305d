/*
 * Shows a progress popup while a document chip is read over NFC, in two steps: detecting the chip,
 * then reading its data. Once the view exists, initializeViews sets the localized texts, shows
 * step one's static image, hides both checkmark animations, styles the cancel button and starts a
 * looping reading animation. The host then calls onTagConnected followed by onReadingSuccess. Each
 * call posts its work to the UI thread and swaps one step's image for a checkmark animation; the
 * first call also changes the title and fades step two in. View references are cleared in
 * onDestroyView, so these calls only work while the view exists.
 */
package de.valvidex.core.ui.emirates;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.ColorIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.ViewIds;

public class IDnowEmiratesReadingFragment extends Fragment {

    private TextView readingTitle;
    private LinearLayout stepTwoLayout;
    private ImageView stepOneImage;
    private ImageView stepTwoImage;
    private LottieAnimationView stepOneAnimation;
    private LottieAnimationView stepTwoAnimation;
    private LottieAnimationView readingLottieAnimation;

    private void initializeViews(View view) {

        readingTitle = view.findViewById(ViewIds.readingTitle);
        stepTwoLayout = view.findViewById(ViewIds.stepTwoLayout);

        readingLottieAnimation = view.findViewById(ViewIds.readingLottieAnimation);
        stepOneAnimation = view.findViewById(ViewIds.stepOneAnimation);
        stepTwoAnimation = view.findViewById(ViewIds.stepTwoAnimation);

        stepOneImage = view.findViewById(ViewIds.stepOneImage);
        stepTwoImage = view.findViewById(ViewIds.stepTwoImage);

        IDnowCommonUtils.setFont(getContext(), readingTitle, "medium");
        readingTitle.setText(LocalizedStrings.getStringOrDefault("idnow.platform.nfc.uae.readingPopup.android.guidance.one", "Place your document against your phone"));

        TextView stepOneText = view.findViewById(ViewIds.stepOneText);
        stepOneText.setText(LocalizedStrings.getStringOrDefault("idnow.platform.nfc.uae.readingPopup.android.message.one", "Detecting chip"));

        stepOneImage.setVisibility(View.VISIBLE);
        stepOneAnimation.setVisibility(View.GONE);
        stepTwoAnimation.setVisibility(View.GONE);

        TextView stepTwoText = view.findViewById(ViewIds.stepTwoText);
        stepTwoText.setText(LocalizedStrings.getStringOrDefault("idnow.platform.nfc.uae.readingPopup.android.message.two", "Reading data"));

        Button button = view.findViewById(ViewIds.readingCancelButton);
        button.setText(LocalizedStrings.getStringOrDefault("idnow.platform.nfc.uae.readingPopup.android.cancelButton", "Cancel"));

        // The cancel button assumes the host is IDnowEmiratesNfcActivity; any other host makes
        // this cast throw a ClassCastException.
        button.setOnClickListener(v -> ((IDnowEmiratesNfcActivity) requireActivity()).closeNfcReadingFragment());

        // ColorStateList uses the first state set that matches. Pressed must therefore come before
        // enabled, or a pressed, enabled button would never get the pressed colour.
        int[][] states = new int[][]{
                new int[]{ android.R.attr.state_pressed},
                new int[]{ android.R.attr.state_enabled},
        };

        int[] colors = new int[]{
                ContextCompat.getColor(requireContext(), ColorIds.pressedButtonColor),
                ContextCompat.getColor(requireContext(), ColorIds.enabledButtonColor)
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        IDnowCommonUtils.applyButtonTint(button,colorStateList);
        // Re-evaluates the drawable state so the new tint applies without waiting for the next
        // state change.
        button.refreshDrawableState();


        LottieHelper.setAnimation(readingLottieAnimation, "will be defined later", RawIds.readingAnimation);
        readingLottieAnimation.setRepeatCount(ValueAnimator.INFINITE);
        readingLottieAnimation.playAnimation();

    }

    /**
     * Makes the checkmark animation visible, then loads the checkmark asset into it. Callers hide
     * the matching static image first.
     */
    private void showSuccessForView(LottieAnimationView animation) {
        if(animation.getVisibility()!= View.VISIBLE) {
            animation.setVisibility(View.VISIBLE);
        }

        LottieHelper.setAnimation(animation, "animation_checkmark.json", RawIds.checkmarkAnimation);
    }

    @Override
    public void onDestroyView() {
        // References are cleared because the fragment can outlive its view. A call to
        // onTagConnected or onReadingSuccess after this point would find null fields.
        super.onDestroyView();

        readingTitle = null;
        stepTwoLayout = null;

        stepOneImage = null;
        stepTwoImage = null;
        stepOneAnimation = null;
        stepTwoAnimation = null;

        readingLottieAnimation = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeViews(view);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.emiratesReadingFragment, container, false);
    }

    /**
     * Waits 800 ms on the main looper, then fades the step from fully transparent to opaque over
     * 1000 ms, so it is fully shown about 1.8 s after the call. Alpha is set to 0 before the step
     * is made visible so it does not flash at full opacity first.
     */
    private void showStepAnimated(LinearLayout step) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            step.setAlpha(0f);
            step.setVisibility(View.VISIBLE);

            step.animate()
                    .alpha(1f)
                    .setDuration(1000);

        }, 800);

    }

    /**
     * Marks step two as done. It can be called from any thread because the work is posted to the
     * UI thread, but requireActivity throws if the fragment is no longer attached.
     */
    public void onReadingSuccess() {
        requireActivity().runOnUiThread(() -> {
            stepTwoImage.setVisibility(View.GONE);
            showSuccessForView(stepTwoAnimation);
        });
    }


    /**
     * Marks step one as done and reveals step two. Step two's static image is shown and its
     * checkmark stays hidden until onReadingSuccess, then the whole row fades in through
     * showStepAnimated. Expected to run before onReadingSuccess.
     */
    public void onTagConnected() {
        requireActivity().runOnUiThread(() -> {
            stepOneImage.setVisibility(View.GONE);
            showSuccessForView(stepOneAnimation);

            readingTitle.setText(LocalizedStrings.getStringOrDefault("idnow.platform.nfc.uae.readingPopup.android.guidance.two", "Do not remove document until reading completed"));
            stepTwoImage.setVisibility(View.VISIBLE);
            stepTwoAnimation.setVisibility(View.GONE);

            showStepAnimated(stepTwoLayout);
        });
    }
}
