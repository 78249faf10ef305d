/*
 * Runs the screen where the user types a six-digit SMS verification code and then submits it or
 * asks for a new one. onAttach keeps the host activity as the callback. onViewCreated binds and
 * styles the views through initView, fills their texts through updateData and registers for
 * network changes, and onDestroyView undoes all of this. Submit and resend both show the loading
 * animation and send an IDnowEnterOtpData command through the callback; onOtpResponse later hides
 * the animation and branches on the result. The branches play the success animation and move to
 * the next state, abort at a try limit, show failure toasts, or start a countdown that locks
 * resend for a while. The isXHandled flags let each request's feedback appear only once.
 */
package de.valvidex.core.presentation.feature.otp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;
import de.valvidex.core.data.dto.socket.IDnowEnterOtpData;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.feature.abort.IDnowAbortPopupFragment;
import de.valvidex.core.presentation.views.IDnowCustomToastPopup;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;

import androidx.core.content.ContextCompat;

import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.FontCache;
import app.idnow.support.ViewInsets;

import app.res.ColorIds;
import app.res.ViewIds;
import app.res.LayoutIds;
import res.RawIds;
import app.res.StringIds;

/**
 * Implements OnNetworkChanged so the host can enable or disable submit and resend as connectivity
 * changes, and OnClickListener so one onClick serves all four clickable views.
 */
public class IDnowEnterOtpFragment extends Fragment implements View.OnClickListener, OnNetworkChanged {

    /**
     * Bound in initView and set to null in onDestroyView, so callbacks that can arrive after the
     * view is gone (timer ticks, network events) test several of them for null first.
     */
    private TextView headerText, mainText, counterText, resendText, resendDoneText, btnNumberNotCorrect;
    private EditText code;
    private IDnowPrimaryButton submitButton;
    private LinearLayoutCompat resendHolder;

    private LottieAnimationView imageLoading, imageSuccess;
    private IDnowActivityCallback activityCallback;
    /**
     * At most one countdown exists: startCounter cancels any earlier timer before creating one,
     * and cleanup and onDestroyView cancel it too.
     */
    private CountDownTimer countDownTimer;

    /**
     * True only while the resend countdown runs; onClick ignores resend taps while it is set, and
     * enableResend clears it.
     */
    private boolean isCounterActive = false;
    /**
     * Stop the same kind of response from repeating its feedback. submitOtpCode clears the
     * OTP-failed and success flags, and a resend tap clears the two resend flags, so each new
     * request gets one round of feedback.
     */
    private boolean isResendDoneHandled = false, isResendFailedHandled = false, isOtpFailedHandled = false, isSuccessHandled = false;

    /**
     * Separate popup instances for code and resend failures, so cleanup can destroy both.
     */
    private final IDnowCustomToastPopup otpFailedCustomToastPopup = new IDnowCustomToastPopup();
    private final IDnowCustomToastPopup resendFailedCustomToastPopup = new IDnowCustomToastPopup();

