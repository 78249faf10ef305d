/*
 * Shows the consent screen that must be accepted before identification can start. The start button
 * is enabled only when privacy consent, video-recording consent and network availability all hold.
 * updateStartIdentButtonStatus combines these three and is called from the checkbox listeners, the
 * network callback and state restore. When video recording is not enabled in the DataStore config,
 * the video checkbox is hidden and counted as accepted. Cancel, close and back presses lead
 * through abort popups and fragments to abortIdent, which hands a CANCELLED result to the
 * orchestrator. Pressing start launches IDnowActivity and finishes this activity.
 */
package de.valvidex.core.ui.consent;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivity;
import de.valvidex.core.ui.main.abort.IDnowAbortPopupFragment;
import de.valvidex.core.ui.main.abort.IDnowCancelFeedbackFragment;
import de.valvidex.core.ui.main.abort.IDnowIdentAbortedFragment;
import de.valvidex.core.ui.main.dialog.IDnowUnifiedQuitFragment;
import de.valvidex.core.ui.main.video_recording.IDnowVideoRecordingFragment;
import de.valvidex.core.ui.viewinterface.IDnowAbortCallback;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.UrlLauncher;
import de.valvidex.render.ViewIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.StringIds;

/**
 * Activity showing the terms and privacy consent screen.
 */
@SuppressWarnings("FieldCanBeLocal")
public class IDnowPrivacyActivity extends IDnowBaseActivity implements IDnowAbortPopupFragment.IDnowAbortConfirmationFragmentCallback, IDnowUnifiedQuitFragment.IDnowUnifiedQuitFragmentCallback, IDnowCancelFeedbackFragment.IDnowCancelFeedbackFragmentCallback, IDnowAbortCallback {

    //Consent messages and the links to the privacy policy and the terms.
    private TextView privacyLink, privacyMessage, videoRecMessage, termsLink;

    //The button that starts the identification.
    private IDnowPrimaryButton btnStartIdentId;

    /**
     * Consent checkbox for the terms and privacy policy; this alone gates the start button when
     * video recording is disabled.
     */
    private IDnowLottieCheckBox privacyCheckbox;

    /**
     * Consent checkbox for video recording; initView hides it and checks it when recording is not
     * enabled.
     */
    private IDnowLottieCheckBox videoRecCheckbox;

    /**
     * Checkbox states
     */
    private boolean isPrivacyChecked;
    /**
     * True when the user accepted recording, or when recording is disabled and no consent is
     * asked.
     */
    private boolean isVideoRecChecked;

    /**
     * Restores the consent flags saved by onSaveInstanceState under the same keys, then recomputes
     * the start button.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isPrivacyChecked = savedInstanceState.getBoolean("privacy_checkbox_data");
        // Only true values are pushed into the checkbox; a false one leaves the checkbox as
        // initView set it.
        if (isPrivacyChecked) privacyCheckbox.setChecked(true);
        isVideoRecChecked = savedInstanceState.getBoolean("videorec_checkbox_data");
        if (isVideoRecChecked) videoRecCheckbox.setChecked(true);
        // Network state is queried again here because it may have changed while the activity was
        // recreated.
        updateStartIdentButtonStatus(IDnowCommonUtils.isNetworkAvailable(this));
    }

    /**
     * Initializes the link texts and the fonts
     */
    private void initData() {
        // Link labels come from localized strings; the URLs they open are read separately in the
        // click listeners.
        String terms = LocalizedStrings.get("idnow.platform.consent.v2.terms");
        String privacy = LocalizedStrings.get("idnow.platform.consent.v2.privacyPolicy");
        privacyLink.setText(privacy);
        termsLink.setText(terms);
        IDnowCommonUtils.applyFont(this,privacyMessage,"regular");
        IDnowCommonUtils.applyFont(this,videoRecMessage,"regular");
        IDnowCommonUtils.applyFont(this,privacyLink,"regular");
        IDnowCommonUtils.applyFont(this,termsLink,"regular");
    }

    /**
     * Basic initialization of the View. Adding paint flags, set action and toggling checkbox
     * for terms and condition page
     */
    private void initView() {

        btnStartIdentId = findViewById(ViewIds.start_ident_button);
        // Starts disabled; it is enabled only through updateStartIdentButtonStatus once both
        // consents and the network are present.
        btnStartIdentId.setEnabled(false);

        TextView header = findViewById(ViewIds.header_text);
        header.setText(LocalizedStrings.get("idnow.platform.consent.v2.header"));
        IDnowCommonUtils.applyFont(this,header,"regular");


        TextView cancel = findViewById(ViewIds.cancel_text);
        cancel.setText(LocalizedStrings.get("idnow.platform.consent.v2.cancel"));
        IDnowCommonUtils.applyFont(this,cancel,"regular");
        // ColorStateList picks the first matching state set, and the empty set matches everything,
        // so it must stay last. Pressed text is GRAY_2 and all other states are PRIMARY.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},  // pressed
                new int[]{}             // default
        };

