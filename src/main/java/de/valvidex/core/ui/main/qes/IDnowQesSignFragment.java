/*
 * Shows the screen where the user enters a six-digit signing code or asks for a new one. initView
 * binds the views and starts a 30-second countdown, and updateData fills in the localized texts. A
 * text watcher saves any six-character input to DataStore and enables the sign button. Sign and
 * resend both report SessionState.ESIGNING_ENTER_OTP to the host activity; resend first sets the
 * stored code to "RESEND" and restarts the countdown. Network callbacks from the host enable or
 * disable the sign button, and the host reference and view fields are cleared as the fragment's
 * lifecycle ends.
 */
package de.valvidex.core.ui.main.qes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.facetec.sdk.b0;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.DataStore;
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

public class IDnowQesSignFragment extends Fragment implements View.OnClickListener, NetworkStateListener {

    private TextView headerText;
    private TextView mainText;
    private TextView counterText;
    private TextView resendText;
    private EditText code;
    private IDnowPrimaryButton signButton;
    /**
     * True from startCounter until the countdown's onFinish; while it is true, taps on the resend
     * text are ignored.
     */
    private boolean isCounterActive = false;

    /**
     * Host activity, set in onAttach only when it implements IDnowActivityCallback; it is null
     * otherwise and after onDestroy, so every use checks it first.
     */
    private IDnowActivityCallback activityCallback;

