/*
 * Shows the closing screen of the identification flow and then hands control back, either after a
 * timed delay or when the user taps a finish button. onCreateView inflates the view and reads the
 * config, onViewCreated styles and animates it through setupView, and both redirect paths end in
 * launchActionViewIfSuccessUrlAvailable, which opens the success URL and then tells the
 * orchestrator to finish the process. When the activity reports a rating popup, the automatic
 * redirect waits until the activity calls onRatingHandled. The timer and the activity callback are
 * released in onDestroy.
 */
package de.valvidex.core.ui.main.finish;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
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
import de.valvidex.core.util.UrlLauncher;
import de.valvidex.render.RawIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ViewIds;

public class IDnowFinishProcessFragment extends Fragment {
    private TextView title;
    private TextView message;
    private IDnowPrimaryButton btnFinished;
    private LottieAnimationView animationFinished;
    private TextView identId;
    private TextView identLabel;
    /**
     * Decides both whether the button is visible and whether handleFinish schedules the automatic
     * redirect, so the tap path and the timed path never both run.
     */
    private boolean isShowFinishButton;
    private String successUrl;
    private IDnowActivityCallback activityCallback;
    /**
     * Set only by the delayed branch of redirectToSuccessOrFinish, so it stays null while the
     * finish button is shown.
     */
    private CountDownTimer countDown;

    /**
     * Returns null when no instance has been added, so callers must check before calling
     * onRatingHandled.
     */
    public static IDnowFinishProcessFragment findMe(IDnowBaseActivity activity) {
        Fragment frag = IDnowFragmentManager.findFragment(activity, IDnowFinishProcessFragment.class);
        if (frag != null) {
            return (IDnowFinishProcessFragment) frag;
        } else {
            return null;
        }
    }

    /**
     * With the button visible, leaving the screen is left to the user's tap. Called from
     * onViewCreated when no rating popup appears, and from onRatingHandled after one.
     */
    private void handleFinish() {
        if (!isShowFinishButton)
            redirectToSuccessOrFinish(true);
    }

    private void launchActionViewIfSuccessUrlAvailable() {
        UrlLauncher.launch(requireActivity(),successUrl);
        IDnowOrchestrator.getInstance().finishProcess(requireActivity());
    }

    /**
     * With delay false (the button tap), the redirect runs at once. Example: a finishDelay of 5000
     * gives a 5000 ms timer whose 1000 ms ticks do nothing, so onFinish redirects after about five
     * seconds.
     */
    private void redirectToSuccessOrFinish(boolean delay){
        if(delay){
            // Configured delay before redirecting, 3 seconds if none is set
            Integer finishDelay = ConfigManager.getInstance().finishDelay;
            // The timer is cancelled in onDestroy, so onFinish does not call
            // requireActivity() after the fragment has gone away.
            countDown = new CountDownTimer(finishDelay == null ? 3000 : finishDelay, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    launchActionViewIfSuccessUrlAvailable();
                }
            };
            countDown.start();
        } else {
            launchActionViewIfSuccessUrlAvailable();
        }
    }

    /**
     * The button click takes the undelayed path and logs its analytics event after the redirect
     * has started.
     */
    private void setupView() {
        btnFinished.setText(LocalizedStrings.get("idnow.platform.finished.v3.finishButton", "Finish"));
        title.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        message.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        identLabel.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        identId.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        IDnowCommonUtils.setFont(getContext(), title, "bold");
        IDnowCommonUtils.setFont(getContext(), message, "regular");
        IDnowCommonUtils.setFont(getContext(), identLabel, "regular");
        IDnowCommonUtils.setFont(getContext(), identId, "bold");
        btnFinished.setVisibility(isShowFinishButton ? View.VISIBLE : View.GONE);
        btnFinished.setOnClickListener(view -> {
            redirectToSuccessOrFinish(false);
            AnalyticsTracker.logEvent("Finish Button Click");
        });
        showFinishAnimation();
        IDnowCommonUtils.adjustBottomButton(requireActivity(), btnFinished);
    }

    /**
     * The texts are filled in only in onAnimationStart, so until the animation begins they show
     * whatever the inflated layout holds.
     */
    private void showFinishAnimation() {
        LottieHelper.setAnimation(animationFinished, "animation_finished.json", RawIds.animation_finished);
        animationFinished.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The listener can fire after onDestroyView has nulled the text view fields, and
                // this check keeps it from touching them then.
                if (getView() != null) {
                    message.setText(LocalizedStrings.get("idnow.platform.finished.v3.message", "Thank you for using our online identity verification service!"));
                    title.setText(LocalizedStrings.get("idnow.platform.finished.v3.title", "Verification data submitted successfully"));
                    identLabel.setText(LocalizedStrings.get("idnow.platform.finished.v3.identID", "Ident-ID"));
                    identId.setText(IDnowOrchestrator.getInstance().getIdentId());
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The callback is kept only when the host implements IDnowActivityCallback; when it stays
        // null, onViewCreated never starts the automatic redirect.
        if (context instanceof IDnowActivityCallback)
            this.activityCallback = (IDnowActivityCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_finish_process, container, false);
        // showFinishButton is a nullable Boolean; checking for null before unboxing treats a
        // missing value as false.
        isShowFinishButton = ConfigManager.getInstance().showFinishButton != null && ConfigManager.getInstance().showFinishButton;
        successUrl = ConfigManager.getInstance().resolveUrl(ConfigManager.getInstance().successUrlKey);
        title = view.findViewById(ViewIds.finish_title);
        message = view.findViewById(ViewIds.finish_message);
        btnFinished = view.findViewById(ViewIds.finish_button);
        animationFinished = view.findViewById(ViewIds.finish_animation);
        identId = view.findViewById(ViewIds.ident_id);
        identLabel = view.findViewById(ViewIds.ident_label);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsTracker.logEvent("Finish screen dismissed");
        if (countDown != null) countDown.cancel();
        this.activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These fields are nulled because the fragment instance can outlive its view; later access
        // must first check getView, as onAnimationStart does.
        this.message = null;
        this.title = null;
        this.identLabel = null;
        this.identId = null;
        this.btnFinished = null;
        this.animationFinished = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AnalyticsTracker.logEvent("Finish screen shown");
        setupView();
        // When showRatingPopup returns true, handleFinish is skipped here and runs only through
        // onRatingHandled.
        if (activityCallback != null && !activityCallback.showRatingPopup()) this.handleFinish();
    }

    public static void showMe (IDnowBaseActivity activity) {
        IDnowFragmentManager.showFragment(activity, IDnowFinishProcessFragment.class, null);
    }

    /**
     * Takes the same path as the no-popup case in onViewCreated.
     */
    public void onRatingHandled() {
        handleFinish();
    }
}
