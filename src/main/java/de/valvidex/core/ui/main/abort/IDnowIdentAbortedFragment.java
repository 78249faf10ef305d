/*
 * Shows the screen for an aborted identification and either dismisses it or restarts the
 * identification. showMe stores the callback in a static field, bumps a generation counter and
 * shows the fragment with the reason code as its argument. onViewCreated reads that code, starts
 * an auto-dismiss timer when the config hides the finish button, and binds the views; the message
 * key comes from looking the code up in the cancel-reason groups. The finish button or the timer
 * calls dismiss on the callback, while retry shows a loading overlay and enqueues a new start
 * request whose result goes to an IdentStartCallback built on the same callback. onDestroy cancels
 * the timer and clears the callback only if no later showMe has replaced it and the activity is
 * not being recreated.
 */
package de.valvidex.core.ui.main.abort;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowOrchestrator.OrchestratorCallback;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.IdentStartCallback;
import de.valvidex.core.data.rest.IDnowCancelReason;
import de.valvidex.core.data.rest.StartBodyRequest;
import de.valvidex.core.network.ApiCallHelper;
import de.valvidex.core.network.ApiService;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.CancelReasonStore;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.ViewIds;

public class IDnowIdentAbortedFragment extends Fragment{
    private TextView btnRetry;