        int[] colors = new int[]{
                IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2),
                IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY)
        };
        ColorStateList green = new ColorStateList(states, colors);
        cancel.setTextColor(green);

        final LottieAnimationView cancelButtonAnimation = findViewById(ViewIds.close_animation);
        LottieHelper.loadAnimation(cancelButtonAnimation, "animation_close.json", RawIds.animation_close);
        // Recolours the animation layer named "disabledState" with the grey button colour.
        LottieHelper.setLayerColor(cancelButtonAnimation, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        cancelButtonAnimation.setOnClickListener(v -> showAbortFragment());
        cancelButtonAnimation.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));


        privacyLink = findViewById(ViewIds.privacy_link);
        // Sets the paint flags to their current value, so the flags do not change.
        privacyLink.setPaintFlags(privacyLink.getPaintFlags());
        privacyLink.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));

        termsLink = findViewById(ViewIds.terms_link);
        termsLink.setPaintFlags(termsLink.getPaintFlags());
        termsLink.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));

        privacyCheckbox = findViewById(ViewIds.privacy_checkbox);
        privacyCheckbox.setContentDescription(de.valvidex.core.util.LocalizedStrings.get("idnow.platform.label.checkbox.unchecked"));
        LottieHelper.loadCheckboxAnimation(privacyCheckbox, "animation_checkbox.json", RawIds.animation_checkbox);


        // Keeps isPrivacyChecked in step with the box and re-evaluates the button on every toggle.
        privacyCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AnalyticsTracker.logEvent("TnC approval checkbox clicked");
            isPrivacyChecked = isChecked;
            updateStartIdentButtonStatus(IDnowCommonUtils.isNetworkAvailable(this));
        });

        privacyMessage =  findViewById(ViewIds.privacy_message);
        privacyMessage.setText(LocalizedStrings.get("idnow.platform.consent.v2.message"));
        privacyMessage.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));


        videoRecCheckbox = findViewById(ViewIds.video_rec_checkbox);
        videoRecCheckbox.setContentDescription(de.valvidex.core.util.LocalizedStrings.get("idnow.platform.label.checkbox.unchecked"));
        LottieHelper.loadCheckboxAnimation(videoRecCheckbox, "animation_checkbox.json", RawIds.animation_checkbox);

        // Same sync as the privacy box, but with no analytics event.
        videoRecCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isVideoRecChecked = isChecked;
            updateStartIdentButtonStatus(IDnowCommonUtils.isNetworkAvailable(this));
        });

        videoRecMessage = findViewById(de.valvidex.render.ViewIds.video_rec_message);
        videoRecMessage.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        // A missing config or a disabled recording config means video consent is not asked. For
        // example, with videoRecordingConfig null, isVideoRecChecked becomes true, so ticking
        // privacy with the network up enables the button.
        if(DataStore.getInstance().videoRecordingConfig != null
                && DataStore.getInstance().videoRecordingConfig.isEnabled()){
            videoRecMessage.setText(de.valvidex.core.util.LocalizedStrings.getWithFallback("idnow.platform.recording.consent.message","I give my consent to record video of steps in the identification process for the purpose of compliance with local regulations."));
        }else {
            videoRecCheckbox.setVisibility(View.GONE);
            videoRecCheckbox.setChecked(true);
            videoRecMessage.setVisibility(View.GONE);
            isVideoRecChecked = true;
        }

        // Tapping the message text toggles the matching checkbox, which fires its change listener.
        privacyMessage.setOnClickListener(view -> privacyCheckbox.toggle());
        videoRecMessage.setOnClickListener(view -> videoRecCheckbox.toggle());

        // Link URLs are resolved from localized strings at click time, not when the view is built.
        privacyLink.setOnClickListener(v -> onPrivacyPolicyClick(LocalizedStrings.get("idnow.platform.consent.privacyPolicy.link")));
        termsLink.setOnClickListener(v -> onTermOfServiceClick(LocalizedStrings.get("idnow.platform.consent.terms.link")));


        btnStartIdentId.setText(LocalizedStrings.get("idnow.platform.consent.v2.proceedButton"));


        btnStartIdentId.setOnClickListener(v -> {
            AnalyticsTracker.logEvent("TnC_Continue Button");
            // Does nothing if a consent is missing. Connectivity is checked again on click because
            // it can change after the button was enabled; when offline, an alert is shown instead
            // of starting.
            if (isPrivacyChecked && isVideoRecChecked) {
                if (IDnowCommonUtils.isNetworkAvailable(this)) {
                    startCameraActivity();
                } else {
                    showBaseAlert(getResources().getString(StringIds.network_error));
                }
            }
        });

        cancel.setOnClickListener(v -> {
            AnalyticsTracker.logEvent("I do not agree Button");
            IDnowAbortPopupFragment.showMe(this, ViewIds.fragment_container, "USER_CANCELLATION_TERMS_DENIED");
        });

        IDnowStyle.styleStatusBar(this);
    }

    /**
     * Shared by the close animation and the back press when no abort fragment is in front.
     */
    private void showAbortFragment() {
        showAbortChoices(this, ViewIds.fragment_container);
        AnalyticsTracker.logEvent("TnC_Cancel Button");
    }

    private void showVideoRecordingFragment(){
        // Empties the fragment container before the recording fragment is added to it.
        ViewGroup mRootLayout = findViewById(ViewIds.fragment_container);
        mRootLayout.removeAllViews();
        IDnowVideoRecordingFragment.showMe(this,ViewIds.fragment_container,0);
    }

    /**
     * Starts the main ident activity, from the parent activity when one is set, and finishes this one.
     */
    private void startCameraActivity() {
        // When the orchestrator holds a parent activity, that activity starts IDnowActivity so the
        // result goes to it. Otherwise this activity starts it.
        Activity parentActivity = IDnowOrchestrator.getInstance().parentActivity;
        Intent intent = new Intent(this ,IDnowActivity.class);
        if (parentActivity != null) {
            parentActivity.startActivityForResult(intent, 0); // here you can use requestcode to differentiate messages from different parent classes
        } else {
            startActivityForResult(intent, 0);
        }

        // Finishes right after launching, so the consent screen does not stay on the back stack.
        finish();
    }


    /**
     * Override function triggered on the user interaction of back button.
     *
     * No Args
     */
    @Override
    public void onBackPressed() {
        // Early break if cancel fragment is currently being displayed and then hit the back button again
        Fragment cancelFeedbackFrag = IDnowCancelFeedbackFragment.findMe(this);
        // When the cancel-feedback fragment is showing, the back press is always consumed. It
        // hides the fragment only if feedback is not required; otherwise the fragment stays.
        if (cancelFeedbackFrag != null && cancelFeedbackFrag.isVisible()) {
            if (!ConfigManager.getInstance().isCancelFeedbackRequired()) {
                IDnowCancelFeedbackFragment.hideMe(this);
            }
            return;
        }

        // Early break if ident aborted fragment is currently being displayed and then hit the back button again
        Fragment identAbortedFrag = IDnowIdentAbortedFragment.findMe(this);
        // Back is swallowed while the aborted screen shows, so the user cannot return to consent
        // from it.
        if (identAbortedFrag != null && identAbortedFrag.isVisible()) {
            // no action will be applied
            return;
        }

        // Any other back press behaves like tapping the close icon.
        showAbortFragment();
    }

    /**
     * This method allows to abort Ident process with any given reason
     *
     * @param reason cancellation reason
     */
    @Override
    public void abortIdent(final String reason) {
        // The reason is stored on the orchestrator before the result is built. The result gets ""
        // for a null reason, while showAbortResult receives the raw reason.
        IDnowOrchestrator.getInstance().setCancellationReason(reason);
        // create result object
        final IDnowResult cancellationResult = new IDnowResult(IDnowResult.ResultType.CANCELLED, reason == null ? "" : reason);
        IDnowOrchestrator.getInstance().showAbortResult(this, ViewIds.fragment_container, reason, cancellationResult);

    }

    /**
     * Called by the abort popup. Hides the popup and, if confirmed, cancels the ident process
     * with terms denied.
     */
    @Override
    public void abortPopupCancelAbortProcess(final Boolean confirmed, String reason) {
        // abort ident only after user click on confirm
        IDnowAbortPopupFragment.hideMe(this);
        // The popup is hidden in both cases; only a confirmation aborts, and it always uses the
        // terms-denied reason.
        if (confirmed) {
            abortIdent("USER_CANCELLATION_TERMS_DENIED");
        }
    }

    /**
     * Override function triggered once destroy life cycle of the activity is started.
     *
     */
    @Override
    public void onDestroy() {
        // Stops the screen timer started in onCreate. Nulling the view fields makes later button
        // updates hit the null guard in updateStartIdentButtonStatus.
        super.onDestroy();
        AnalyticsTracker.stopScreenTimer("TS_TnC Screen");

        privacyCheckbox = null;
        videoRecCheckbox = null;
        privacyMessage = null;
        videoRecMessage = null;
        privacyLink = null;
        termsLink = null;
        btnStartIdentId = null;
    }

    /**
     * Override function triggered once start life cycle of the activity is started.
     *
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.onActivityStart(this);
    }

    /**
     * Override function triggered once stop life cycle of the activity is started.
     *
     */
    @Override
    public void onStop() {
        // Pairs with registerNetworkConnection in onResume, so the network callback is only active
        // while the screen is visible.
        AnalyticsTracker.onActivityStop();
        unRegisterNetworkConnection();
        super.onStop();
    }

    /**
     * Launching privacy policy link.
     */
    public void onPrivacyPolicyClick(String link) {
        AnalyticsTracker.logEvent("Privacy Policy link");
        // Both link handlers log their own event and then share this launcher.
        startWebLink(link);
    }

    /**
     * Launching terms and condition policy link.
     */
    public void onTermOfServiceClick(String link) {
        AnalyticsTracker.logEvent("Terms and Conditions Link");
        startWebLink(link);
    }

    /**
     * Utility function to launch the web view based on the link send.
     *
     */
    private void startWebLink(String link) {
        // Opens the given link through UrlLauncher with this activity as context.
        UrlLauncher.open(this,link);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views.
        setContentView(LayoutIds.activity_privacy);


        // When recording is enabled but the capture helper has no recorder, the video recording
        // fragment is shown and onCreate returns early. Timers, view setup and the network
        // callback are then all skipped.
        if (DataStore.getInstance().videoRecordingConfig != null && DataStore.getInstance().videoRecordingConfig.isEnabled()) {
            de.valvidex.core.capture.video.VideoCaptureHelper video = new de.valvidex.core.capture.video.VideoCaptureHelper(this);

            if (video.recorder == null) {
                showVideoRecordingFragment();
                return;
            }
        }

        AnalyticsTracker.startScreenTimer("TS_TnC Screen");
        AnalyticsTracker.logEvent("TnC Screen shown");


        initView();
        initData();

        // The callback only changes the button and shows alerts; registration happens in onResume
        // and unregistration in onStop.
        setNetworkConnectionCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                // Losing the network disables the button whatever the consent state, and shows the
                // network error alert.
                updateStartIdentButtonStatus(false);
                showBaseAlert(getResources().getString(StringIds.network_error));
            }

            @Override
            public void onAvailable(Network network) {
                // Enabling still requires both consent flags inside updateStartIdentButtonStatus.
                updateStartIdentButtonStatus(true);
            }
        });
    }

    /**
     * Finishes this activity on any result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Close this activity and return back to the parent activity
        finish();
    }

    /**
     * value is network availability. Work is posted to the UI thread because ConnectivityManager
     * network callbacks do not run on the main thread.
     */
    private void updateStartIdentButtonStatus(boolean value){
        runOnUiThread(() -> {
            // The button is null after onDestroy, and also when onCreate returned before initView.
            if (btnStartIdentId != null) {
                btnStartIdentId.setEnabled(isPrivacyChecked && isVideoRecChecked && value);
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putBoolean("privacy_checkbox_data",isPrivacyChecked);
        outState.putBoolean("videorec_checkbox_data",isVideoRecChecked);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the network callback every time the screen returns to the foreground.
        registerNetworkConnection();
    }

    /**
     * Backing out of cancel feedback needs no action on this screen.
     */
    @Override
    public void cancelFeebackCancelAbort() {
    }

    @Override
    public void cancelFeedbackConfirmAbort(String reason) {
        // The feedback fragment supplies the reason, which is passed to abortIdent unchanged.
        abortIdent(reason);
    }

    @Override
    public void unifiedQuitAbortForAlternativeMethod() {
        // Choosing an alternative method aborts with its own fixed reason.
        abortIdent("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD");
    }

    @Override
    public void unifiedQuitCancelAbortProcess() {
        // Dismissing the quit dialog only hides it, and the consent screen stays as it was.
        IDnowUnifiedQuitFragment.hideMe(this);
    }
}
