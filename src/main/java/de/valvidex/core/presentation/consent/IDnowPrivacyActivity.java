/*
 * Shows the consent screen that has to be accepted before the identification camera flow starts.
 * It has a privacy and terms checkbox and, when video recording is enabled in the stored settings,
 * a second checkbox for recording consent. The proceed button is enabled only while every required
 * box is checked and a network connection is up; the checkbox listeners and a network callback
 * both feed updateStartIdentButtonStatus. If recording is enabled but the device's RecorderConfig
 * is not acceptable, the consent views are never built and a video-recording fragment fills the
 * overlay instead. Cancelling runs through popup, quit and feedback fragments whose callbacks end
 * in abortIdent.
 */
package de.valvidex.core.presentation.consent;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import de.valvidex.core.presentation.capture.video.RecorderConfig;
import de.valvidex.core.presentation.feature.IDnowActivity;
import de.valvidex.core.presentation.feature.abort.IDnowAbortPopupFragment;
import de.valvidex.core.presentation.feature.abort.IDnowCancelFeedbackFragment;
import de.valvidex.core.presentation.feature.abort.IDnowIdentAbortedFragment;
import de.valvidex.core.presentation.feature.dialog.IDnowUnifiedQuitFragment;
import de.valvidex.core.presentation.feature.video_recording.IDnowVideoRecordingFragment;
import de.valvidex.core.presentation.viewinterface.IDnowAbortCallback;
import de.valvidex.core.presentation.views.IDnowLottieCheckBox;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;

import app.ident.ui.EmptyResponseCallback;

import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.InsightsTracker;
import app.idnow.support.UrlRedirector;
import app.idnow.support.ViewInsets;
import app.idnow.support.FontCache;

import app.res.ViewIds;
import app.res.LayoutIds;
import app.res.RawIds;
import app.res.StringIds;

public class IDnowPrivacyActivity extends IDnowBaseActivity implements IDnowAbortPopupFragment.IDnowAbortConfirmationFragmentCallback, IDnowUnifiedQuitFragment.IDnowUnifiedQuitFragmentCallback, IDnowCancelFeedbackFragment.IDnowCancelFeedbackFragmentCallback, IDnowAbortCallback {

    private IDnowLottieCheckBox privacyCheckbox;
    private IDnowLottieCheckBox videoRecCheckbox;
    private TextView privacyMessage;
    private TextView videoRecMessage;
    private TextView privacyLink;
    private TextView termsLink;
    /**
     * Consent flags kept in step by the checkbox listeners and restored after recreation.
     * isVideoRecChecked is forced true when recording consent is not asked for.
     */
    private boolean isPrivacyChecked;
    private boolean isVideoRecChecked;
    private IDnowPrimaryButton btnStartIdentId;


    /**
     * The cancel request is fire-and-forget: its response goes to an EmptyResponseCallback, and
     * the result is handed to the orchestrator at once. A null reason becomes an empty result
     * message but is passed to handleAbort unchanged.
     */
    @Override
    public void abortIdent(String abortChoice) {
        // Sends the cancel request for this ident
        IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
        IDnowRestRequestFramework.cancelIdent(IDnowOrchestrator.config.token, orchestrator.shortName,
                new IDnowCancelRequest(abortChoice), new EmptyResponseCallback());

        IDnowResult result = new IDnowResult(IDnowResult.ResultType.CANCELLED,
                (abortChoice == null) ? "" : abortChoice);
        IDnowOrchestrator.getInstance().handleAbort(this, ViewIds.identCaptureOverlay, abortChoice, result);
    }

    /**
     * The popup is closed first, and only a confirmed choice aborts. It uses the same terms-denied
     * reason the cancel button passes when it opens the popup.
     */
    @Override
    public void abortPopupCancelAbortProcess(Boolean cancelAttemptYesNo, String abortChoice) {
        IDnowAbortPopupFragment.hideMe(this);
        if (cancelAttemptYesNo) {
            abortIdent("USER_CANCELLATION_TERMS_DENIED");
        }
    }

    @Override
    public void cancelFeebackCancelAbort() {

    }

    /**
     * The reason is whatever the user picked in the feedback fragment.
     */
    @Override
    public void cancelFeedbackConfirmAbort(String abortMessage) {
        abortIdent(abortMessage);
    }

