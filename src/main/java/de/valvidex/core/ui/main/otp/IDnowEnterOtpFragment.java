/*
 * Runs a phone-number verification screen where the user enters a six-character code sent by SMS.
 * Typing enables the submit button only at exactly six characters. Submit and resend are sent as
 * IDnowEnterOtpData commands through the activity callback, and each result comes back through
 * onOtpResponse, which switches on the result and updates the views. Per-request flags are reset
 * when a request is sent, so that response is shown only once, and a 26-second countdown starting
 * 5 seconds after a successful resend locks resending. Network callbacks enable and disable the
 * controls, and views are nulled in onDestroyView, so delayed work checks getView() or null first.
 */
package de.valvidex.core.ui.main.otp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.dto.IDnowEnterOtpData;
import de.valvidex.core.network.NetworkStateListener;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.ui.main.abort.IDnowAbortPopupFragment;
import de.valvidex.core.ui.views.IDnowCustomToastPopup;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.ColorIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.StringIds;
import de.valvidex.render.ViewIds;

public class IDnowEnterOtpFragment extends Fragment implements View.OnClickListener, NetworkStateListener {
    /**
     * Both popups are created once and reused for every failure message, and cleanup() destroys
     * both before the screen leaves.
     */
    private final IDnowCustomToastPopup otpFailedCustomToastPopup = new IDnowCustomToastPopup();
    private final IDnowCustomToastPopup resendFailedCustomToastPopup = new IDnowCustomToastPopup();
    private IDnowActivityCallback activityCallback;
    private LottieAnimationView imageLoading;
    private LottieAnimationView imageSuccess;
    private TextView headerText;
    private TextView resendDoneText;
    private LinearLayoutCompat resendHolder;
    private TextView mainText;
    private TextView counterText;
    private TextView btnNumberNotCorrect;
    private EditText code;
    private TextView resendText;
    private IDnowPrimaryButton submitButton;
    /**
     * Set while the resend countdown runs; the resend click handler checks this flag rather than
     * the view's enabled state.
     */
    private boolean isCounterActive = false;
    private CountDownTimer countDownTimer;
    /**
     * The four handled flags make each response act once per request: submitOtpCode resets the OTP
     * pair and the resend click resets the resend pair.
     */
    private boolean isResendDoneHandled = false;
    private boolean isResendFailedHandled = false;
    private boolean isOtpFailedHandled = false;
    private boolean isSuccessHandled = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onAttach only sets the callback when the host implements the interface, so it may stay
        // null; every use below is guarded.
        activityCallback = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_enter_otp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // With ADJUST_NOTHING the keyboard covers part of the window instead of resizing or
        // panning the layout.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Needs initView first, since it writes texts into the views found there.
        updateData();
        if (activityCallback != null) {
            // Registers this fragment for network changes while its views exist; onDestroyView
            // unregisters it with null.
            activityCallback.setOnNetworkChangedCallback(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        headerText = null;
        mainText = null;
        code = null;
        counterText = null;
        resendText = null;
        submitButton = null;
        resendHolder = null;
        resendDoneText = null;
        btnNumberNotCorrect = null;
        imageLoading = null;
        imageSuccess = null;

        // Unregistering here stops onNetworkAvailable and onNetworkLost from reaching a fragment
        // whose views were just nulled.
        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == de.valvidex.render.ViewIds.submit_button) {
            submitOtpCode();
        } else if (v.getId() == ViewIds.resend_text) { // resend text

            // While the countdown runs, a tap on resend does nothing. Otherwise the resend row
            // hides, loading shows, and an OTP_RESEND command with an empty code goes out.
            if (!isCounterActive) {
                IDnowCommonUtils.hideKeyboard(requireActivity(), code);
                resendHolder.setVisibility(View.GONE);
                onLoadingChange(true);

                // Cleared before sending so the RESEND_DONE or RESEND_FAILED answer to this
                // request is handled again.
                isResendDoneHandled = false;
                isResendFailedHandled = false;
                if (activityCallback != null) {
                    activityCallback.sendCommandFromUiToController(
                            new IDnowEnterOtpData(SessionState.ENTER_OTP, OtpAuthOperation.OTP_RESEND,
                                    ""));
                }
            }

        } else if (v.getId() == ViewIds.image_close) { // abort button

            IDnowCommonUtils.hideKeyboard(requireActivity(), code);
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }

        } else if (v.getId() == ViewIds.btn_number_not_correct) {

            // Opens the abort popup with the incorrect-phone-number reason instead of the generic
            // abort confirmation used by the close button.
            IDnowAbortPopupFragment.showMe((IDnowBaseActivity)requireActivity(), "USER_CANCELLATION_INCORRECT_PHONE_NUMBER");

        }
    }

    private void submitOtpCode() {
        // Any length other than six is ignored without feedback. Example: five typed characters
        // leave the method without sending anything.
        if (code.getText().length() == 6) {
            isOtpFailedHandled = false;
            isSuccessHandled = false;
            // Submit stays disabled until a response arrives, blocking a second confirm;
            // OTP_FAILED re-enables it if six characters are still present.
            submitButton.setEnabled(false);
            onLoadingChange(true);

            IDnowCommonUtils.hideKeyboard(requireActivity(), code);

            if (activityCallback != null) {
                activityCallback.sendCommandFromUiToController(new IDnowEnterOtpData(SessionState.ENTER_OTP,
                        OtpAuthOperation.OTP_CONFIRM, code.getText().toString()));
            }
        }
    }

    /**
     * Finds and styles every view, wires click and text listeners to this fragment, and sets the
     * resend link to its active look.
     */
    private void initView(View v) {
        headerText = v.findViewById(ViewIds.header_text);
        IDnowCommonUtils.setFont(getContext(), headerText, "medium");
        mainText = v.findViewById(ViewIds.main_text);
        IDnowCommonUtils.setFont(getContext(), mainText, "regular");
        mainText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));

        code = v.findViewById(ViewIds.otp_code);
        Context context = requireContext();
        Drawable background = code.getBackground();
        // The rounded corners, fill and 1-pixel border are applied only when the input's
        // background is a GradientDrawable; any other background is left as it is.
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setCornerRadius(IDnowCommonUtils.dpToPx(context, ConfigManager.getInstance().getCornerRadius()));
            gradientDrawable.setColor(ContextCompat.getColor(context, ColorIds.input_background));
            gradientDrawable.setStroke(1, ContextCompat.getColor(context, ColorIds.input_border));
        }
        IDnowCommonUtils.setFont(getContext(), code, "regular");
        code.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_1));
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims before counting, so leading or trailing spaces do not count toward the six
                // characters.
                String st = s.toString().trim();
                submitButton.setEnabled(st.length() == 6);
            }
        });

        code.setOnEditorActionListener((v1, actionId, event) -> {
            // The keyboard's done action submits only with exactly six characters. Returning false
            // lets the editor's default handling of the action continue.
            if (actionId == EditorInfo.IME_ACTION_DONE && code.getText().length() == 6) {
                submitOtpCode();
            }
            return false;
        });

        resendText = v.findViewById(ViewIds.resend_text);
        IDnowCommonUtils.setFont(getContext(), resendText, "medium");
        resendText.setOnClickListener(this);

        counterText = v.findViewById(ViewIds.counter_text);
        IDnowCommonUtils.setFont(getContext(), counterText, "regular");

        submitButton = v.findViewById(de.valvidex.render.ViewIds.submit_button);
        // Sets the initial enabled state, since the text watcher only runs on later text changes.
        submitButton.setEnabled(code.getText().length() == 6);
        submitButton.setOnClickListener(this);

        resendHolder = v.findViewById(ViewIds.resend_holder);
        resendDoneText = v.findViewById(ViewIds.resend_done_text);
        resendDoneText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        IDnowCommonUtils.setFont(getContext(), resendDoneText, "regular");

        btnNumberNotCorrect = v.findViewById(ViewIds.btn_number_not_correct);
        IDnowCommonUtils.setFont(getContext(), btnNumberNotCorrect, "medium");
        // ColorStateList picks the first state set that matches, and the empty set matches every
        // state, so the pressed entry must come first.
        ColorStateList tintList = new ColorStateList(
                new int[][]{
                        new int[]{ android.R.attr.state_pressed }, // pressed
                        new int[]{} // default (fallback)
                },
                new int[]{
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2), // Pressed color
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON)  // Default color
                }
        );


        btnNumberNotCorrect.setTextColor(tintList);
        btnNumberNotCorrect.setOnClickListener(this);

        LottieAnimationView imageClose = v.findViewById(ViewIds.image_close);
        LottieHelper.playAnimation(imageClose, "animation_close.json", RawIds.animation_close);
        LottieHelper.setLayerColor(imageClose, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        imageClose.setContentDescription(LocalizedStrings.getString("idnow.platform.label.close"));
        imageClose.setOnClickListener(this);

        imageLoading = v.findViewById(ViewIds.image_loading);
        imageSuccess = v.findViewById(ViewIds.image_success);

        // Starts the screen with the counter hidden, the flag clear, and resend shown as tappable.
        enableResend();
    }

    /**
     * Starts the loading animation only when it is not already visible, so repeated calls with
     * true do not restart it; false simply hides it.
     */
    private void onLoadingChange(boolean isLoading) {
        if (isLoading) {
            if (imageLoading != null && imageLoading.getVisibility() != View.VISIBLE) {
                imageLoading.setVisibility(View.VISIBLE);

                LottieHelper.playAnimation(imageLoading, "animation_loading.json", RawIds.animation_loading);
            }

        } else {
            if (imageLoading != null) {
                imageLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Greys out and disables resend, swaps the loading animation for the checkmark, then leaves
     * the screen after 3 seconds. Without a success view it leaves immediately.
     */
    private void showSuccess(SessionState sessionState) {
        resendText.setEnabled(false);
        resendText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2));

        if (imageLoading != null && imageLoading.getVisibility() == View.VISIBLE) {
            imageLoading.setVisibility(View.GONE);
        }

        if (imageSuccess != null) {
            if (imageSuccess.getVisibility() != View.VISIBLE) {
                imageSuccess.setVisibility(View.VISIBLE);
            }
            LottieHelper.playAnimation(imageSuccess, "animation_checkmark.json", RawIds.animation_checkmark);

            // Wait 3 seconds and then, dismiss
            imageSuccess.postDelayed(() -> {
                // After the delay the view may already be destroyed, and then dismissing is
                // skipped.
                if (getView() == null) return;

                dismissWithSuccess(sessionState);
            }, 3000);
        } else {
            dismissWithSuccess(sessionState);
        }
    }

    /**
     * Cancels any running timer first so that two timers never write the counter text or reset the
     * flag at the same time.
     */
    private void startCounter() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        resendDoneText.setVisibility(View.GONE);
        resendHolder.setVisibility(View.VISIBLE);
        counterText.setVisibility(View.VISIBLE);

        // Only the flag and the grey color lock resend; the view's enabled state is not changed
        // here.
        isCounterActive = true;
        resendText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2));
        // Counts 26 seconds in 1-second steps. Example: a tick with 25400 ms left shows 25, and
        // one with 800 ms left shows 0.
        countDownTimer = new CountDownTimer(26000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                int tt = (int) (millisUntilFinished / 1000L);
                // The timer can outlive the view, and counterText is null after onDestroyView.
                if (counterText != null) {
                    counterText.setText(requireContext().getString(de.valvidex.render.StringIds.resend_counter, tt));
                }

                // Resend is unlocked from the tick that shows 0 and from onFinish; the integer
                // division makes the last tick (under 1000 ms left) read 0, and onFinish covers
                // the case where that tick is skipped.
                if (tt == 0) {
                    enableResend();
                }
            }

            @Override
            public void onFinish() {
                enableResend();
            }
        };
        countDownTimer.start();
    }

    /**
     * Stops the timer and popups before hiding, so nothing fires on the hidden screen, and then
     * asks the activity to move on to the given state.
     */
    private void dismissWithSuccess(SessionState sessionState) {
        cleanup();

        hideMe((IDnowBaseActivity) requireActivity());

        if (activityCallback != null) {
            activityCallback.handleNextState(sessionState);
        }
    }

    private void enableResend() {
        // Returns early once the views are gone, because the countdown's last tick or finish can
        // arrive after onDestroyView.
        if (counterText == null || resendText == null) return;

        counterText.setVisibility(View.GONE);
        isCounterActive = false;
        ColorStateList tintList = new ColorStateList(
                new int[][]{
                        new int[]{ android.R.attr.state_pressed }, // pressed
                        new int[]{} // default (fallback)
                },
                new int[]{
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2), // Pressed color
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON)  // Default color
                }
        );

        // Restores the same pressed and default colors that initView gives the wrong-number
        // button.
        resendText.setTextColor(tintList);
    }

    /**
     * Runs on success and on too many code attempts; it cancels the countdown and removes both
     * toast popups.
     */
    private void cleanup() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        otpFailedCustomToastPopup.destroy();
        resendFailedCustomToastPopup.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only disables the controls when offline; turning them back on is left to
        // onNetworkAvailable.
        if (!IDnowCommonUtils.isNetworkAvailable(getContext())) {
            submitButton.setEnabled(false);
            resendText.setEnabled(false);
        }
    }

    private void updateData() {
        headerText.setText(LocalizedStrings.getStringOrDefault("idnow.platform.numberVerification.title", "Let’s start by verifying your number"));
        String mainText = LocalizedStrings.getStringOrDefault("idnow.platform.numberVerification.subtitle", "Please enter the verification code you received via SMS to the number {phoneNumber}.");
        // The placeholder is replaced in both the localized and the default text with the stored
        // phone number.
        mainText = mainText.replace("{phoneNumber}", DataStore.getInstance().phoneNumber);
        this.mainText.setText(mainText);

        resendText.setText(LocalizedStrings.getStringOrDefault("idnow.platform.numberVerification.resend", "Resend code"));
        submitButton.setText(LocalizedStrings.getStringOrDefault("idnow.platform.numberVerification.submit", "Submit"));
        btnNumberNotCorrect.setText(LocalizedStrings.getStringOrDefault("idnow.platform.numberVerification.abort", "My phone number is not correct"));
    }

    /**
     * Dispatches a controller result to the screen. Every case except OTP_DONE and OTP_MAX_TRIES
     * hides the loading animation.
     */
    public void onOtpResponse(EnterOtpResponse.Data dt, SessionState sessionState) {
        dt.getOtpAuthResult().name();
        switch (dt.getOtpAuthResult()) {
            case OTP_DONE:
                // A repeated OTP_DONE is ignored, so the checkmark and the delayed dismiss run
                // only once.
                if (!isSuccessHandled) {
                    isSuccessHandled = true;
                    resendText.setEnabled(false);
                    showSuccess(sessionState);
                }
                break;
            case OTP_FAILED:
                onLoadingChange(false);
                // Re-enables submit only when six characters are still present, undoing the
                // disable from submitOtpCode.
                submitButton.setEnabled(code.getText().length() == 6);

                if (!isOtpFailedHandled) {
                    isOtpFailedHandled = true; // true for once

                    // Shown once per submission; a repeat OTP_FAILED before the next submit shows
                    // no second toast.
                    otpFailedCustomToastPopup.show(requireActivity(), requireView(), LocalizedStrings.getStringOrDefault("idnow.platform.numberVerification.wrongOTP", "Verification code does not match."),
                            "animation_exclamation_error.json", "static_exclamation_error.json");
                }
                break;
            case RESEND_DONE:
                onLoadingChange(false);
                if (!isResendDoneHandled) {
                    isResendDoneHandled = true;

                    resendDoneText.setVisibility(View.VISIBLE);
                    resendDoneText.setText(LocalizedStrings.getStringOrDefault("idnow.platform.numberVerification.OTPwasResent", "A new verification code was sent to your number."));

                    // Show counter after 5 seconds
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (getView() != null) {
                            startCounter();
                        }
                    }, 5000);
                }
                break;
            case RESEND_FAILED:
                onLoadingChange(false);
                if (!isResendFailedHandled) {
                    isResendFailedHandled = true;
                    // The resend row hidden by the click comes back, and enableResend below runs
                    // on every RESEND_FAILED, so the user can try again at once.
                    resendHolder.setVisibility(View.VISIBLE);
                    resendFailedCustomToastPopup.show(requireActivity(), requireView(), LocalizedStrings.getStringOrDefault("idnow.platform.numberVerification.failureSendOTP", "We were not able to send a code. Please try again."),
                            "animation_exclamation_error.json", "static_exclamation_error.json");
                }

                enableResend();
                break;
            case RESEND_MAX_TRIES:
                onLoadingChange(false);

                // The resend row stays hidden from the click, so only this error-colored message
                // remains and no further resend is offered.
                resendDoneText.setVisibility(View.VISIBLE);
                resendDoneText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.ERROR));
                resendDoneText.setText(LocalizedStrings.getStringOrDefault("idnow.platform.numberVerification.maximumOTPRequestsReached", "You have exceeded the maximum number of verification code requests."));
                break;
            case OTP_MAX_TRIES:
                // Stops the timer and popups before the activity starts the abort with the
                // match-limit reason.
                cleanup();
                if (activityCallback != null) {
                    activityCallback.initiateAbort("APP_CANCELLATION_OTP_MATCH_LIMIT_REACHED");
                }
                break;
        }
    }


    /**
     * Looks the fragment up by class through IDnowFragmentManager; the cast expects a match of
     * this type.
     */
    public static IDnowEnterOtpFragment findMe(IDnowBaseActivity activity) {
        return (IDnowEnterOtpFragment) IDnowFragmentManager.findFragment(activity, IDnowEnterOtpFragment.class);
    }

    /**
     * Hides by class through the fragment manager; dismissWithSuccess uses this to leave the
     * screen.
     */
    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowEnterOtpFragment.class);
    }

    public static void showMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.showFragment(activity, IDnowEnterOtpFragment.class);
    }

    @Override
    public void onNetworkAvailable() {
        // Checks each view first, since a network change can arrive after the views were nulled.
        if (submitButton != null && code != null && imageLoading != null && resendText != null) {
            // Submit stays off while the loading animation shows, so regaining the network
            // mid-request does not allow a second confirm.
            submitButton.setEnabled(code.getText().length() == 6 && imageLoading.getVisibility() != View.VISIBLE);
            resendText.setEnabled(true);
        }
    }

    @Override
    public void onNetworkLost() {
        // On loss both controls are disabled and the activity shows the network-lost message, but
        // only while the views still exist.
        if (submitButton != null && resendText != null) {
            submitButton.setEnabled(false);
            resendText.setEnabled(false);

            if (activityCallback != null) {
                activityCallback.showAlertMessage(getResources().getString(de.valvidex.render.StringIds.network_lost));
            }

        }
    }
}