    private TextView title;
    private TextView message;
    private TextView identLabel;
    private TextView identId;
    private IDnowPrimaryButton btnFinished;
    private TextView complexLoadingTitle;
    private TextView complexLoadingDescription;
    private ConstraintLayout complexLoadingLayout;
    private LottieAnimationView complexLoadingImage;
    private boolean isShowFinishButton;
    private String reasonCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ties this instance to the showMe call current at creation. onDestroy compares it with
        // the static counter so an older instance cannot null a newer callback: after two showMe
        // calls the counter is 2, the first instance holds 1, and its onDestroy leaves the
        // callback alone.
        ownCallbackGeneration = callbackGeneration;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.abortedLayout, container, false);
    }

    /**
     * Static, so the callback set by showMe before the fragment exists is still there when the
     * fragment reaches onViewCreated. It is cleared in onDestroy of the instance shown for it,
     * unless the activity is being recreated. It is cast to
     * OrchestratorCallback where used, so a callback of any other type fails at that cast.
     */
    private static FragmentCallback fragmentCallback;
    /**
     * Incremented by each showMe call and never reset.
     */
    private static int callbackGeneration;
    private int ownCallbackGeneration;
    private CountDownTimer autoDismissTimer;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            this.reasonCode = getArguments().getString("reason_code");
        }
        AnalyticsTracker.track("Ident Aborted shown");
        // A missing config value counts as false, so by default there is no finish button and the
        // screen dismisses itself on a timer.
        isShowFinishButton = ConfigManager.getInstance().showFinishButton != null && ConfigManager.getInstance().showFinishButton;
        if (!isShowFinishButton) {
            // Cancels any timer left from an earlier view of this instance before creating a new
            // one, so two timers cannot both fire dismiss.
            clearTimerIfRunning();

            // Delay in milliseconds, 3000 when the config leaves it unset. onTick does nothing, so
            // the 1000 ms interval has no visible effect; only onFinish matters.
            int dismissDelay = ConfigManager.getInstance().autoDismissDelay != null ?
                    ConfigManager.getInstance().autoDismissDelay : 3000;

            autoDismissTimer = new CountDownTimer(dismissDelay, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                // The timer is cancelled in onDestroy, so a late finish does nothing.
                public void onFinish() {
                    if (fragmentCallback != null) {
                        ((OrchestratorCallback) fragmentCallback).dismiss();
                    }
                }
            }.start();
        }
        bindViews(view);
    }

    /**
     * Returns the instance of this fragment that IDnowFragmentManager finds in the activity, or
     * null when there is none.
     */
    public static IDnowIdentAbortedFragment findMe(IDnowBaseActivity activity) {
        Fragment fragment = IDnowFragmentManager.findFragment(activity, IDnowIdentAbortedFragment.class);
        return (fragment != null ? (IDnowIdentAbortedFragment) fragment : null);
    }

    private void clearTimerIfRunning() {
        if (autoDismissTimer != null) {
            autoDismissTimer.cancel();
            autoDismissTimer = null;
        }
    }

    /**
     * The callback and the generation are set before the fragment is shown. The fragment reads the
     * static callback only later, when the timer fires or a button is tapped, so it must already
     * be stored by then.
     */
    public static void showMe(IDnowBaseActivity activity, int holder, String code, FragmentCallback callback) {
        fragmentCallback = callback;
        callbackGeneration++;
        Bundle bundle = new Bundle();
        bundle.putString("reason_code", code);
        IDnowFragmentManager.showFragment(activity, holder, IDnowIdentAbortedFragment.class, bundle, false, 0, 0);
    }

    private void bindViews(View view) {
        title = view.findViewById(ViewIds.titleText);
        message = view.findViewById(ViewIds.messageText);
        btnFinished = view.findViewById(ViewIds.finishButton);
        btnRetry = view.findViewById(ViewIds.retryButton);
        identId = view.findViewById(ViewIds.identIdText);
        identLabel = view.findViewById(ViewIds.identLabelText);

        // Retry is hidden only in unified-ident mode; otherwise it stays visible whatever the
        // finish-button setting is.
        if (IDnowSDK.isUnifiedIdent()) {
            btnRetry.setVisibility(View.GONE);
        }

        complexLoadingLayout = view.findViewById(ViewIds.complexLoadingLayout);
        complexLoadingTitle = view.findViewById(ViewIds.complexLoadingTitle);
        complexLoadingDescription = view.findViewById(ViewIds.complexLoadingDescription);
        complexLoadingImage = view.findViewById(ViewIds.complexLoadingImage);

        LottieAnimationView animationView = view.findViewById(ViewIds.errorAnimation);
        LottieHelper.setAnimationWithFallback(animationView, "animation_error.json", "static_error.json", RawIds.staticError);

        IDnowCommonUtils.applyFont(requireActivity(), complexLoadingTitle, "bold");
        IDnowCommonUtils.applyFont(requireActivity(), complexLoadingDescription, "regular");

        //Localized strings
        title.setText(LocalizedStrings.get("idnow.platform.failureScreen.title", "Identification Not Submitted Successfully"));
        // The key comes from getReasonKey; the fallback text is used when that key has no
        // localized string.
        message.setText(LocalizedStrings.get(getReasonKey(), "Sorry, we were unable to verify your Identification."));
        btnFinished.setText(LocalizedStrings.get("idnow.platform.failureScreen.buttonFinish", "OK"));
        btnRetry.setText(LocalizedStrings.get("idnow.platform.failureScreen.buttonRetry", "Try again"));
        identLabel.setText(LocalizedStrings.get("idnow.platform.failureScreen.identID", "Ident-ID"));
        // Style
        title.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        message.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        identLabel.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        identId.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));

        IDnowCommonUtils.applyFont(getContext(), title, "bold");
        IDnowCommonUtils.applyFont(getContext(), message, "regular");
        IDnowCommonUtils.applyFont(getContext(), identLabel, "regular");
        IDnowCommonUtils.applyFont(getContext(), identId, "bold");

        // A ColorStateList uses the first state set that matches, so the pressed entry must come
        // before the empty set that acts as the default: GRAY_2 while pressed, PRIMARY_BUTTON
        // otherwise.
        ColorStateList csl = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2),
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON)
                }
        );

        btnRetry.setTextColor(csl);
        // The finish button is shown only when the config enables it, which is exactly the case in
        // which no auto-dismiss timer was started, so the user must tap it.
        btnFinished.setVisibility(isShowFinishButton ? View.VISIBLE : View.GONE);

        btnFinished.setOnClickListener(v -> {
            AnalyticsTracker.track("Ident Aborted dismissed");
            if (fragmentCallback != null) {
                ((OrchestratorCallback) fragmentCallback).dismiss();
            }
        });
        // The overlay is shown first, then the timer is cancelled so an auto-dismiss cannot fire
        // while the restart request is pending.
        btnRetry.setOnClickListener(v -> {
            AnalyticsTracker.track("Ident Aborted retry identification");
            showComplexLoading();
            clearTimerIfRunning();
            if (fragmentCallback != null) {
                // restart the identification with a fresh start request
                OrchestratorCallback callback = (OrchestratorCallback) fragmentCallback;
                String authToken = IDnowOrchestrator.Session.authToken;
                IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
                String identToken = orchestrator.identToken;
                StartBodyRequest request = orchestrator.buildStartRequest();
                IdentStartCallback startCallback = new IdentStartCallback(callback);
                ApiCallHelper.enqueue(ApiService.getApi().startIdent(request, authToken, identToken), startCallback);
            }
        });
        identId.setText(IDnowOrchestrator.getInstance().getIdentId());
    }

    /**
     * Searches groups A through J in order and stops at the first group that knows the code. A
     * reason with a non-empty ack message makes that message the key passed to
     * LocalizedStrings.get. A null or empty code, an unknown code, or an empty ack message all
     * leave the default failure-message key.
     */
    private String getReasonKey() {
        String reasonKey = "idnow.platform.failureScreen.message";
        String message = "";
        if (!TextUtils.isEmpty(reasonCode)) {
            IDnowCancelReason reason = CancelReasonStore.findReason(CancelReasonStore.groupA, reasonCode);

            if (reason == null) {
                reason = CancelReasonStore.findReason(CancelReasonStore.groupB, reasonCode);
            }

            if (reason == null) {
                reason = CancelReasonStore.findReason(CancelReasonStore.groupC, reasonCode);
            }

            if (reason == null) {
                reason = CancelReasonStore.findReason(CancelReasonStore.groupD, reasonCode);
            }

            if (reason == null) {
                reason = CancelReasonStore.findReason(CancelReasonStore.groupE, reasonCode);
            }

            if (reason == null) {
                reason = CancelReasonStore.findReason(CancelReasonStore.groupF, reasonCode);
            }
            if (reason == null) {
                reason = CancelReasonStore.findReason(CancelReasonStore.groupG, reasonCode);
            }
            if (reason == null) {
                reason = CancelReasonStore.findReason(CancelReasonStore.groupH, reasonCode);
            }
            if (reason == null) {
                reason = CancelReasonStore.findReason(CancelReasonStore.groupI, reasonCode);
            }
            if (reason == null) {
                reason = CancelReasonStore.findReason(CancelReasonStore.groupJ, reasonCode);
            }

            if (reason != null) {
                message = reason.getAckMessage();
                if (!TextUtils.isEmpty(message)) {
                    reasonKey = message;
                }
            }
        }
        return reasonKey;
    }

    /**
     * Returns early when the views are not bound or the overlay is already showing, so repeated
     * retry taps do not run this twice. Otherwise it hides all content views and shows the overlay
     * with white text and the loading animation.
     */
    public void showComplexLoading() {
        if (complexLoadingLayout == null || complexLoadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        title.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        btnFinished.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        identLabel.setVisibility(View.GONE);
        identId.setVisibility(View.GONE);

        complexLoadingLayout.setVisibility(View.VISIBLE);
        complexLoadingImage.setVisibility(View.VISIBLE);

        complexLoadingTitle.setText(LocalizedStrings.get("idnow.platform.restartScreen.title", "Restarting identification"));
        complexLoadingDescription.setText(LocalizedStrings.get("idnow.platform.restartScreen.message", "Please wait while we setup your identification process!"));

        complexLoadingTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        complexLoadingDescription.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));

        LottieHelper.setAnimation(complexLoadingImage, "animation_loading.json", RawIds.loadingAnimation);
    }

    /**
     * Hides only the overlay; the content views that showComplexLoading hid stay hidden.
     */
    public void hideComplexLoading() {
        if (complexLoadingLayout == null || complexLoadingImage == null) {
            return;
        }
        complexLoadingLayout.setVisibility(View.GONE);
        complexLoadingImage.setVisibility(View.GONE);
    }

    /**
     * Drops every view reference so none outlives the view. After this, showComplexLoading returns
     * early because the layout field is null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideComplexLoading();
        message = null;
        title = null;
        identLabel = null;
        identId = null;
        btnFinished = null;
        btnRetry = null;
        complexLoadingLayout = null;
        complexLoadingTitle = null;
        complexLoadingDescription = null;
        complexLoadingImage = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearTimerIfRunning();
        // During a configuration change the recreated fragment still needs the static callback, so
        // it is kept.
        boolean changingConfigurations = getActivity() != null && getActivity().isChangingConfigurations();
        if (!changingConfigurations && ownCallbackGeneration == callbackGeneration) {
            fragmentCallback = null;
        }
    }

    /**
     * Carries no methods; every use casts it to OrchestratorCallback.
     */
    public interface FragmentCallback {
    }
}
