/*
 * Shows a terms consent screen where the start button launches IDnowActivity only when the consent
 * checkbox is ticked and a network is available; every other path lets the user abort, ending the
 * ident as cancelled. The flag isPrivacyChecked, set by the checkbox listener, is combined with
 * network status in updateStartIdentButtonStatus. That method is fed both by the checkbox and by
 * the network callback set in onCreate, which is registered in onResume and unregistered in
 * onStop. The abort popups report back through the callback methods, which either hide the popup
 * or call abortProcess. The checkbox state survives recreation under the key
 * "term_of_service_data".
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
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivity;
import de.valvidex.core.ui.main.abort.IDnowAbortPopupFragment;
import de.valvidex.core.ui.main.abort.IDnowCancelFeedbackFragment;
import de.valvidex.core.ui.main.abort.IDnowIdentAbortedFragment;
import de.valvidex.core.ui.main.dialog.IDnowUnifiedQuitFragment;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.render.ViewIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.StringIds;

public class IDnowQesTermsActivity extends IDnowBaseActivity
        implements IDnowAbortPopupFragment.IDnowAbortConfirmationFragmentCallback,
        IDnowUnifiedQuitFragment.IDnowUnifiedQuitFragmentCallback,
        IDnowCancelFeedbackFragment.IDnowCancelFeedbackFragmentCallback {

    private TextView message;
    private IDnowPrimaryButton btnStartIdentId;
    private IDnowLottieCheckBox checkBox;
    /**
     * Mirrors the checkbox state; both the start button's enabled state and its click handler read
     * it.
     */
    private boolean isPrivacyChecked = false;

    /**
     * Stores the reason on the orchestrator, then wraps the same reason in a CANCELLED result and
     * passes both to finishIdent along with the fragment container.
     */
    private void abortProcess(String reason) {
        IDnowOrchestrator.getInstance().setCancellationReason(reason);
        IDnowResult result = new IDnowResult(IDnowResult.ResultType.CANCELLED, reason);
        IDnowOrchestrator.getInstance().finishIdent(IDnowQesTermsActivity.this, ViewIds.fragmentContainer, reason, result);
    }

    /**
     * Must run after setContentView because every view is looked up by id; it also assigns the
     * message, checkBox and btnStartIdentId fields that later lifecycle methods use.
     */
    private void initView() {
        TextView titleTerms = findViewById(ViewIds.termsTitle);
        titleTerms.setText("Terms & Conditions");
        IDnowCommonUtils.setFont(this, titleTerms, "regular");

        TextView cancelBtn = findViewById(ViewIds.cancelButton);
        cancelBtn.setText(LocalizedStrings.get("idnow.platform.consent.v2.cancel"));
        IDnowCommonUtils.setFont(this, cancelBtn, "regular");
        // The pressed state is listed first because a ColorStateList takes the first matching
        // entry and the empty state set matches everything; in the other order the gray pressed
        // color would never show.
        cancelBtn.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2), IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY)}));

        message = findViewById(ViewIds.consentMessage);
        message.setText("I agree to the Terms of Service and Privacy Policy of IDnow and Namirial.");
        message.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        IDnowCommonUtils.setFont(this, message, "regular");

        LottieAnimationView btnClose = findViewById(ViewIds.closeButton);
        LottieHelper.setAnimation(btnClose, "animation_close.json", RawIds.animationClose);
        LottieHelper.setLayerColor(btnClose, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        // The close icon opens the same abort choices as the back button.
        btnClose.setOnClickListener(v -> showAbortFragment());

        btnClose.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));

        checkBox = findViewById(ViewIds.privacyCheckBox);
        checkBox.setContentDescription(LocalizedStrings.get("idnow.platform.label.checkbox.unchecked"));
        LottieHelper.setCheckBoxAnimation(checkBox, "animation_checkbox.json", RawIds.animationCheckbox);

        // Network availability is checked again on each change, so ticking the box while offline
        // still leaves the button disabled.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isPrivacyChecked = isChecked;
            updateStartIdentButtonStatus(IDnowCommonUtils.isNetworkAvailable(this));
        });

        // Tapping the consent text toggles the box, which fires the listener above just like a
        // direct tap.
        message.setOnClickListener(v -> checkBox.toggle());

        btnStartIdentId = findViewById(ViewIds.startIdentButton);
        // Starts disabled; only updateStartIdentButtonStatus enables it.
        btnStartIdentId.setEnabled(false);
        btnStartIdentId.setText(LocalizedStrings.get("idnow.platform.consent.v2.proceedButton"));

        // The click checks consent and current connectivity again: unchecked does nothing, offline
        // shows the no-connection alert, otherwise IDnowActivity starts.
        btnStartIdentId.setOnClickListener(v -> {
            AnalyticsTracker.trackEvent("TnC_Continue Button");
            if (isPrivacyChecked) {
                if (IDnowCommonUtils.isNetworkAvailable(this)) {
                    startCameraActivity();
                } else {
                    showBaseAlert(getResources().getString(StringIds.noInternetConnection));
                }
            }
        });
        // The popup's answer comes back through abortPopupCancelAbortProcess, which uses this same
        // terms-denied reason.
        cancelBtn.setOnClickListener(v -> IDnowAbortPopupFragment.showMe(IDnowQesTermsActivity.this, ViewIds.fragmentContainer, "USER_CANCELLATION_TERMS_DENIED"));
        IDnowStyle.styleStatusBar(this);
    }

    private void startCameraActivity() {
        // When the orchestrator holds a calling activity, IDnowActivity is started from it, so its
        // result is delivered there; otherwise this activity starts it and receives the result.
        Activity idnowActivity = IDnowOrchestrator.getInstance().callingActivity;
        Intent intent = new Intent(this, IDnowActivity.class);
        if (idnowActivity != null) {
            idnowActivity.startActivityForResult(intent, 0);
        } else {
            startActivityForResult(intent, 0);
        }
        // The terms screen closes right away in both branches.
        finish();
    }

    @Override
    public void abortPopupCancelAbortProcess(Boolean NoFeedbackPossible, String cause) {
        IDnowAbortPopupFragment.hideMe(IDnowQesTermsActivity.this);
        // Only a true flag ends the ident as terms denied; otherwise the popup is simply hidden
        // and the user stays on this screen.
        if (NoFeedbackPossible) {
            abortProcess("USER_CANCELLATION_TERMS_DENIED");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its request or result code, closes this screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        // While the cancel feedback is visible, back only closes it unless it is mandatory
        Fragment fragmentCancelFeedback = IDnowCancelFeedbackFragment.findMe(this);
        if (fragmentCancelFeedback != null && fragmentCancelFeedback.isVisible()) {
            if (!ConfigManager.getInstance().isCancelFeedbackMandatory()) {
                IDnowCancelFeedbackFragment.hideMe(this);
            }
            return;
        }
        // While the aborted screen is shown, back is swallowed.
        Fragment fragmentIdentAborted = IDnowIdentAbortedFragment.findMe(this);
        if (fragmentIdentAborted != null && fragmentIdentAborted.isVisible()) {
            return;
        }

        //if not matching any of above condition open the abort popup
        showAbortFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityQesTerms);
        initView();

        // onLost disables the button and alerts the user; onAvailable re-enables it only if
        // consent is also ticked. These callbacks can arrive off the UI thread, which is why the
        // update goes through runOnUiThread.
        setNetworkConnectionCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                updateStartIdentButtonStatus(false);
                showBaseAlert(getResources().getString(StringIds.noInternetConnection));
            }

            @Override
            public void onAvailable(Network network) {
                updateStartIdentButtonStatus(true);
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the key written in onSaveInstanceState.
        isPrivacyChecked = savedInstanceState.getBoolean("term_of_service_data");
        if (isPrivacyChecked) {
            // Clears the box and then toggles it, so it ends checked and the listener above
            // runs once with isChecked true.
            checkBox.setChecked(false);
            checkBox.toggle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network callback is active from resume until stop.
        registerNetworkConnection();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the checkbox's actual state rather than the mirrored flag.
        outState.putBoolean("term_of_service_data", checkBox.isChecked());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stopScreen in onStop.
        AnalyticsTracker.startScreen(this);
    }

    @Override
    public void onStop() {
        AnalyticsTracker.stopScreen();
        unRegisterNetworkConnection();
        super.onStop();
    }

    private void showAbortFragment() {
        showAbortChoices(IDnowQesTermsActivity.this, ViewIds.fragmentContainer);
    }

    /**
     * Callers pass network availability as isIdentCreated; the button is enabled only when that
     * and consent are both true. For example, consent true with the network lost gives a disabled
     * button.
     */
    private void updateStartIdentButtonStatus(boolean isIdentCreated) {
        runOnUiThread(() -> {
            if (btnStartIdentId != null) {
                btnStartIdentId.setEnabled(this.isPrivacyChecked && isIdentCreated);
            }
        });
    }

    /**
     * Implementation of the cancel feedback() callbacks, fragment feedback requested
     *
     * @param causesToQuit The cause of the quit
     */
    @Override
    public void cancelFeedbackConfirmAbort(String causesToQuit) {
        // The cause chosen in the feedback fragment becomes the cancellation reason.
        abortProcess(causesToQuit);
    }

    /**
     * Implementation of the unifiedQuitFragment() callbacks if user wants to try an alternative
     * method.
     */
    @Override
    public void unifiedQuitAbortForAlternativeMethod() {
        abortProcess("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD");
    }

    @Override
    public void unifiedQuitCancelAbortProcess() {
        // Only hides the quit dialog; the ident continues on this screen.
        IDnowUnifiedQuitFragment.hideMe(this);
    }

    @Override
    public void cancelFeebackCancelAbort() {

    }
}
