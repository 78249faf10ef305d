/*
 * Shows the stored signing name for the user to confirm before identification continues. initViews
 * fills the texts from text keys with built-in fallbacks and leaves the confirm button disabled. A
 * network callback, registered in onResume and unregistered in onStop, enables the button when a
 * network is available and disables it with an alert when the network is lost. Confirming launches
 * the consent screen or the main flow and finishes this screen. The close button, the back key and
 * the incorrect-details link lead into abort dialogs, whose callbacks end in abortProcess, which
 * cancels on the server and hands a CANCELLED result to the orchestrator.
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
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.data.dto.api.IDnowCancelRequest;
import de.valvidex.core.domain.network.IDnowRestRequestFramework;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.consent.IDnowPrivacyActivity;
import de.valvidex.core.presentation.feature.IDnowActivity;
import de.valvidex.core.presentation.feature.abort.IDnowAbortPopupFragment;
import de.valvidex.core.presentation.feature.abort.IDnowCancelFeedbackFragment;
import de.valvidex.core.presentation.feature.abort.IDnowIdentAbortedFragment;
import de.valvidex.core.presentation.feature.dialog.IDnowUnifiedQuitFragment;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;

import app.ident.ui.EmptyResponseCallback;

import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.InsightsTracker;
import app.idnow.support.ViewInsets;
import app.idnow.support.FontCache;

import app.res.ViewIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.DimenIds2;

public class IDnowQesNameConfirmingActivity extends IDnowBaseActivity implements
        IDnowAbortPopupFragment.IDnowAbortConfirmationFragmentCallback,
        IDnowUnifiedQuitFragment.IDnowUnifiedQuitFragmentCallback,
        IDnowCancelFeedbackFragment.IDnowCancelFeedbackFragmentCallback {


    /**
     * Kept as a field so the network callbacks can toggle it; set to null in onDestroy.
     */
    private IDnowPrimaryButton btnConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_qes_name_confirming);

        ViewInsets.setupInsets(findViewById(ViewIds.rootLayout));

        initViews();

        // NetworkCallback methods may arrive off the main thread, so both paths change the button
        // through updateStartIdentButtonStatus.
        setNetworkConnectionCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                updateStartIdentButtonStatus(true);
            }

            @Override
            public void onLost(@NonNull Network network) {
                updateStartIdentButtonStatus(false);

                showBaseAlert(getResources().getString(DimenIds2.W0));
            }
        });
    }

    /**
     * Sends the cancel request with the reason code without waiting for an answer
     * (EmptyResponseCallback). It then lets the orchestrator close the flow in container
     * ViewIds.K3 with a CANCELLED result carrying the same code.
     */
    private void abortProcess(String reasonCode) {

        IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
        IDnowRestRequestFramework.cancelIdent(IDnowOrchestrator.config.token, orchestrator.shortName,
                new IDnowCancelRequest(reasonCode), new EmptyResponseCallback());

        IDnowResult result = new IDnowResult(IDnowResult.ResultType.CANCELLED, reasonCode);

        IDnowOrchestrator.getInstance().handleAbort(
                this,
                ViewIds.K3,
                reasonCode,
                result);
    }
    private void initViews() {
        //Close
        LottieAnimationView lottieCloseAnimation = findViewById(ViewIds.closeButton);
        LottieAnimationHelper.playFromKeyOrRes(lottieCloseAnimation, "animation_close.json", StringIds.animation_close);
        LottieAnimationHelper.applyColorToLayer(lottieCloseAnimation, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));

        lottieCloseAnimation.setOnClickListener(view -> showAbortFragment());
        lottieCloseAnimation.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));

        //Header
        TextView textView = findViewById(ViewIds.headerText);
        textView.setText(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.nameConfirmation.header", "Confirm to continue"));

        // set typefaces
        Typeface tf = FontCache.loadTypeface(this, "regular");
        if (tf != null) {
            textView.setTypeface(tf);
        }

        //Message
        textView = findViewById(ViewIds.W2);
        textView.setText(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.nameConfirmation.message", "To begin the signing process, please ensure the name is correct."));
        textView.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));

        // set typefaces
        tf = FontCache.loadTypeface(this, "regular");
        if (tf != null) {
            textView.setTypeface(tf);
        }

        //Name - Label
        textView = findViewById(ViewIds.nameLabel);
        textView.setText(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.nameConfirmation.nameLabel", "Name"));
        textView.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2));


        // set typefaces
        tf = FontCache.loadTypeface(this, "regular");
        if (tf != null) {
            textView.setTypeface(tf);
        }

        //Name - Value
        textView = findViewById(ViewIds.nameValue);
        // Shows whatever the storage manager holds as the signing name; this screen only displays
        // it and never edits it.
        textView.setText(IDnowDataStorageManager.getInstance().getQesName());
        textView.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));


        // set typefaces
        tf = FontCache.loadTypeface(this, "bold");
        if (tf != null) {
            textView.setTypeface(tf);
        }


        //Confirm
        btnConfirm = (IDnowPrimaryButton) findViewById(ViewIds.confirmButton);
        // Stays disabled until onAvailable reports a network, so confirming cannot start without a
        // connection.
        btnConfirm.setEnabled(false);
        btnConfirm.setText(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.nameConfirmation.confirmButton", "Confirm"));
        btnConfirm.setOnClickListener(vv -> {
            InsightsTracker.recordEvent2( "Confirm name_Confirm Button");
            startNextActivity();
        });

        //Incorrect Details
        textView = findViewById(ViewIds.nameDetails);
        textView.setText(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.nameConfirmation.incorrectDetailsButton", "Details incorrect?"));
        textView.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));


        // set typefaces
        tf = FontCache.loadTypeface(this, "regular");
        if (tf != null) {
            textView.setTypeface(tf);
        }


        // Android uses the first state set that matches, and the empty set matches every state, so
        // it must stay last or the pressed color would never apply. The result is GRAY_2 while
        // pressed and PRIMARY otherwise, replacing the plain color set just above.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };

        int[] colors = new int[]{
                IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2),
                IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY)
        };

        ColorStateList myColorList = new ColorStateList(states, colors);
        textView.setTextColor(myColorList);

        textView.setOnClickListener(view -> {
            InsightsTracker.recordEvent2( "Confirm name_Details incorrect Button");
            // Opens the abort popup preset with the name-rejected reason; the user's choice comes
            // back through abortPopupCancelAbortProcess.
            IDnowAbortPopupFragment.showMe(
                    this,
                    ViewIds.K3,
                    "USER_CANCELLATION_ESIGNING_NAME_CONFIRMATION_REJECTED");
        });
    }

    private void showAbortFragment() {
        showAbortChoices(this, ViewIds.K3);
    }

    /**
     * Back never calls super, so it never closes the screen directly. If the cancel-feedback
     * fragment is visible, it hides it unless choosing a reason is mandatory, in which case back
     * does nothing. If the aborted fragment is visible, back also does nothing; otherwise it opens
     * the abort choices.
     */
    @Override
    public void onBackPressed() {
        // back button pressed
        Fragment cancelConfirm = IDnowCancelFeedbackFragment.findMe(this);
        if ((cancelConfirm != null) && cancelConfirm.isVisible()) {

            if (!IDnowCustomerConfig.getInstance().isAbortChooseReasonMandatory()) {
                //Hide abort fragment
                IDnowCancelFeedbackFragment.hideMe(this);
            }
        } else {

            Fragment identAborted = IDnowIdentAbortedFragment.findMe(this);

            if ((identAborted != null) && identAborted.isVisible()) {
                //Nothing to do here
            } else {
                showAbortFragment();
            }
        }
    }

    @Override
    public void abortPopupCancelAbortProcess(Boolean sendFeedBack, String feedbackText) {
        // Always hides the popup; it aborts only when sendFeedBack is true, using feedbackText as
        // the reason code. sendFeedBack is unboxed here, so it must not be null.
        IDnowAbortPopupFragment.hideMe(this);

        if (sendFeedBack) {
            abortProcess(feedbackText);
        }
    }

    @Override
    public void unifiedQuitAbortForAlternativeMethod() {
        abortProcess("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD");
    }

    @Override
    public void unifiedQuitCancelAbortProcess() {
        IDnowUnifiedQuitFragment.hideMe(this);
    }

    @Override
    public void cancelFeedbackConfirmAbort(String reason) {
        abortProcess(reason);
    }

    @Override
    public void cancelFeebackCancelAbort() {
    }
    /**
     * Picks the consent screen when the customer config asks for it, otherwise the main flow.
     * Launching from the orchestrator's stored activity, when one is set, sends the result there
     * instead of here. In either case this screen finishes right after.
     */
    private void startNextActivity() {
        Activity crossActivity = IDnowOrchestrator.getInstance().activity;

        Intent launchIDnowIntent;
        if (IDnowCustomerConfig.getInstance().isShowConsentScreen()) {
            launchIDnowIntent = new Intent(this, IDnowPrivacyActivity.class);
        } else {
            launchIDnowIntent = new Intent(this, IDnowActivity.class);
        }

        if (crossActivity != null) {
            crossActivity.startActivityForResult(launchIDnowIntent, 0);
        } else {
            startActivityForResult(launchIDnowIntent, 0);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        btnConfirm = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume, paired with unRegisterNetworkConnection in onStop.
        registerNetworkConnection();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes on any result, whatever the request or result code.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        InsightsTracker.notifyActivityStart(this);

        InsightsTracker.recordEvent2( "Confirm name screen shown");
        // Paired with endEvent under the same name in onStop, which times how long the screen
        // stays visible.
        InsightsTracker.startEvent( "TS_Confirm name Screen");
    }

    @Override
    public void onStop() {

        InsightsTracker.endEvent( "TS_Confirm name Screen");
        InsightsTracker.stopInsights();
        unRegisterNetworkConnection();

        super.onStop();
    }

    private void updateStartIdentButtonStatus(boolean buttonStatus) {
        // Posted to the UI thread because network callbacks may not run on it. The null check
        // covers a callback that lands after onDestroy has cleared the button.
        runOnUiThread(() -> {
            if (btnConfirm != null) {
                btnConfirm.setEnabled(buttonStatus);
            }
        });
    }
}