    /**
     * Must run before updateData, which writes text into the fields set here. It ends with
     * enableResend, so the screen opens with resend unlocked and no counter.
     */
    private void initView(View view) {
        headerText = view.findViewById(ViewIds.headerText);
        Typeface headerTypeface = FontCache.loadTypeface(getContext(), "medium");
        if (headerTypeface != null) {
            headerText.setTypeface(headerTypeface);
        }

        mainText = view.findViewById(ViewIds.mainText);
        Typeface mainTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (mainTypeface != null) {
            mainText.setTypeface(mainTypeface);
        }
        mainText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));

        code = view.findViewById(ViewIds.code);
        Context context = requireContext();
        Drawable background = code.getBackground();
        // Only a GradientDrawable background is restyled; any other drawable keeps the look the
        // layout gives it. The configured radius is in dp and is converted to pixels.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setCornerRadius(IDnowCommonUtils.dpToPx(
                    context,
                    IDnowCustomerConfig.getInstance().getBorderButtonRadius()
            ));
            ((GradientDrawable) background).setColor(ContextCompat.getColor(context, ColorIds.inputBackground));
            ((GradientDrawable) background).setStroke(1, ContextCompat.getColor(context, ColorIds.inputStroke));

        }

        Typeface codeTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (codeTypeface != null) {
            code.setTypeface(codeTypeface);
        }
        code.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_1));

        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do here.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do here
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Submit is enabled only at exactly six characters after trimming; for example, "
                // 12345" trims to five characters and stays disabled.
                String otpCode = s.toString().trim();
                submitButton.setEnabled(otpCode.length() == 6);

            }
        });

        // The keyboard's Done action submits only at six characters. Returning false leaves the
        // event unconsumed, so the editor's default handling still runs.
        code.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    if (code.getText().length() == 6) {
                        submitOtpCode();
                    }
                    break;
            }
            return false;
        });

        resendText = view.findViewById(ViewIds.resendText);
        Typeface resendTypeface = FontCache.loadTypeface(getContext(), "medium");
        if (resendTypeface != null) {
            resendText.setTypeface(resendTypeface);
        }
        resendText.setOnClickListener(this);

        counterText = view.findViewById(ViewIds.counterText);
        Typeface counterTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (counterTypeface != null) {
            counterText.setTypeface(counterTypeface);
        }

        submitButton = view.findViewById(ViewIds.submitButton);
        // Sets the first enabled state from text already in the field, because the watcher fires
        // only on later edits.
        submitButton.setEnabled(code.getText().length() == 6);
        submitButton.setOnClickListener(this);

        resendHolder = view.findViewById(ViewIds.resendHolder);

        resendDoneText = view.findViewById(ViewIds.resendDoneText);
        resendDoneText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        Typeface resendDoneTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (resendDoneTypeface != null) {
            resendDoneText.setTypeface(resendDoneTypeface);
        }

        btnNumberNotCorrect = view.findViewById(ViewIds.btnNumberNotCorrect);
        Typeface numberNotCorrectTypeface = FontCache.loadTypeface(getContext(), "medium");
        if (numberNotCorrectTypeface != null) {
            btnNumberNotCorrect.setTypeface(numberNotCorrectTypeface);
        }

        // Pressed state shows GRAY_2 and every other state PRIMARY_BUTTON; the empty state set
        // matches anything, so it must come last. enableResend gives the resend link the same
        // list.
        btnNumberNotCorrect.setTextColor(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        }, new int[]{
                IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2),
                IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON)
        }));
        btnNumberNotCorrect.setOnClickListener(this);

        final LottieAnimationView closeButton = view.findViewById(ViewIds.closeButton);
        LottieAnimationHelper.playFromKeyOrRes(
                closeButton,
                "animation_close.json",
                RawIds.animationClose
        );
        // Tints the "disabledState" layer of the close animation with the grey button colour.
        LottieAnimationHelper.applyColorToLayer(
                closeButton,
                "disabledState",
                IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY)
        );
        closeButton.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));
        closeButton.setOnClickListener(this);

        imageLoading = view.findViewById(ViewIds.imageLoading);
        imageSuccess = view.findViewById(ViewIds.imageSuccess);

        enableResend();
    }

    /**
     * Every text comes from a key with an English fallback. In the subtitle, {phoneNumber} is
     * replaced by the stored initial mobile number; for a stored value of 0151 555, the text ends
     * "...to the number 0151 555."
     */
    private void updateData() {
        headerText.setText(IDnowTextData.getTextFromKey("idnow.platform.numberVerification.title", "Let’s start by verifying your number"));
        mainText.setText(IDnowTextData.getTextFromKey("idnow.platform.numberVerification.subtitle", "Please enter the verification code you received via SMS to the number {phoneNumber}.").replace("{phoneNumber}", IDnowDataStorageManager.getInstance().getQesInitialMobile()));
        resendText.setText(IDnowTextData.getTextFromKey("idnow.platform.numberVerification.resend", "Resend code"));
        submitButton.setText(IDnowTextData.getTextFromKey("idnow.platform.numberVerification.submit", "Submit"));
        btnNumberNotCorrect.setText(IDnowTextData.getTextFromKey("idnow.platform.numberVerification.abort", "My phone number is not correct"));
    }

    /**
     * Looks the fragment up by its class through IDnowFragmentManager; the cast assumes the
     * manager returns an instance of this class.
     */
    public static IDnowEnterOtpFragment findMe(final IDnowBaseActivity activity) {
        return (IDnowEnterOtpFragment) IDnowFragmentManager.findFragment(activity, IDnowEnterOtpFragment.class);
    }

    public static void hideMe(final IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowEnterOtpFragment.class);
    }

    public static void showMe(final IDnowBaseActivity activity) {
        IDnowFragmentManager.showFragment(activity, IDnowEnterOtpFragment.class);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The callback is set only when the host implements IDnowActivityCallback; otherwise it
        // stays null, and each use checks for that.
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.submitButton) {
            submitOtpCode();
        } else if (v.getId() == ViewIds.resendText) {
            // While the countdown runs, resend taps do nothing. Otherwise the resend row is
            // hidden, loading is shown, and the resend flags are cleared so this request's
            // RESEND_DONE or RESEND_FAILED is handled; the resend command carries an empty code.
            if (!isCounterActive) {
                IDnowCommonUtils.hideKeyboard(requireActivity(), code);
                resendHolder.setVisibility(View.GONE);
                onLoadingChange(true);

                isResendDoneHandled = false;
                isResendFailedHandled = false;

                if (activityCallback != null) {
                    activityCallback.sendCommandFromUiToController(new IDnowEnterOtpData(
                            SessionState.ENTER_OTP,
                            OtpAuthOperation.OTP_RESEND,
                            ""
                    ));
                }
            }
        } else if (v.getId() == ViewIds.closeButton) {
            IDnowCommonUtils.hideKeyboard(requireActivity(), code);

            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
        } else if (v.getId() == ViewIds.btnNumberNotCorrect) {
            // Opens the abort popup with the incorrect-phone-number reason instead of asking for
            // confirmation the way the close button does.
            IDnowAbortPopupFragment.showMe(
                    (IDnowBaseActivity) requireActivity(),
                    "USER_CANCELLATION_INCORRECT_PHONE_NUMBER"
            );
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(LayoutIds.enterOtpFragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped here, after onDestroyView has already used it to unregister the network
        // listener.
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The views are set to null so late timer ticks, network events and delayed posts find
        // them missing and skip their work.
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

        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(null);
        }

        // Stops the countdown so its ticks no longer run against a destroyed view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onNetworkAvailable() {
        // Submit is enabled again only for a six-character code with no request pending; a visible
        // loading animation marks a pending request. Resend is enabled even during the countdown,
        // because onClick still checks isCounterActive.
        if (submitButton != null && code != null && imageLoading != null && resendText != null) {
            submitButton.setEnabled(code.getText().length() == 6 && imageLoading.getVisibility() != View.VISIBLE);
            resendText.setEnabled(true);
        }
    }

    @Override
    public void onNetworkLost() {
        // Does nothing once the view is gone; otherwise it locks both actions and shows the
        // network-lost alert.
        if (submitButton != null && resendText != null) {
            submitButton.setEnabled(false);
            resendText.setEnabled(false);

            if (activityCallback != null) {
                activityCallback.showAlertMessage(getResources().getString(StringIds.networkLost));
            }
        }
    }

    /**
     * Called with the server's result and the session state that should follow it. Most branches
     * end the loading state first. Only OTP_DONE passes next on, through showSuccess.
     */
    public void onOtpResponse(EnterOtpResponse.Data data, SessionState next) {
        data.getOtpAuthResult().name();

        switch (data.getOtpAuthResult()) {
            case OTP_DONE: {
                if (!isSuccessHandled) {
                    // The flag is set before showSuccess so a repeated OTP_DONE neither replays
                    // the animation nor schedules a second dismissal.
                    isSuccessHandled = true;
                    resendText.setEnabled(false);
                    showSuccess(next);
                }
                break;
            }

            case OTP_MAX_TRIES: {
                // Stops the timer and toasts before asking the activity to abort with the
                // match-limit reason. No flag guards this branch, so every such response repeats
                // it.
                cleanup();

                if (activityCallback != null) {
                    activityCallback.initiateAbort("APP_CANCELLATION_OTP_MATCH_LIMIT_REACHED");
                }
                break;
            }

            case OTP_FAILED: {
                onLoadingChange(false);
                // Re-enables submit if six characters are still present, so the user can retry or
                // edit the code.
                submitButton.setEnabled(code.getText().length() == 6);

                // The toast appears once per submission; submitOtpCode clears the flag for the
                // next attempt.
                if (!isOtpFailedHandled) {
                    isOtpFailedHandled = true;
                    otpFailedCustomToastPopup.show(
                            requireActivity(),
                            requireView(),
                            IDnowTextData.getTextFromKey(
                                    "idnow.platform.numberVerification.wrongOTP",
                                    "Verification code does not match."
                            ),
                            "animation_exclamation_error.json",
                            "static_exclamation_error.json"
                    );
                }
                break;
            }

            case RESEND_MAX_TRIES: {
                onLoadingChange(false);

                // The resend row hidden at the tap is not restored here and no countdown starts,
                // so the link stays hidden and only this error message remains.
                resendDoneText.setVisibility(View.VISIBLE);
                resendDoneText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.ERROR));
                resendDoneText.setText(
                        IDnowTextData.getTextFromKey(
                                "idnow.platform.numberVerification.maximumOTPRequestsReached",
                                "You have exceeded the maximum number of verification code requests."
                        )
                );
                break;
            }

            case RESEND_DONE: {
                onLoadingChange(false);

                if (!isResendDoneHandled) {
                    isResendDoneHandled = true;

                    resendDoneText.setVisibility(View.VISIBLE);
                    resendDoneText.setText(
                            IDnowTextData.getTextFromKey(
                                    "idnow.platform.numberVerification.OTPwasResent",
                                    "A new verification code was sent to your number."
                            )
                    );

                    // After 5000 ms, startCounter hides this message, shows the resend row again
                    // and runs the countdown. The Handler is not tied to the view, so startCounter
                    // returns early if the view is gone by then.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            this::startCounter,
                            5000
                    );
                }
                break;
            }

            case RESEND_FAILED: {
                onLoadingChange(false);

                if (!isResendFailedHandled) {
                    isResendFailedHandled = true;

                    // Restores the resend row that the tap hid.
                    resendHolder.setVisibility(View.VISIBLE);
                    resendFailedCustomToastPopup.show(
                            requireActivity(),
                            requireView(),
                            IDnowTextData.getTextFromKey(
                                    "idnow.platform.numberVerification.failureSendOTP",
                                    "We were not able to send a code. Please try again."
                            ),
                            "animation_exclamation_error.json",
                            "static_exclamation_error.json"
                    );
                }

                // Runs for every RESEND_FAILED, even when the flag suppresses the toast, so resend
                // is always unlocked after a failure.
                enableResend();
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checks connectivity directly on resume so both actions start locked when there is no
        // connection, whatever network events were missed.
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            submitButton.setEnabled(false);
            resendText.setEnabled(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewInsets.setupInsets(view);
        initView(view);
        // Stops the window from resizing or panning when the keyboard opens. This is set on the
        // whole activity window and is not reset here.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        updateData();

        // Registered after initView, so network callbacks already find the views bound.
        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(this);
        }
    }

    private void startCounter() {
        // Needed because this runs from a delayed post that can fire after the view is destroyed.
        if (getView() == null) {
            return;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        resendDoneText.setVisibility(View.GONE);
        resendHolder.setVisibility(View.VISIBLE);
        counterText.setVisibility(View.VISIBLE);
        // Locks resend taps in onClick and greys the link until enableResend runs.
        isCounterActive = true;

        resendText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2));

        // Runs 26000 ms with 1000 ms ticks. The shown value is the whole seconds left, truncated:
        // a tick at 25999 ms shows 25, and one at 900 ms shows 0.
        countDownTimer = new CountDownTimer(26000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (getView() != null) {
                    int counter = (int) (millisUntilFinished / 1000);

                    if (counterText != null) {
                        counterText.setText(
                                requireContext().getString(
                                        StringIds.resendCounter,
                                        counter
                                )
                        );
                    }

                    // Resend is unlocked here if a tick truncates to 0; otherwise onFinish unlocks
                    // it.
                    if (counter == 0) {
                        enableResend();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Unlocks resend when time runs out, unless a tick that reached 0 already did.
                enableResend();
            }
        };
        countDownTimer.start();
    }

    /**
     * Hides the counter, clears isCounterActive and restores the pressable link colours. If the
     * views are already gone, nothing changes, including the flag.
     */
    private void enableResend() {
        if (counterText != null && resendText != null) {
            counterText.setVisibility(View.GONE);
            isCounterActive = false;

            resendText.setTextColor(new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{}
            }, new int[]{
                    IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2),
                    IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON)
            }));
        }
    }

    /**
     * Cleans up, hides the fragment, then hands the next state to the activity, in that order.
     */
    private void dismissWithSuccess(SessionState next) {
        cleanup();
        hideMe((IDnowBaseActivity) requireActivity());

        if (activityCallback != null) {
            activityCallback.handleNextState(next);
        }
    }

    private void submitOtpCode() {
        // Requires six characters, counting untrimmed text, and sends the text exactly as typed.
        if (code.getText().length() == 6) {
            // Clears the flags so the answer to this submission shows its toast or success
            // animation.
            isOtpFailedHandled = false;
            isSuccessHandled = false;
            // Submit stays disabled and loading stays visible until onOtpResponse answers, which
            // blocks duplicate submissions.
            submitButton.setEnabled(false);
            onLoadingChange(true);
            IDnowCommonUtils.hideKeyboard(requireActivity(), code);

            if (activityCallback != null) {
                activityCallback.sendCommandFromUiToController(new IDnowEnterOtpData(
                        SessionState.ENTER_OTP,
                        OtpAuthOperation.OTP_CONFIRM,
                        code.getText().toString()
                ));
            }
        }
    }

    private void onLoadingChange(boolean loading) {
        if (loading) {
            // Starts the animation only if it is not already visible, so calling this twice does
            // not restart it.
            if (imageLoading != null && imageLoading.getVisibility() != View.VISIBLE) {
                imageLoading.setVisibility(View.VISIBLE);
                LottieAnimationHelper.playFromKeyOrRes(
                        imageLoading,
                        "animation_loading.json",
                        RawIds.animationLoading
                );
            }
        } else {
            if (imageLoading != null) {
                imageLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Greys out and disables resend, then swaps the loading animation for the checkmark. If no
     * success view exists, dismissal happens at once.
     */
    private void showSuccess(SessionState next) {
        resendText.setEnabled(false);
        resendText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2));

        if (imageLoading != null && imageLoading.getVisibility() == View.VISIBLE) {
            imageLoading.setVisibility(View.GONE);
        }

        if (imageSuccess != null) {
            if (imageSuccess.getVisibility() != View.VISIBLE) {
                imageSuccess.setVisibility(View.VISIBLE);
            }

            LottieAnimationHelper.playFromKeyOrRes(
                    imageSuccess,
                    "animation_checkmark.json",
                    RawIds.animationCheckmark
            );

            // Waits 3000 ms so the checkmark can play. If the view is destroyed in that time,
            // getView is null and no dismissal or state change happens.
            imageSuccess.postDelayed(() -> {
                if (getView() == null) {
                    return;
                }

                dismissWithSuccess(next);
            }, 3000);
        } else {
            dismissWithSuccess(next);
        }
    }

    /**
     * Used on success and at the OTP try limit. It stops the countdown and destroys both popups,
     * but leaves the views alone.
     */
    private void cleanup() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        otpFailedCustomToastPopup.destroy();
        resendFailedCustomToastPopup.destroy();
    }

}
