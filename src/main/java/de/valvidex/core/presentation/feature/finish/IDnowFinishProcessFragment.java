/*
 * Shows the closing screen of the verification flow. It styles the texts and plays a finish
 * animation whose start callback fills in the title, message and ident ID. It then either finishes
 * on its own or waits for a button click, and finishing opens the configured success URL and posts
 * a FINISHED result to the orchestrator. onCreateView reads two values from the customer config:
 * whether the finish button is shown and the success URL. With the button shown, only a click
 * finishes. With it hidden, finishing starts a delayed countdown, either straight from
 * onViewCreated or, when the host shows a rating popup, later through onRatingHandled.
 */
package de.valvidex.core.presentation.feature.finish;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowStyle.IDnowColor;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;

import app.idnow.support.InsightsTracker;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.UrlRedirector;
import app.idnow.support.FontCache;
import app.idnow.support.ViewInsets;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class IDnowFinishProcessFragment extends Fragment {

    private IDnowPrimaryButton btnFinished;
    private TextView message;
    private TextView title;
    private TextView identLabel;
    private TextView identId;
    private LottieAnimationView animationFinished;
    private IDnowActivityCallback activityCallback;
    private String successUrl;
    /**
     * When true, the button is visible and handleFinish does nothing, so finishing waits for a
     * click.
     */
    private boolean isShowFinishButton;
    /**
     * Kept so onDestroyView can cancel a pending countdown; null while none is pending.
     */
    private CountDownTimer redirectTimer;

    /**
     * Returns the instance the fragment manager holds for this class in the given activity, or
     * null when there is none; the cast relies on the lookup being keyed by this class.
     */
    public static IDnowFinishProcessFragment findMe(IDnowBaseActivity activity) {
        Fragment frag = IDnowFragmentManager.findFragment(activity, IDnowFinishProcessFragment.class);
        if (frag != null) {
            return (IDnowFinishProcessFragment) frag;
        }
        return null;
    }

    /**
     * Automatic path only: with the button shown, handleFinish returns without effect, and the
     * click listener's immediate redirect is the sole way to finish.
     */
    private void handleFinish() {
        if (!isShowFinishButton) {
            redirectToSuccessOrFinish(true);
        }
    }

    /**
     * requireActivity throws if the fragment is no longer attached. The URL is opened first, then
     * the result is posted with an empty string as its payload.
     */
    private void launchActionViewIfSuccessUrlAvailable() {
        UrlRedirector.openUrl(requireActivity(), successUrl);
        IDnowOrchestrator instance = IDnowOrchestrator.getInstance();
        FragmentActivity orchestrationActivity = requireActivity();
        String result = "";
        instance.postResult(orchestrationActivity, new IDnowResult(IDnowResult.ResultType.FINISHED, result));
    }

    /**
     * With withAutomatic true, waits for the configured auto-redirect delay before finishing;
     * otherwise finishes at once. The timer is cancelled in onDestroyView, so it does not fire
     * once the view is gone.
     */
    private void redirectToSuccessOrFinish(boolean withAutomatic) {
        if (withAutomatic) {
            // The total is the configured delay in milliseconds; ticks every 1000 ms are ignored.
            // For example, a delay of 3000 calls onFinish after about three seconds.
            redirectTimer = new CountDownTimer(IDnowCustomerConfig.getInstance().getDelayBeforeUrlAutoRedirect(), 1000) {
                @Override
                public void onFinish() {
                    launchActionViewIfSuccessUrlAvailable();
                }

                @Override
                public void onTick(long arg0) {

                }
            }.start();
        } else {
            launchActionViewIfSuccessUrlAvailable();
        }
    }

    private void setupView() {
        // The second argument is the fallback label used when the key has no text.
        btnFinished.setText(IDnowTextData.getTextFromKey("idnow.platform.finished.v3.finishButton", "Finish"));
        title.setTextColor(IDnowStyle.getColor(IDnowColor.TEXT));
        message.setTextColor(IDnowStyle.getColor(IDnowColor.TEXT));
        identLabel.setTextColor(IDnowStyle.getColor(IDnowColor.TEXT));
        identId.setTextColor(IDnowStyle.getColor(IDnowColor.TEXT));
        // Each font is applied only when the cache returns a typeface; otherwise the layout's font
        // stays.
        Typeface typefaceBold = FontCache.loadTypeface(getContext(), "bold");
        if (typefaceBold != null) {
            title.setTypeface(typefaceBold);
        }
        Typeface typefaceRegular = FontCache.loadTypeface(getContext(), "regular");
        if (typefaceRegular != null) {
            message.setTypeface(typefaceRegular);
        }
        Typeface typefaceRegular2 = FontCache.loadTypeface(getContext(), "regular");
        if (typefaceRegular2 != null) {
            identLabel.setTypeface(typefaceRegular2);
        }
        Typeface typefaceBold2 = FontCache.loadTypeface(getContext(), "bold");
        if (typefaceBold2 != null) {
            identId.setTypeface(typefaceBold2);
        }
        // GONE also removes the button from layout, not just from sight.
        btnFinished.setVisibility(isShowFinishButton ? View.VISIBLE : View.GONE);
        btnFinished.setOnClickListener(v -> {
            // A click skips the auto-redirect delay and finishes at once.
            IDnowFinishProcessFragment.this.redirectToSuccessOrFinish(false);
            InsightsTracker.recordEvent2("Finish Button Click");
        });
        // Only starts the animation; the texts are filled in when it starts.
        showFinishAnimation();
        IDnowCommonUtils.hideKeyboard(requireActivity(), btnFinished);
    }

    private void showFinishAnimation() {
        String finish_animation = "animation_finished.json";
        animationFinished.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                // The start callback may arrive after onDestroyView has nulled the text fields, so
                // it writes only while a view exists.
                if (IDnowFinishProcessFragment.this.getView() != null) {
                    message.setText(IDnowTextData.getTextFromKey("idnow.platform.finished.v3.message", "Thank you for using our online identity verification service!"));
                    title.setText(IDnowTextData.getTextFromKey("idnow.platform.finished.v3.title", "Verification data submitted successfully"));
                    identLabel.setText(IDnowTextData.getTextFromKey("idnow.platform.finished.v3.identID", "Ident-ID"));
                    // Unified ident shows the unified token, otherwise the configured token or "-"
                    String identIdText;
                    if (IDnowSDK.isUnifiedIdent()) {
                        identIdText = IDnowSDK.getUnifiedToken();
                    } else {
                        // A null config or a null token both show "-".
                        IDnowConfig config = IDnowOrchestrator.config;
                        identIdText = config != null && config.token != null ? config.token : "-";
                    }
                    identId.setText(identIdText);
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
            }
        });
        // Loads the animation by key, falling back to the bundled resource, after the listener is
        // attached: a composition at hand at once starts the animation within this call.
        LottieAnimationHelper.playFromKeyOrRes(animationFinished, finish_animation, StringIds.animationFinished);
    }

    public static void showMe(IDnowBaseActivity frag) {
        IDnowFragmentManager.showFragment(frag, IDnowFinishProcessFragment.class, null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stays null when the host does not implement the callback; onViewCreated then returns
        // before handleFinish, so nothing finishes automatically.
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.finishProcessFragment, container, false);
        ViewInsets.setupInsets(view);
        // Read on each view creation, so a recreated view uses the current config values.
        isShowFinishButton = IDnowCustomerConfig.getInstance().getShowFinishScreenButton();
        successUrl = IDnowCustomerConfig.getInstance().getSuccessUrl();
        title = view.findViewById(ViewIds.finishTitle);
        message = view.findViewById(ViewIds.finishMessage);
        btnFinished = view.findViewById(ViewIds.finishButton);
        animationFinished = view.findViewById(ViewIds.finishAnimation);
        identId = view.findViewById(ViewIds.identIdText);
        identLabel = view.findViewById(ViewIds.identIdLabel);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InsightsTracker.recordEvent2("Finish screen dismissed");
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onFinish from opening the URL and posting the result after the view is
        // gone.
        if (redirectTimer != null) {
            redirectTimer.cancel();
            redirectTimer = null;
        }
        message = null;
        title = null;
        identLabel = null;
        identId = null;
        btnFinished = null;
        animationFinished = null;
    }

    /**
     * Called once the rating popup is dealt with; it takes the same automatic path, so it acts
     * only when the button is hidden.
     */
    public void onRatingHandled() {
        handleFinish();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InsightsTracker.recordEvent2("Finish screen shown");
        setupView();
        // A true result means the popup is showing and finishing is deferred to onRatingHandled.
        if (activityCallback == null || activityCallback.showRatingPopup()) {
            return;
        }
        handleFinish();
    }
}
