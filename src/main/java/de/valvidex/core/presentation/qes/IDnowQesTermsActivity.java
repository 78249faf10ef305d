/*
 * Shows a consent screen where a checkbox, also toggled by tapping the message text, gates a start
 * button that is enabled only while the box is ticked and the device is online. The network
 * callback is set in onCreate, registered in onResume and released in onStop. It re-evaluates the
 * button and warns when the connection drops. Starting launches IDnowActivity and finishes this
 * screen. Cancel, close and back open abort or quit fragments whose callbacks lead to
 * abortProcess, which sends a cancel request and hands a CANCELLED result to the orchestrator; the
 * tick survives recreation through the saved-state bundle.
 */
package de.valvidex.core.presentation.qes;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.data.dto.api.IDnowCancelRequest;
import de.valvidex.core.domain.network.IDnowRestRequestFramework;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.feature.IDnowActivity;
import de.valvidex.core.presentation.feature.abort.IDnowAbortPopupFragment;
import de.valvidex.core.presentation.feature.abort.IDnowCancelFeedbackFragment;
import de.valvidex.core.presentation.feature.abort.IDnowIdentAbortedFragment;
import de.valvidex.core.presentation.feature.dialog.IDnowUnifiedQuitFragment;
import de.valvidex.core.presentation.views.IDnowLottieCheckBox;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;

import app.ident.ui.EmptyResponseCallback;

import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.InsightsTracker;
import app.idnow.support.FontCache;

import app.res.ViewIds;
import app.res.LayoutIds;
import res.RawIds;
import app.res.StringIds;

/**
 * IDnowQesTermsActivity presents the Terms and Conditions page for the QES flow.
 */
