/*
 * Shows the stored full name and asks the user to confirm it before signing. Confirming opens
 * either the privacy screen or the main identification screen, depending on configuration, and
 * this screen closes. The confirm button starts disabled and follows network availability through
 * a callback that is registered in onResume and removed in onStop. The close button, the back key
 * and the "details incorrect" link all lead to abort dialogs. Each abort route reports the reason
 * to the orchestrator and finishes with a CANCELLED result.
 */
package de.valvidex.core.ui.qes;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.ui.main.IDnowActivity;
import de.valvidex.core.ui.main.abort.IDnowAbortPopupFragment;
import de.valvidex.core.ui.main.abort.IDnowCancelFeedbackFragment;
import de.valvidex.core.ui.main.abort.IDnowIdentAbortedFragment;
import de.valvidex.core.ui.main.dialog.IDnowUnifiedQuitFragment;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.StringIds;
import de.valvidex.render.ViewIds;

public class IDnowQesNameConfirmingActivity extends IDnowBaseActivity
        implements IDnowAbortPopupFragment.IDnowAbortConfirmationFragmentCallback,
        IDnowUnifiedQuitFragment.IDnowUnifiedQuitFragmentCallback,
        IDnowCancelFeedbackFragment.IDnowCancelFeedbackFragmentCallback {

    /**
     * Kept as a field so the network callback can toggle it; it is set to null in onDestroy, and
     * updateStartIdentButtonStatus checks for that.
     */
    private IDnowPrimaryButton btnConfirm;

    /**
     * The reason is reported first, then passed both as the finish reason and inside the CANCELLED
     * result.
     */
    private void abortProcess(String reason) {
        IDnowOrchestrator.getInstance().reportAbort(reason);
        IDnowResult result = new IDnowResult(IDnowResult.ResultType.CANCELLED, reason);
        IDnowOrchestrator.getInstance().finishWithResult(this, ViewIds.fragment_container, reason, result);
    }

    private void initViews() {
        // CLOSE BUTTON
        LottieAnimationView closeButton = findViewById(ViewIds.close_button);
        LottieHelper.setAnimation(closeButton, "animation_close.json", RawIds.animation_close);
        LottieHelper.applyColor(closeButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        closeButton.setOnClickListener(v -> showAbortFragment());
        closeButton.setContentDescription(LocalizedStrings.getString("idnow.platform.label.close"));

        //TITLE
        TextView title = findViewById(ViewIds.title_text);
        // The English fallback is shown when no localized string exists for the key; the other
        // texts below work the same way.
        title.setText(LocalizedStrings.getStringOrDefault("idnow.platform.qes.contract.nameConfirmation.header", "Confirm to continue"));
        IDnowCommonUtils.applyFont(this, title, "regular");


        //BODY MESSAGE
        TextView bodyText = findViewById(ViewIds.message_text);
        bodyText.setText(LocalizedStrings.getStringOrDefault("idnow.platform.qes.contract.nameConfirmation.message",
                "To begin the signing process, please ensure the name is correct."));
        bodyText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        IDnowCommonUtils.applyFont(this, bodyText, "regular");

        //NAME LABEL
        TextView nameLabel = findViewById(ViewIds.name_label);
        nameLabel.setText(LocalizedStrings.getStringOrDefault("idnow.platform.qes.contract.nameConfirmation.nameLabel",
                "Name"));
        nameLabel.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2));
        IDnowCommonUtils.applyFont(this, nameLabel, "regular");

        // NAME VALUE
        TextView nameText = findViewById(ViewIds.name_text);
        nameText.setText(DataStore.getInstance().fullName);
        nameText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        IDnowCommonUtils.applyFont(this, nameText, "bold");

        //CONFIRM BUTTON
        btnConfirm = findViewById(ViewIds.confirm_button);
        // Stays disabled until the network callback's onAvailable enables it, so no confirmation
        // is possible offline.
        btnConfirm.setEnabled(false);
        btnConfirm.setText(LocalizedStrings.getStringOrDefault("idnow.platform.qes.contract.nameConfirmation.confirmButton",
                "Confirm"));
        btnConfirm.setOnClickListener(view -> {
            AnalyticsTracker.logEvent("Confirm name_Confirm Button");
            startNextActivity();
        });


        //BTN_INCORRECT_DETAILS
        TextView btnIncorrectDetails = findViewById(ViewIds.incorrect_details_button);
        btnIncorrectDetails.setText(LocalizedStrings.getStringOrDefault("idnow.platform.qes.contract.nameConfirmation.incorrectDetailsButton",
                "Details incorrect?"));
        btnIncorrectDetails.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
        IDnowCommonUtils.applyFont(this, btnIncorrectDetails, "regular");
        // This replaces the single color set at 273: grey while pressed, primary otherwise. The
        // empty state set must come last because the first matching entry wins.
        btnIncorrectDetails.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2),
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY)
                }
        ));
        btnIncorrectDetails.setOnClickListener(v -> {
            AnalyticsTracker.logEvent("Confirm name_Details incorrect Button");
            // The rejection code travels with the popup and comes back as the reason in
            // abortPopupCancelAbortProcess.
            IDnowAbortPopupFragment.showMe(this, ViewIds.fragment_container, "USER_CANCELLATION_ESIGNING_NAME_CONFIRMATION_REJECTED");
        });

        IDnowStyle.styleStatusBar(this);
    }

    /**
     * A null showPrivacy counts as false. Launching from the calling activity routes the result
     * there. Otherwise this activity receives it, but it finishes at once in either case.
     */
    private void startNextActivity() {
        Activity creditentialActivityReference = IDnowOrchestrator.getInstance().callingActivity;
        Boolean showPrivacy = ConfigManager.getInstance().showPrivacy;

        Intent intent;
        if (showPrivacy != null && showPrivacy) {
            intent = new Intent(this, IDnowPrivacyActivity.class);
        } else {
            intent = new Intent(this, IDnowActivity.class);
        }

        if (creditentialActivityReference != null)
            creditentialActivityReference.startActivityForResult(intent, 0);
        else
            this.startActivityForResult(intent, 0);
        IDnowQesNameConfirmingActivity.this.finish();
    }

    /**
     * IDnowAbortPopupFragment Callbacks
     */
    @Override
    public void abortPopupCancelAbortProcess(Boolean doAbort, String reason) {
        // The popup is hidden whether the user aborts or goes back.
        IDnowAbortPopupFragment.hideMe(this);
        if (doAbort)
            abortProcess(reason);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Any result, whatever its code, closes this screen.
        this.finish();
    }


    /**
     * Back button Handling
     */

    @Override
    public void onBackPressed() {
        // Back is consumed while cancel feedback is visible and only dismisses it when feedback is
        // optional. While the aborted screen shows it does nothing; otherwise it offers the abort
        // choices.
        Fragment cancelFeedbackFragment = IDnowCancelFeedbackFragment.findMe(this);
        if ((cancelFeedbackFragment != null) && (cancelFeedbackFragment.isVisible())) {
            if (!ConfigManager.getInstance().isCancelFeedbackMandatory()) {
                IDnowCancelFeedbackFragment.hideMe(this);
            }
            return;
        }
        Fragment cancelledFragment = IDnowIdentAbortedFragment.findMe(this);
        if ((cancelledFragment != null) && cancelledFragment.isVisible())
            return;
        showAbortFragment();
    }

    /**
     * ACTIVITY LIFECYCLE
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_qes_name_confirming);
        initViews();
        setNetworkConnectionCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                // Losing the network disables confirmation and shows an alert; onAvailable
                // re-enables the button without dismissing that alert.
                updateStartIdentButtonStatus(false);
                showBaseAlert(IDnowQesNameConfirmingActivity.this.getResources().getString(StringIds.network_lost_message));
            }

            @Override
            public void onAvailable(Network network) {
                updateStartIdentButtonStatus(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        btnConfirm = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerNetworkConnection();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The timed event started here is ended in onStop, so it measures each visible period of
        // the screen.
        AnalyticsTracker.startSession(this);
        AnalyticsTracker.logEvent("Confirm name screen shown");
        AnalyticsTracker.startTimedEvent("TS_Confirm name Screen");
    }

    @Override
    public void onStop() {
        AnalyticsTracker.endTimedEvent("TS_Confirm name Screen");
        AnalyticsTracker.endSession();
        unRegisterNetworkConnection();
        super.onStop();
    }

    private void showAbortFragment() {
        showAbortChoices(this, ViewIds.fragment_container);
    }

    private void updateStartIdentButtonStatus(boolean isEnabled) {
        // Network callbacks may arrive off the UI thread, so the change is posted there. The null
        // check covers a callback that lands after onDestroy.
        runOnUiThread(() -> {
            if (btnConfirm != null) {
                btnConfirm.setEnabled(isEnabled);
            }
        });
    }

    @Override
    public void cancelFeedbackConfirmAbort(String reason) {
        abortProcess(reason);
    }

    @Override
    public void cancelFeebackCancelAbort() {
        // Nothing to do
    }

    @Override
    public void unifiedQuitAbortForAlternativeMethod() {
        // A fixed reason code marks the switch to another identification method.
        abortProcess("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD");
    }

    @Override
    public void unifiedQuitCancelAbortProcess() {
        // Only closes the quit dialog; no abort is reported.
        IDnowUnifiedQuitFragment.hideMe(this);
    }
}