    /**
     * Any result from a launched activity closes this screen, whatever the request or result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    /**
     * Must run after initView, because the link and message views are looked up there. When a
     * typeface cannot be loaded, that view keeps its default font.
     */
    private void initData() {

        // These keys give only the link labels; the target URLs are read from other keys when a
        // link is clicked.
        String terms = IDnowTextData.getTextFromKey("idnow.platform.consent.v2.terms");
        String privacy = IDnowTextData.getTextFromKey("idnow.platform.consent.v2.privacyPolicy");

        privacyLink.setText(privacy);
        termsLink.setText(terms);

        Typeface robotoFont;
        robotoFont = FontCache.loadTypeface(this, "regular");
        if (robotoFont != null) {
            privacyMessage.setTypeface(robotoFont);
        }

        robotoFont = FontCache.loadTypeface(this, "regular");
        if (robotoFont != null) {
            videoRecMessage.setTypeface(robotoFont);
        }

        robotoFont = FontCache.loadTypeface(this, "regular");
        if (robotoFont != null) {
            privacyLink.setTypeface(robotoFont);
        }

        robotoFont = FontCache.loadTypeface(this, "regular");
        if (robotoFont != null) {
            termsLink.setTypeface(robotoFont);
        }
    }

    /**
     * Looks up the views and wires every listener. The start button begins disabled and is enabled
     * only through updateStartIdentButtonStatus.
     */
    private void initView() {

        btnStartIdentId = findViewById(ViewIds.start_ident_btn);
        btnStartIdentId.setEnabled(false);

        TextView consentTitle = findViewById(ViewIds.privacy_legaltext_title_id);
        String text = IDnowTextData.getTextFromKey("idnow.platform.consent.v2.header");
        consentTitle.setText(text);
        Typeface robotoFont = FontCache.loadTypeface(this, "regular");
        if (robotoFont != null) {
            consentTitle.setTypeface(robotoFont);
        }

        TextView cancel = findViewById(ViewIds.privacy_cancel_title_id);

        String cancelBtnString = "idnow.platform.consent.v2.cancel";

        cancel.setText(IDnowTextData.getTextFromKey(cancelBtnString));
        robotoFont = FontCache.loadTypeface(this, "regular");
        if (robotoFont != null) {
            cancel.setTypeface(robotoFont);
        }

        // A ColorStateList uses the first state set that matches, and the empty set matches every
        // state, so it must stay last. Pressed gives GRAY_2 and anything else gives PRIMARY; with
        // the order swapped, the pressed color would never show.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},  // Pressed
                new int[]{}                                          // Default
        };
        int[] colors = new int[]{
                IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2),
                IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY)
        };

        cancel.setTextColor(new ColorStateList(states, colors));

        LottieAnimationView closeAnimation = findViewById(ViewIds.lottie_consent_close);
        LottieAnimationHelper.playFromKeyOrRes(closeAnimation, "animation_close.json",
                RawIds.animation_close_enabled);
        LottieAnimationHelper.applyColorToLayer(closeAnimation, "disabledState",
                IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        // The close icon opens the abort choices, the same as the back key when no abort fragment
        // is showing.
        closeAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDnowPrivacyActivity.this.showAbortFragment();
            }
        });
        closeAnimation.setContentDescription(IDnowTextData
                .getTextFromKey("idnow.platform.label.close"));


        //Link pharagraphs
        privacyLink = findViewById(ViewIds.privacy_legaltext_link_id_1);
        privacyLink.setPaintFlags(privacyLink.getPaintFlags());
        privacyLink.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));

        termsLink = findViewById(ViewIds.privacy_legaltext_link_id_2);
        termsLink.setPaintFlags(termsLink.getPaintFlags());
        termsLink.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));

        privacyCheckbox = findViewById(ViewIds.privacy_checkbox_id_1);
        privacyCheckbox.setContentDescription(IDnowTextData
                .getTextFromKey("idnow.platform.label.checkbox.unchecked"));
        LottieAnimationHelper.loadAnimationFromKey(privacyCheckbox, "animation_checkbox.json",
                RawIds.animation_checkbox);
        // Each toggle recomputes the button with the network state at that moment. For example,
        // ticking the box while offline keeps the button disabled until onAvailable fires.
        privacyCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            InsightsTracker.recordEvent2("TnC approval checkbox clicked");
            IDnowPrivacyActivity.this.isPrivacyChecked = isChecked;
            updateStartIdentButtonStatus(IDnowCommonUtils.isNetworkConnected(IDnowPrivacyActivity.this));
        });

        privacyMessage = findViewById(ViewIds.privacy_legaltext_id_1);
        privacyMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.consent.v2.message"));

        privacyMessage.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));

        videoRecCheckbox = findViewById(ViewIds.privacy_videorec_checkbox_id_1);
        videoRecCheckbox.setContentDescription(IDnowTextData
                .getTextFromKey("idnow.platform.label.checkbox.unchecked"));
        LottieAnimationHelper.loadAnimationFromKey(videoRecCheckbox, "animation_checkbox.json",
                RawIds.animation_checkbox);
        videoRecCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            IDnowPrivacyActivity.this.isVideoRecChecked = isChecked;
            updateStartIdentButtonStatus(IDnowCommonUtils.isNetworkConnected(IDnowPrivacyActivity.this));
        });

        videoRecMessage = findViewById(ViewIds.privacy_videorec_legaltext_id_1);
        videoRecMessage.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        // When recording is off, the recording checkbox and its text are hidden and the consent
        // counts as given, so the button depends only on the privacy box. setChecked also fires
        // the listener registered above; the flag is set directly as well.
        if (IDnowDataStorageManager.getInstance().getRecording() != null && IDnowDataStorageManager.getInstance().getRecording().isEnabled()) {
            videoRecMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.recording.consent.message",
                    "I give my consent to record video of steps in the identification process for the purpose of compliance with local regulations."));
        } else {
            videoRecCheckbox.setVisibility(View.GONE);
            videoRecCheckbox.setChecked(true);
            videoRecMessage.setVisibility(View.GONE);
            isVideoRecChecked = true;
        }

        // Tapping the legal text toggles its checkbox, which runs the same listener and button
        // update as a direct tap.
        privacyMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyCheckbox.toggle();
            }
        });

        videoRecMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoRecCheckbox.toggle();
            }
        });

        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read from the text data at click time, not when the view is built.
                String privacyLink = IDnowTextData.getTextFromKey("idnow.platform.consent.privacyPolicy.link");
                IDnowPrivacyActivity.this.onPrivacyPolicyClick(privacyLink);
            }
        });


        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String termsLink = IDnowTextData.getTextFromKey("idnow.platform.consent.terms.link");
                IDnowPrivacyActivity.this.onTermOfServiceClick(termsLink);
            }
        });

        btnStartIdentId.setText(IDnowTextData.getTextFromKey("idnow.platform.consent.v2.proceedButton"));
        btnStartIdentId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsightsTracker.recordEvent2("TnC_Continue Button");
                // Consent is checked again even though the button is disabled without it. The
                // network is checked once more because the callback may not have reported a loss
                // yet; when offline, an alert is shown instead of moving on.
                if (isPrivacyChecked && isVideoRecChecked) {
                    // Only proceed while a network connection is available.
                    if (IDnowCommonUtils.isNetworkConnected(IDnowPrivacyActivity.this)) {
                        startCameraActivity();
                    } else {
                        showBaseAlert(getResources().getString(
                                StringIds.N_Q_INTERNET_CONNECTION_LOST));
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsightsTracker.recordEvent2("I do not agree Button");
                // Opens the confirmation popup with the terms-denied reason; its answer comes back
                // through abortPopupCancelAbortProcess.
                IDnowAbortPopupFragment.showMe(IDnowPrivacyActivity.this,
                        ViewIds.identCaptureOverlay,
                        "USER_CANCELLATION_TERMS_DENIED");
            }
        });
    }

    private void showAbortFragment() {
        showAbortChoices(this, ViewIds.identCaptureOverlay);
        InsightsTracker.recordEvent2("TnC_Cancel Button");
    }

    /**
     * The overlay is cleared first so the recording fragment is the only thing shown in it.
     */
    private void showVideoRecordingFragment() {
        ViewGroup layout = findViewById(ViewIds.identCaptureOverlay);
        layout.removeAllViews();
        IDnowVideoRecordingFragment.showMe(this, ViewIds.identCaptureOverlay, 0);
    }

    /**
     * Back never calls the default handler, so it never closes this activity directly; it only
     * drives the abort fragments.
     */
    @Override
    public void onBackPressed() {

        Fragment fragmentById = IDnowCancelFeedbackFragment.findMe(this);
        if (fragmentById != null && fragmentById.isVisible()) {
            // When a reason is mandatory, back is swallowed so the user has to pick a reason or
            // cancel inside the fragment.
            if (IDnowCustomerConfig.getInstance().isAbortChooseReasonMandatory()) {
                return;
            } else {
                IDnowCancelFeedbackFragment.hideMe(this);
            }
        } else {
            // While the aborted fragment is visible, back does nothing; otherwise it opens the
            // abort choices.
            Fragment frag = IDnowIdentAbortedFragment.findMe(this);
            if ((frag == null) || !frag.isVisible()) {
                showAbortFragment();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.fragment_consent);
        ViewInsets.setupInsets(findViewById(ViewIds.privacy_root_layout));

        // This check runs before any view is built. In the recording-fragment branch, no tracking
        // event starts, no network callback is set and the view fields stay null.
        if (IDnowDataStorageManager.getInstance().getRecording() != null && IDnowDataStorageManager.getInstance().getRecording().isEnabled()
                && !new RecorderConfig(this).isAcceptable()) {
            showVideoRecordingFragment();
        } else {
            InsightsTracker.startEvent("TS_TnC Screen");
            InsightsTracker.recordEvent2("TnC Screen shown");

            // initView must come first, because initData writes to the views it looks up.
            initView();
            initData();

            // Network changes drive the button directly; losing the connection also shows an
            // alert.
            setNetworkConnectionCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    updateStartIdentButtonStatus(true);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    updateStartIdentButtonStatus(false);
                    showBaseAlert(getResources().getString(StringIds.N_Q_INTERNET_CONNECTION_LOST));
                }
            });
        }

    }

    /**
     * View references are dropped so that late network callbacks find a null button and skip it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        InsightsTracker.endEvent("TS_TnC Screen");

        privacyCheckbox = null;
        videoRecCheckbox = null;
        privacyMessage = null;
        videoRecMessage = null;
        privacyLink = null;
        termsLink = null;
        btnStartIdentId = null;
    }

    public void onPrivacyPolicyClick(String privacyUrl) {
        InsightsTracker.recordEvent2("Privacy Policy link");
        startWebLink(privacyUrl);
    }

    /**
     * Runs after onCreate has built the views. Only true values are applied, since the boxes start
     * unchecked, and setChecked fires the listeners too. A missing key reads as false.
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        isPrivacyChecked = savedInstanceState.getBoolean("privacy_checkbox_data");
        if (isPrivacyChecked) privacyCheckbox.setChecked(true);

        isVideoRecChecked = savedInstanceState.getBoolean("videorec_checkbox_data");
        if (isVideoRecChecked) videoRecCheckbox.setChecked(true);

        updateStartIdentButtonStatus(IDnowCommonUtils.isNetworkConnected(IDnowPrivacyActivity.this));
    }

    /**
     * Network monitoring is registered here and removed in onStop.
     */
    @Override
    public void onResume() {
        super.onResume();

        registerNetworkConnection();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The checkboxes are missing while the video recording screen is shown instead.
        if (privacyCheckbox != null) {
            // Keys read back in onRestoreInstanceState.
            outState.putBoolean("privacy_checkbox_data", privacyCheckbox.isChecked());
        }
        if (videoRecCheckbox != null) {
            outState.putBoolean("videorec_checkbox_data", videoRecCheckbox.isChecked());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        InsightsTracker.notifyActivityStart(this);
    }

    @Override
    public void onStop() {
        InsightsTracker.stopInsights();

        unRegisterNetworkConnection();

        super.onStop();
    }

    public void onTermOfServiceClick(String termPolicyUrl) {
        InsightsTracker.recordEvent2("Terms and Conditions Link");
        startWebLink(termPolicyUrl);
    }

    @Override
    public void unifiedQuitAbortForAlternativeMethod() {
        abortIdent("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD");
    }

    @Override
    public void unifiedQuitCancelAbortProcess() {
        IDnowUnifiedQuitFragment.hideMe(this);
    }

    /**
     * Launches from the orchestrator's activity when it holds one, so the ident result is
     * delivered there, and otherwise from this screen. This screen finishes right after either
     * launch.
     */
    private void startCameraActivity() {
        Activity parentActivity = IDnowOrchestrator.getInstance().activity;
        Intent identIntent = new Intent(this, IDnowActivity.class);
        if (parentActivity != null) {
            parentActivity.startActivityForResult(identIntent, 0);
        } else {
            startActivityForResult(identIntent, 0);
        }
        finish();
    }

    private void startWebLink(String privacyUrl) {
        UrlRedirector.openUrl(this, privacyUrl);
    }

    /**
     * Posted to the UI thread because the network callbacks may run on another thread. For
     * example, privacy checked and recording hidden (true) but offline gives a disabled button.
     */
    private void updateStartIdentButtonStatus(boolean networkConnected) {
        runOnUiThread(() -> {
            if (btnStartIdentId != null) {
                btnStartIdentId.setEnabled(isPrivacyChecked && isVideoRecChecked && networkConnected);
            }
        });
    }

}