public class IDnowQesTermsActivity extends IDnowBaseActivity
        implements IDnowAbortPopupFragment.IDnowAbortConfirmationFragmentCallback,
        IDnowUnifiedQuitFragment.IDnowUnifiedQuitFragmentCallback,
        IDnowCancelFeedbackFragment.IDnowCancelFeedbackFragmentCallback {

    private IDnowLottieCheckBox checkBox;
    private IDnowPrimaryButton  btnStartIdentId;
    private TextView            message;
    /**
     * Mirror of the checkbox state, read by the start button's click handler and by
     * updateStartIdentButtonStatus; written by the checked-change listener and by
     * onRestoreInstanceState.
     */
    private boolean isPrivacyChecked = false;

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityQesTerms);
        initView();
        // The callback is only stored here; registerNetworkConnection in onResume and
        // unRegisterNetworkConnection in onStop decide when it receives events.
        setNetworkConnectionCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // ConnectivityManager calls this off the UI thread, which is why
                // updateStartIdentButtonStatus posts to the UI thread itself. Availability alone
                // does not enable the button, which also needs the tick.
                updateStartIdentButtonStatus(true);
            }

            @Override
            public void onLost(Network network) {
                // Losing the network disables the button and shows the alert at once, even when
                // the box is unticked.
                updateStartIdentButtonStatus(false);
                showBaseAlert(getResources().getString(StringIds.noInternetConnection));
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The live view state is saved, not isPrivacyChecked, under the same key that
        // onRestoreInstanceState reads back.
        outState.putBoolean("term_of_service_data", checkBox.isChecked());
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isPrivacyChecked = savedInstanceState.getBoolean("term_of_service_data");
        // Forcing unchecked and then toggling makes the box end up ticked whatever state the view
        // itself restored, and it goes through toggle just as a tap on the message does.
        if (isPrivacyChecked) {
            checkBox.setChecked(false);
            checkBox.toggle();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        InsightsTracker.notifyActivityStart(this);
    }

    @Override
    public void onStop() {
        // Tracking and the network callback are torn down before super.onStop; the callback is
        // registered again on the next onResume.
        InsightsTracker.stopInsights();
        unRegisterNetworkConnection();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerNetworkConnection();
    }

    @Override
    public void onBackPressed() {
        // Back never reaches super, so it never closes the screen directly. While the
        // cancel-feedback fragment is visible, back hides it only when choosing an abort reason is
        // optional, and otherwise does nothing.
        androidx.fragment.app.Fragment cancelFeedbackFragment =
                IDnowCancelFeedbackFragment.findMe(this);
        if (cancelFeedbackFragment != null && cancelFeedbackFragment.isVisible()) {
            if (!IDnowCustomerConfig.getInstance().isAbortChooseReasonMandatory()) {
                IDnowCancelFeedbackFragment.hideMe(this);
            }
        } else {
            androidx.fragment.app.Fragment failureFragment =
                    IDnowIdentAbortedFragment.findMe(this);
            // When the aborted fragment is already showing, back is swallowed; in every other case
            // it opens the abort choices, as the close icon does.
            if (failureFragment == null || !failureFragment.isVisible()) {
                showAbortFragment();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result, whatever its codes, finishes this screen.
        finish();
    }

    // -------------------------------------------------------------------------
    // initView
    // -------------------------------------------------------------------------

    private void initView() {
        TextView title = findViewById(ViewIds.termsTitle);
        title.setText("Terms & Conditions");
        Typeface robotoRegular =
                FontCache.loadTypeface(IDnowQesTermsActivity.this, "regular");
        if (robotoRegular != null) title.setTypeface(robotoRegular);

        TextView backButton = findViewById(ViewIds.termsCancel);
        backButton.setText(IDnowTextData.getTextFromKey("idnow.platform.consent.v2.cancel"));
        Typeface ioptikaRegular =
                FontCache.loadTypeface(IDnowQesTermsActivity.this, "regular");
        if (ioptikaRegular != null) backButton.setTypeface(ioptikaRegular);

        // The empty state set matches every state, so it must stay last; placed first, it would
        // win over the pressed entry and GRAY_2 would never show.
        int[][] states = {
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        int[] colors = {
                IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2),
                IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY)
        };
        backButton.setTextColor(new ColorStateList(states, colors));

        message = findViewById(ViewIds.termsMessage);
        message.setText("I agree to the Terms of Service and Privacy Policy of Acme Verify and Trustco.");
        message.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        TextView msg = message;
        Typeface ioptikaRegular2 =
                FontCache.loadTypeface(IDnowQesTermsActivity.this, "regular");
        if (ioptikaRegular2 != null) msg.setTypeface(ioptikaRegular2);

        LottieAnimationView close = findViewById(ViewIds.closeButton);
        LottieAnimationHelper.playFromKeyOrRes(close,
                "animation_close.json", RawIds.animationClose);
        LottieAnimationHelper.applyColorToLayer(close,
                "disabledState",
                IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        close.setOnClickListener(v -> IDnowQesTermsActivity.this.showAbortFragment());
        close.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));

        checkBox = findViewById(ViewIds.termsCheckBox);
        checkBox.setContentDescription(IDnowTextData.getTextFromKey(
                "idnow.platform.label.checkbox.unchecked"));
        LottieAnimationHelper.loadAnimationFromKey(checkBox,
                "animation_checkbox.json", RawIds.animationCheckbox);
        // Each change stores the new flag and recomputes the button from a fresh connectivity
        // check, so ticking the box while offline keeps the button disabled.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            IDnowQesTermsActivity.this.isPrivacyChecked = isChecked;
            updateStartIdentButtonStatus(
                    IDnowCommonUtils.isNetworkConnected(IDnowQesTermsActivity.this));
        });
        message.setOnClickListener(v -> checkBox.toggle());

        btnStartIdentId = findViewById(ViewIds.startIdentButton);
        // Stays disabled until the listener sees a tick together with a connection.
        btnStartIdentId.setEnabled(false);
        btnStartIdentId.setText(IDnowTextData.getTextFromKey(
                "idnow.platform.consent.v2.proceedButton"));
        // Both conditions are checked again on tap. An unticked box does nothing beyond recording
        // the event, and a missing connection shows the alert instead of starting.
        btnStartIdentId.setOnClickListener(v -> {
            InsightsTracker.recordEvent2("TnC_Continue Button");
            if (isPrivacyChecked) {
                if (IDnowCommonUtils.isNetworkConnected(IDnowQesTermsActivity.this)) {
                    startCameraActivity();
                } else {
                    showBaseAlert(getResources().getString(StringIds.noInternetConnection));
                }
            }
        });

        // The popup answers through abortPopupCancelAbortProcess, which aborts only on its
        // negative choice.
        backButton.setOnClickListener(v -> IDnowAbortPopupFragment.showMe(
                IDnowQesTermsActivity.this,
                ViewIds.fragmentContainer,
                "USER_CANCELLATION_TERMS_DENIED"));
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private void startCameraActivity() {
        // When the orchestrator holds an activity, the camera screen is started from it, so its
        // result goes there and not here; this screen finishes right away in both branches.
        Activity previousActivity = IDnowOrchestrator.getInstance().activity;
        Intent intent = new Intent(this, IDnowActivity.class);
        if (previousActivity != null) {
            previousActivity.startActivityForResult(intent, 0);
        } else {
            startActivityForResult(intent, 0);
        }
        finish();
    }

    private void showAbortFragment() {
        showAbortChoices(this, ViewIds.fragmentContainer);
    }

    private void abortProcess(String reasonCode) {
        IDnowOrchestrator instance = IDnowOrchestrator.getInstance();
        // The same reason code goes into the cancel request to the server and into the CANCELLED
        // result passed to handleAbort, so both report one reason.
        IDnowRestRequestFramework.cancelIdent(
                IDnowOrchestrator.config.token,
                instance.shortName,
                new IDnowCancelRequest(reasonCode),
                new EmptyResponseCallback());
        IDnowResult result = new IDnowResult(IDnowResult.ResultType.CANCELLED, reasonCode);
        IDnowOrchestrator.getInstance().handleAbort(this, ViewIds.fragmentContainer, reasonCode, result);
    }

    private void updateStartIdentButtonStatus(boolean isNetworkConnected) {
        // Posting to the UI thread lets network callbacks call this from their own thread. The
        // button is enabled only when both are true: ticked but offline, or online but unticked,
        // leaves it disabled.
        runOnUiThread(() -> {
            if (btnStartIdentId != null) {
                btnStartIdentId.setEnabled(isPrivacyChecked && isNetworkConnected);
            }
        });
    }

    // -------------------------------------------------------------------------
    // Callback implementations
    // -------------------------------------------------------------------------

    @Override
    public void cancelFeedbackConfirmAbort(String reasonCode) {
        this.abortProcess(reasonCode);
    }

    @Override
    public void cancelFeebackCancelAbort() {
    }

    @Override
    public void abortPopupCancelAbortProcess(Boolean isNegative,
                                             String reasonCode) {
        // The popup is hidden for either answer; only a negative answer aborts, always with the
        // terms-denied code whatever reasonCode carries.
        IDnowAbortPopupFragment.hideMe(this);
        if (isNegative) {
            abortProcess("USER_CANCELLATION_TERMS_DENIED");
        }
    }

    @Override
    public void unifiedQuitCancelAbortProcess() {
        // Closing the quit dialog keeps the user on the terms screen with the tick unchanged.
        IDnowUnifiedQuitFragment.hideMe(this);
    }

    @Override
    public void unifiedQuitAbortForAlternativeMethod() {
        // Aborts with its own reason code, so the result states that the user chose another
        // method.
        abortProcess("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD");
    }
}
