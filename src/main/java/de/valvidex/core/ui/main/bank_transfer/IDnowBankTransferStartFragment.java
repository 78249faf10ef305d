/*
 * Shows the bank transfer landing screen, with an intro animation, a localized title and message,
 * a continue button and a close control. Views are bound in onCreateView and filled in
 * onViewCreated, which also registers this fragment with the host activity for network changes.
 * The continue button is disabled while there is no network and is enabled again by the network
 * callbacks. Pressing it disables it and passes BANKTRANSFER_START to the activity, while the
 * close control asks the activity to confirm the abort. Views and the network listener are
 * released in onDestroyView, and the activity reference in onDestroy.
 */
package de.valvidex.core.ui.main.bank_transfer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.network.NetworkStateListener;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.StringIds;
import de.valvidex.render.ViewIds;

public class IDnowBankTransferStartFragment extends Fragment implements View.OnClickListener, NetworkStateListener {

    /**
     * Set only when the hosting context implements IDnowActivityCallback and null otherwise, so
     * every use checks it first.
     */
    private IDnowActivityCallback activityCallback;

    private IDnowPrimaryButton continueButton;
    private TextView instructionTitle;
    private TextView instructionMessage;
    private LottieAnimationView instructionAnimation;

    private void initView(View view) {
        instructionAnimation = view.findViewById(ViewIds.instructionAnimation);
        instructionTitle = view.findViewById(ViewIds.instructionTitle);
        IDnowCommonUtils.applyFont(getContext(), instructionTitle, "medium");
        instructionMessage = view.findViewById(ViewIds.instructionMessage);
        IDnowCommonUtils.applyFont(getContext(), instructionMessage, "regular");
        continueButton = view.findViewById(ViewIds.continueButton);
        continueButton.setOnClickListener(this);

        // The close control is a Lottie view whose "disabledState" layer is tinted with the grey
        // button color.
        LottieAnimationView backBtn = view.findViewById(ViewIds.closeButton);
        LottieHelper.loadAnimation(backBtn, "animation_close.json", RawIds.animationClose);
        LottieHelper.setLayerColor(backBtn, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        backBtn.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));

        backBtn.setOnClickListener(this);
    }

    /**
     * Prepare all static text values and labels on screen
     */
    private void updateData() {
        LottieHelper.loadAnimation(instructionAnimation, "animation_intro_bank_transfer.json", RawIds.animationIntroBankTransfer);
        instructionAnimation.setVisibility(View.VISIBLE);
        // getOrDefault falls back to the English text given here when no localized string exists
        // for the key.
        instructionTitle.setText(LocalizedStrings.getOrDefault("idnow.platform.banktransfer.landing.header", "Bank Transfer"));
        instructionMessage.setText(LocalizedStrings.getOrDefault("idnow.platform.banktransfer.landing.message", "Login to your bank account and transfer 1 cent"));
        continueButton.setText(LocalizedStrings.getOrDefault("idnow.platform.banktransfer.landing.continueButton", "Start Bank Transfer"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            this.activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.continueButton) {
            // Disabling the button before calling the activity keeps a repeated tap from sending
            // the start state a second time.
            continueButton.setEnabled(false);
            AnalyticsTracker.trackEvent("Bank transfer landing button");
            if (activityCallback != null) {
                activityCallback.continueInstructionScreenButton(SessionState.BANKTRANSFER_START);
            }
        } else if (v.getId() == ViewIds.closeButton) {
            // Aborting is not done here; the activity decides after showing its confirmation.
            if(activityCallback != null)
                activityCallback.showAbortConfirmation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragmentBankTransferStart, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the timed event started in onViewCreated, so it measures how long this screen
        // existed.
        AnalyticsTracker.endTimedEvent("TS_Bank transfer landing screen");
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        continueButton = null;
        instructionTitle = null;
        instructionMessage = null;
        instructionAnimation = null;

        // Unregisters so that the activity stops delivering network events once the view fields
        // below are null.
        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(null);
        }
    }

    @Override
    public void onNetworkAvailable() {
        // Network callbacks can arrive after onDestroyView has cleared the views, hence the null
        // check.
        if (continueButton != null) {
            continueButton.setEnabled(true);
        }
    }

    @Override
    public void onNetworkLost() {
        if (continueButton != null) {
            // The alert is shown only while the view exists, because the check above covers the
            // whole block.
            continueButton.setEnabled(false);
            if (activityCallback != null) {
                activityCallback.showAlertMessage(getResources().getString(StringIds.networkLostMessage));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks connectivity on every resume so the button is disabled when offline; only
        // onNetworkAvailable enables it again.
        if(!IDnowCommonUtils.isNetworkAvailable(getContext())){
            continueButton.setEnabled(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // updateData relies on the view fields bound by initView, which onCreateView has already
        // run.
        updateData();

        if (activityCallback != null) {
            // From here on, onNetworkAvailable and onNetworkLost drive the enabled state of the
            // continue button.
            activityCallback.setOnNetworkChangedCallback(this);
        }
        AnalyticsTracker.trackEvent("Bank transfer landing screen shown");
        AnalyticsTracker.startTimedEvent("TS_Bank transfer landing screen");
    }

    /**
     * These static helpers delegate to IDnowFragmentManager, using this class as the key to
     * locate, hide or show the fragment.
     */
    public static IDnowBankTransferStartFragment findMe(IDnowBaseActivity activity) {
        return (IDnowBankTransferStartFragment) IDnowFragmentManager.findFragment(activity, IDnowBankTransferStartFragment.class);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowBankTransferStartFragment.class);
    }

    public static void showMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.showFragment(activity, IDnowBankTransferStartFragment.class);
    }
}