    /**
     * Looks the fragment up by its class through IDnowFragmentManager; hideMe and showMe address
     * it by class in the same way.
     */
    public static IDnowQesSignFragment findMe(IDnowBaseActivity activity) {
        return (IDnowQesSignFragment) IDnowFragmentManager.findFragment(activity, IDnowQesSignFragment.class);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowQesSignFragment.class);
    }

    public static void showMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.showFragment(activity, IDnowQesSignFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.qesSignFragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // updateData needs the views that initView bound in onCreateView, so it runs here and not
        // earlier.
        updateData();

        if (this.activityCallback != null) {
            // Registers for network changes only while a view exists; onDestroyView unregisters
            // again.
            this.activityCallback.setOnNetworkChangedCallback(this);
        }

        AnalyticsTracker.logEvent("Verification code Screen shown");
        // Started here and ended in onDestroy, so the timed event covers the fragment from view
        // creation to destruction.
        AnalyticsTracker.startTimedEvent("TS_Verification code screen");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            this.activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The sign button may have been enabled by a six-character code; without network it is
        // turned off again until onNetworkAvailable re-enables it.
        if (!IDnowCommonUtils.isNetworkAvailable(getContext())) {
            this.signButton.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AnalyticsTracker.endTimedEvent("TS_Verification code screen");

        this.activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are dropped so that callbacks arriving after the view is gone, such as the
        // countdown's onFinish or network events, see null and skip their work.
        this.headerText = null;
        this.mainText = null;
        this.code = null;
        this.counterText = null;
        this.resendText = null;
        this.signButton = null;

        if (this.activityCallback != null) {
            this.activityCallback.setOnNetworkChangedCallback(null);
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click, before the click is dispatched by view id.
        IDnowCommonUtils.hideKeyboard(requireActivity(), this.code);

        if (view.getId() == ViewIds.qesSignButton) {
            // The trimmed length is checked again even though the button is only enabled at six
            // characters; the code itself was already saved to DataStore by the text watcher, so
            // only the state is reported here.
            if (this.code != null && this.code.getText().toString().trim().length() == 6) {

                AnalyticsTracker.logEvent("Verification code_Continue Button");
                if (activityCallback != null) {
                    activityCallback.continueInstructionScreenButton(SessionState.ESIGNING_ENTER_OTP);
                }
            }
        } else if (view.getId() == ViewIds.qesSignResendText) {
            if (!isCounterActive) {
                AnalyticsTracker.logEvent("Resend code clicked");
                // Resend reports the same session state as signing; only the stored code differs,
                // set to the RESEND marker in place of a user code.
                DataStore.getInstance().otpCode = "RESEND";
                if (activityCallback != null) {
                    activityCallback.continueInstructionScreenButton(SessionState.ESIGNING_ENTER_OTP);
                }
                // Restarting the countdown sets isCounterActive, which blocks further resends for
                // 30 seconds.
                startCounter();
            }
        } else if(view.getId() == ViewIds.qesSignCloseButton) {
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
        }
    }

    @Override
    public void onNetworkAvailable() {
        if (this.signButton != null) {
            this.signButton.setEnabled(true);
        }
    }

    @Override
    public void onNetworkLost() {
        // The alert only shows while the view exists, because the button null check guards it.
        if (this.signButton != null) {
            this.signButton.setEnabled(false);

            if (this.activityCallback != null) {
                this.activityCallback.showAlertMessage(getResources().getString(StringIds.networkLostAlert));
            }
        }
    }

    private void initView(View view) {
        this.headerText = view.findViewById(ViewIds.qesSignHeaderText);
        IDnowCommonUtils.setFont(getContext(), this.headerText, "regular");
        this.mainText = view.findViewById(ViewIds.qesSignMainText);
        IDnowCommonUtils.setFont(getContext(), mainText, "regular");
        this.code = view.findViewById(ViewIds.qesSignCodeInput);
        IDnowCommonUtils.setFont(getContext(), this.code, "regular");
        this.code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed so surrounding spaces don't count: " 123456 " stores
                // "123456" and enables signing, while five or seven characters disable the button
                // and leave the stored code as it was.
                String code = editable.toString().trim();

                if (code.length() == 6) {
                    DataStore.getInstance().otpCode = code;
                    AnalyticsTracker.logEvent("Code entered");
                    signButton.setEnabled(true);
                } else {
                    signButton.setEnabled(false);
                }
            }
        });
        this.resendText = view.findViewById(ViewIds.qesSignResendText);
        IDnowCommonUtils.setFont(getContext(), this.resendText, "regular");
        this.resendText.setOnClickListener(this);
        this.counterText = view.findViewById(ViewIds.qesSignCounterText);
        IDnowCommonUtils.setFont(getContext(), this.counterText, "regular");
        // startCounter uses counterText and resendText, so both must be found above this call; it
        // does not touch signButton, which is bound afterwards.
        startCounter();
        this.signButton = view.findViewById(ViewIds.qesSignButton);
        // Stays disabled until the watcher sees six characters.
        this.signButton.setEnabled(false);
        this.signButton.setOnClickListener(this);

        LottieAnimationView abortButton = view.findViewById(ViewIds.qesSignCloseButton);
        LottieHelper.loadAnimation(abortButton,"animation_close.json", RawIds.animationClose);
        // Tints the animation's disabledState layer grey; the close button then goes through the
        // same onClick as the other views.
        LottieHelper.setLayerColor(abortButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));

        abortButton.setContentDescription(LocalizedStrings.getString("idnow.platform.label.close"));
        abortButton.setOnClickListener(this);
    }

    private void setCounterText(long time) {
        if (this.counterText != null) {
            // Integer division drops the leftover milliseconds, and %02d pads to two digits: 29999
            // gives "29", and 5000 gives "05".
            int i = (int) (time / (long) 1000);
            this.counterText.setText(b0.a("0:").append(String.format("%02d", i)).toString());
        }
    }

    private void startCounter() {
        // Called from initView and on each resend; it shows the counter and greys the resend text
        // until the timer ends.
        this.counterText.setVisibility(View.VISIBLE);
        this.isCounterActive = true;

        this.resendText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2));

        // 30000 ms in total with 1000 ms ticks; each tick rewrites the counter with the remaining
        // whole seconds.
        int timerTimeMs = 30 * 1000;
        setCounterText(timerTimeMs);

        new CountDownTimer(timerTimeMs, 1000) {
            public void onTick(long millisUntilFinished) {
                setCounterText(millisUntilFinished);
            }

            public void onFinish() {
                // The timer may finish after onDestroyView has nulled the views; in that case the
                // whole reset is skipped, including isCounterActive.
                if(counterText != null && resendText != null) {
                    counterText.setVisibility(View.GONE);
                    isCounterActive = false;

                    // The state list gives GRAY_2 while pressed and PRIMARY otherwise; the empty
                    // state set matches every state, so it has to come last.
                    int[][] states = new int[][] {
                            new int[] { android.R.attr.state_pressed }, // pressed
                            new int[] {} // default
                    };

                    int[] colors = new int[] {
                            IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2), // pressed
                            IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY) // default
                    };

                    ColorStateList myList = new ColorStateList(states, colors);

                    resendText.setTextColor(myList);
                }
            }
        }.start();
    }

    private void updateData() {
        // Each text falls back to the English default given here when no localized string is
        // found.
        this.headerText.setText(LocalizedStrings.getStringOrDefault("idnow.platform.qes.contract.sign.header", "Sign"));
        String messageText = LocalizedStrings.getStringOrDefault("idnow.platform.qes.contract.sign.message", "We have sent a 6-digit code to this mobile number $(number)");
        // $(number) is replaced by the country code, a space and the number, so "+49" and "123"
        // give "+49 123".
        mainText.setText(messageText.replace("$(number)", DataStore.getInstance().phoneCountryCode + " " + DataStore.getInstance().phoneNumber));
        this.code.setHint(LocalizedStrings.getStringOrDefault("idnow.platform.qes.contract.sign.codeHint", "Enter code here"));
        this.resendText.setText(LocalizedStrings.getStringOrDefault("idnow.platform.qes.contract.sign.resendCodeButton", "Resend code"));
        this.signButton.setText(LocalizedStrings.getStringOrDefault("idnow.platform.qes.contract.sign.signButton", "Sign documents"));
    }
}
