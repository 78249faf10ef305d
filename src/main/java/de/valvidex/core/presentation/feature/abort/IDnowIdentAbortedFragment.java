/*
 * Shows the screen for an aborted identification: a title, a message picked from the abort reason
 * code, and the ident ID. It also shows either an OK button or a countdown that opens the failure
 * URL without user input, plus a retry button. showMe stores the callback in static state and
 * passes the reason code as a fragment argument. onViewCreated reads the code, starts the
 * countdown when the finish button is hidden, and hands off to bindViews, which fills and styles
 * the views and wires both buttons to the callback. Retry swaps the content for a restarting
 * overlay and cancels the countdown first.
 */
package de.valvidex.core.presentation.feature.abort;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.data.dto.api.IDnowCancelReason;
import de.valvidex.core.domain.storage.IDnowCancelReasons;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;

import app.ident.ui.AbortFragmentCallback;

import app.idnow.support.FontCache;
import app.idnow.support.InsightsTracker;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.ViewInsets;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class IDnowIdentAbortedFragment extends Fragment {
    /**
     * Static so it outlives fragment recreation: showMe sets it before the fragment exists, and
     * onDestroy of the instance shown for it clears it unless the activity is being recreated.
     * Only one callback can be held at a time, and a later showMe replaces the earlier one.
     */
    private static FragmentCallback fragmentCallback;
    /**
     * Incremented by every showMe call, so an older instance can tell that a later showMe has
     * replaced its callback.
     */
    private static int callbackGeneration;
    /**
     * Snapshot of callbackGeneration taken in onCreate. Example: showMe runs twice, so the
     * generation is 2 and the second instance holds 2. When the first instance (holding 1) is
     * destroyed afterwards, 1 != 2, so it leaves the second callback in place.
     */
    private int ownCallbackGeneration;
    private TextView title, message, identLabel, identId;
    private IDnowPrimaryButton btnFinished;
    private TextView btnRetry;
    private ConstraintLayout complexLoadingLayout;
    private TextView complexLoadingTitle;
    private TextView complexLoadingDescription;
    private LottieAnimationView complexLoadingImage;
    /**
     * Read from the arguments in onViewCreated. It stays null when there are no arguments, and
     * getReasonKey then falls back to the generic message key.
     */
    private String reasonCode;
    /**
     * Copied from the customer config in onViewCreated. When true, the OK button is shown; when
     * false, the auto-dismiss countdown runs instead.
     */
    private boolean isShowFinishButton;
    /**
     * Non-null only while a countdown is pending; clearTimerIfRunning cancels it and sets it back
     * to null.
     */
    private CountDownTimer autoDismissTimer;

    /**
     * Returns null when the fragment manager finds no fragment of this class, so callers must
     * check the result before using it.
     */
    public static IDnowIdentAbortedFragment findMe(IDnowBaseActivity activity) {
        Fragment fragment = IDnowFragmentManager.findFragment(activity, IDnowIdentAbortedFragment.class);
        if (fragment != null) {
            return (IDnowIdentAbortedFragment) fragment;
        }
        return null;
    }

    public static void showMe(IDnowBaseActivity activity, int containerId, String reason, FragmentCallback callback) {
        // The callback is stored and the generation bumped before the fragment is shown, so the
        // new instance's onCreate snapshots this generation.
        fragmentCallback = callback;
        callbackGeneration++;
        Bundle data = new Bundle();
        // Passing the reason as an argument lets it survive when the system recreates the
        // fragment.
        data.putString("reason_code", reason);
        IDnowFragmentManager.showFragment(activity, containerId, IDnowIdentAbortedFragment.class, data, false, 0, 0);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowIdentAbortedFragment.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here rather than in showMe, so each instance, including one recreated by the
        // system, records the generation current when it was created.
        ownCallbackGeneration = callbackGeneration;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutIds.fragment_ident_aborted, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearTimerIfRunning();
        // During a configuration change the activity and this fragment are rebuilt and still need
        // the callback, so it is kept. If getActivity is already null, this counts as not
        // changing.
        boolean changingConfigurations = getActivity() != null && getActivity().isChangingConfigurations();
        if (!changingConfigurations && ownCallbackGeneration == callbackGeneration) {
            fragmentCallback = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the overlay while the references still exist. Once they are nulled below,
        // showComplexLoading returns early.
        hideComplexLoading();
        this.message = null;
        this.title = null;
        this.identLabel = null;
        this.identId = null;
        this.btnFinished = null;
        this.btnRetry = null;
        this.complexLoadingLayout = null;
        this.complexLoadingTitle = null;
        this.complexLoadingDescription = null;
        this.complexLoadingImage = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            reasonCode = getArguments().getString("reason_code");
        }

        InsightsTracker.recordEvent2("Ident Aborted shown");

        ViewInsets.setupInsets(view);

        this.isShowFinishButton = IDnowCustomerConfig.getInstance().getShowFinishScreenButton();

        if (!isShowFinishButton) {
            // Cancels any timer left from an earlier view of this instance, so two countdowns
            // never run at once.
            clearTimerIfRunning();
            // The delay from the config is in milliseconds. The one-second tick interval has no
            // effect because onTick is empty, so only onFinish matters.
            autoDismissTimer = new CountDownTimer(IDnowCustomerConfig.getInstance().getDelayBeforeUrlAutoRedirect(), 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // The timer is cancelled in onDestroy, so it does not open the URL after the
                    // fragment is gone.
                    if (fragmentCallback != null) {
                        ((AbortFragmentCallback) fragmentCallback).openFailureUrl();
                    }
                }
            };
            autoDismissTimer.start();
        }

        bindViews(view);
    }

    private void bindViews(@NonNull View view) {
        // find all views
        title = view.findViewById(ViewIds.failure_title);
        message = view.findViewById(ViewIds.failure_message);
        btnFinished = view.findViewById(ViewIds.failure_finish_button);
        btnRetry = view.findViewById(ViewIds.failure_retry_button);
        identId = view.findViewById(ViewIds.failure_ident_id);
        identLabel = view.findViewById(ViewIds.failure_ident_label);
        // In a unified ident the retry button is hidden, though its text, colour and listener are
        // still set below.
        if (IDnowSDK.isUnifiedIdent()) btnRetry.setVisibility(View.GONE);
        complexLoadingLayout = view.findViewById(ViewIds.complex_loading_layout);
        complexLoadingTitle = view.findViewById(ViewIds.complex_loading_title);
        complexLoadingDescription = view.findViewById(ViewIds.complex_loading_description);
        complexLoadingImage = view.findViewById(ViewIds.complex_loading_image);

        LottieAnimationView hybridErrorAnimation = view.findViewById(ViewIds.failure_error_animation);
        // Hands the helper an animation asset, a second asset and a string id; the helper decides
        // what actually plays.
        LottieAnimationHelper.playWithFallbackKey(hybridErrorAnimation, "animation_error.json", "static_error.json", StringIds.error_animation_fallback);

        // apply fonts
        Typeface okBoldTypeface = FontCache.loadTypeface(requireActivity(), "bold");
        if (okBoldTypeface != null) {
            complexLoadingTitle.setTypeface(okBoldTypeface);
        }

        Typeface okRegularTypeface = FontCache.loadTypeface(requireActivity(), "regular");
        if (okRegularTypeface != null) {
            complexLoadingDescription.setTypeface(okRegularTypeface);
        }

        // apply localisations
        title.setText(IDnowTextData.getTextFromKey("idnow.platform.failureScreen.title", "Identification Not Submitted Successfully"));
        // The key depends on the reason code via getReasonKey. The second argument is the default
        // text given to the lookup.
        message.setText(IDnowTextData.getTextFromKey(getReasonKey(), "Sorry, we were unable to verify your Identification."));
        btnFinished.setText(IDnowTextData.getTextFromKey("idnow.platform.failureScreen.buttonFinish", "OK"));
        btnRetry.setText(IDnowTextData.getTextFromKey("idnow.platform.failureScreen.buttonRetry", "Try again"));
        identLabel.setText(IDnowTextData.getTextFromKey("idnow.platform.failureScreen.identID", "Ident-ID"));

        // apply style

        //style general text
        title.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        message.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        identLabel.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        identId.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));

        //apply fonts
        Typeface mediumTitleTypeface = FontCache.loadTypeface(getContext(), "bold");
        if (mediumTitleTypeface != null) {
            title.setTypeface(mediumTitleTypeface);
        }
        Typeface mediumBoldTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (mediumBoldTypeface != null) {
            message.setTypeface(mediumBoldTypeface);
        }
        Typeface mediumTextTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (mediumTextTypeface != null) {
            identLabel.setTypeface(mediumTextTypeface);
        }
        Typeface mediumTypeface = FontCache.loadTypeface(getContext(), "bold");
        if (mediumTypeface != null) {
            identId.setTypeface(mediumTypeface);
        }
        //color text button
        btnRetry.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},  // pressed
                        new int[]{}
                },
                new int[]{
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2),  // color for pressed state
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON)  // color for normal state
                }));
        // With the button hidden, the user leaves this screen through retry or when the countdown
        // started in onViewCreated finishes.
        btnFinished.setVisibility(this.isShowFinishButton ? View.VISIBLE : View.GONE);

        // apply logic
        btnFinished.setOnClickListener((v) -> {
            InsightsTracker.recordEvent2("Ident Aborted dismissed");
            // Both handlers cast the static callback to AbortFragmentCallback, so the callback
            // passed to showMe must implement that type.
            if (fragmentCallback != null) {
                ((AbortFragmentCallback) fragmentCallback).openFailureUrl();
            }
        });

        btnRetry.setOnClickListener((v) -> {
            InsightsTracker.recordEvent2("Ident Aborted retry identification");
            // The overlay is shown before anything else so the user sees progress at once. The
            // countdown is cancelled so it cannot open the failure URL while the restart runs.
            showComplexLoading();
            clearTimerIfRunning();
            if (fragmentCallback != null) {
                ((AbortFragmentCallback) fragmentCallback).startIdent();
            }
        });

        // Both branches assign a value, so identId always receives text from one of them.
        String identIdText;
        // A unified ident shows its unified token. Otherwise the ident code is shown, or
        // "-" when no config or token is present, so the field is never left blank.
        if (IDnowSDK.isUnifiedIdent()) {
            identIdText = IDnowSDK.getUnifiedToken();
        } else {
            IDnowConfig config = IDnowOrchestrator.config;
            if (config != null && config.token != null) {
                identIdText = config.token;
            } else {
                identIdText = "-";
            }
        }
        identId.setText(identIdText);
    }

    /**
     * Can be called any number of times; after the first call it does nothing until a new timer is
     * created.
     */
    private void clearTimerIfRunning() {
        if (autoDismissTimer != null) {
            autoDismissTimer.cancel();
            autoDismissTimer = null;
        }
    }

    /**
     * Starts from the generic message key and swaps in the reason's acknowledgement message only
     * when three things hold: the code is non-empty, it resolves to a reason, and that reason's
     * message is non-empty. Example: a code that resolves to no reason keeps the generic key, and
     * so does a reason with an empty message.
     */
    private String getReasonKey() {
        String reasonKey = "idnow.platform.failureScreen.message";
        if (!TextUtils.isEmpty(reasonCode)) {
            IDnowCancelReason cancelReason = IDnowCancelReasons.getReasonFromAll(reasonCode);
            if (cancelReason != null) {
                String message = cancelReason.getAckMessage();
                if (!TextUtils.isEmpty(message)) {
                    reasonKey = message;
                }
            }
        }
        return reasonKey;
    }

    /**
     * Does nothing once the view is destroyed (layout is null) or while the overlay is already
     * visible, so repeated retry taps do not restart the animation or rewrite the texts.
     */
    public void showComplexLoading() {
        if (complexLoadingLayout != null) {
            if (complexLoadingLayout.getVisibility() == View.VISIBLE) {
                // visible already
                return;
            }
        } else {
            return;
        }
        // Every content view is hidden so that only the overlay remains. This also hides the
        // finish and retry buttons regardless of their earlier state.
        title.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        btnFinished.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        identLabel.setVisibility(View.GONE);
        identId.setVisibility(View.GONE);
        complexLoadingLayout.setVisibility(View.VISIBLE);
        complexLoadingImage.setVisibility(View.VISIBLE);

        // load title and description
        complexLoadingTitle.setText(IDnowTextData.getTextFromKey("idnow.platform.restartScreen.title", "Restarting identification"));
        complexLoadingDescription.setText(IDnowTextData.getTextFromKey("idnow.platform.restartScreen.message", "Please wait while we setup your identification process!"));
        // Overlay texts are coloured white rather than with the TEXT colour used on the main
        // content.
        complexLoadingTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        complexLoadingDescription.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        LottieAnimationHelper.playFromKeyOrRes(complexLoadingImage, "animation_loading.json", StringIds.loading_animation_fallback);
    }

    /**
     * Only hides the overlay and its image; the content views hidden by showComplexLoading are not
     * made visible again.
     */
    public void hideComplexLoading() {
        if (complexLoadingLayout != null && complexLoadingImage != null) {
            complexLoadingLayout.setVisibility(View.GONE);
            complexLoadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * Declares no methods. The button handlers cast it to AbortFragmentCallback to call
     * openFailureUrl and startIdent.
     */
    public interface FragmentCallback {
    }


}
