/*
 * Shows a screen where the user types a six-character code sent to their mobile number, then
 * returns control to the host activity to continue signing. The input's text watcher stores each
 * complete code in the shared IDnowDataStorageManager and enables the sign button. onClick checks
 * the length again before calling continueInstructionScreenButton with ESIGNING_ENTER_OTP. A
 * resend stores the marker "RESEND" in the same slot, makes the same call and restarts a 30-second
 * countdown that blocks further resends through isCounterActive. Host network callbacks enable or
 * disable the sign button, and view references are cleared in onDestroyView, so late timer and
 * network callbacks must null-check them.
 */
package de.valvidex.core.presentation.feature.qes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;

import app.idnow.support.FontCache;
import app.idnow.support.InsightsTracker;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.ViewInsets;

import app.res.DimenIds2;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class IDnowQesSignFragment extends Fragment implements View.OnClickListener, OnNetworkChanged {

    /**
     * Set only when the attached context implements IDnowActivityCallback and cleared in
     * onDestroy, so every use checks for null.
     */
    private IDnowActivityCallback activityCallback;

    private TextView headerText;
    private TextView mainText;
    private EditText code;
    private TextView counterText;
    private TextView resendText;

    private IDnowPrimaryButton signButton;
    /**
     * True while the resend countdown runs; onClick ignores resend taps until the timer's onFinish
     * clears it.
     */
    private boolean isCounterActive = false;

    public static IDnowQesSignFragment findMe(IDnowBaseActivity activity) {
        // The manager looks the fragment up by class, and the result is cast back to this type.
        return (IDnowQesSignFragment) IDnowFragmentManager.findFragment(activity, IDnowQesSignFragment.class);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowQesSignFragment.class);
    }

    public static void showMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.showFragment(activity, IDnowQesSignFragment.class);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof IDnowActivityCallback) {
            this.activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment framework attaches the view itself, which is why attachToRoot is false.
        View view = inflater.inflate(LayoutIds.qesSignFragment, container, false);
        ViewInsets.setupInsets(view);
        // initView has to fill the view fields here, because updateData in onViewCreated
        // dereferences them without checks.
        initView(view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateData();

        if (activityCallback != null) {
            // Registers for network events; onDestroyView removes the registration so no callback
            // reaches a fragment without views.
            activityCallback.setOnNetworkChangedCallback(this);
        }

        InsightsTracker.recordEvent2("Verification code Screen shown");
        // Starts a timed event that onDestroy ends.
        InsightsTracker.startEvent("TS_Verification code screen");
    }

    @Override
    public void onResume() {
        super.onResume();

        // This only disables the button; re-enabling is left to the text watcher and
        // onNetworkAvailable.
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            signButton.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        InsightsTracker.endEvent("TS_Verification code screen");
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing these lets callbacks that outlive the view, such as timer ticks and network
        // events, see null; setCounterText, onFinish and the network handlers check for it.
        headerText = null;
        mainText = null;
        code = null;
        counterText = null;
        resendText = null;
        signButton = null;

        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(null);
        }
    }

    @Override
    public void onNetworkAvailable() {
        // Network events can arrive after the view is gone, when signButton is null.
        if (signButton != null) {
            signButton.setEnabled(true);
        }
    }

    @Override
    public void onNetworkLost() {
        if (signButton != null) {
            signButton.setEnabled(false);

            if (activityCallback != null) {
                activityCallback.showAlertMessage(getResources().getString(DimenIds2.networkLostMessage));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, before the view id is checked; requireActivity throws if the
        // fragment is not attached.
        IDnowCommonUtils.hideKeyboard(requireActivity(), code);

        if (v.getId() == ViewIds.signButton) {
            // This mirrors the watcher's rule, so a padded six-character code that enabled the
            // button also passes this check.
            if (code != null && code.getText().toString().trim().length() == 6) {
                InsightsTracker.recordEvent2("Verification code_Continue Button");

                if (activityCallback != null) {
                    // The watcher has already stored the code, so this call carries only the
                    // session state.
                    activityCallback.continueInstructionScreenButton(SessionState.ESIGNING_ENTER_OTP);
                }
            }
        } else if (v.getId() == ViewIds.resendText) {
            if (!isCounterActive) {
                InsightsTracker.recordEvent2("Resend code clicked");
                // Overwrites the slot the watcher fills with a typed code. The continuation call
                // that follows is the same as the sign button's, so on this side only the stored
                // value differs.
                IDnowDataStorageManager.getInstance().setQesOtpCode("RESEND");

                if (activityCallback != null) {
                    activityCallback.continueInstructionScreenButton(SessionState.ESIGNING_ENTER_OTP);
                }

                // Blocks further resends and greys the link for another 30 seconds.
                startCounter();
            }
        } else if (v.getId() == ViewIds.closeButton) {
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
        }
    }

    private void initView(View view) {
        headerText = view.findViewById(ViewIds.headerText);
        // Each text view loads the "regular" font; a null result keeps the layout's default
        // typeface.
        Typeface typeface = FontCache.loadTypeface(getContext(), "regular");
        if (typeface != null) {
            headerText.setTypeface(typeface);
        }

        mainText = view.findViewById(ViewIds.mainText);
        typeface = FontCache.loadTypeface(getContext(), "regular");
        if (typeface != null) {
            mainText.setTypeface(typeface);
        }

        code = view.findViewById(ViewIds.codeInput);
        typeface = FontCache.loadTypeface(getContext(), "regular");
        if (typeface != null) {
            code.setTypeface(typeface);
        }
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // NO-OP
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // NO-OP
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes " 123456 " count as six characters, and the trimmed form is what
                // gets stored.
                String text = editable.toString().trim();

                // Storage is written only when the text is exactly six characters, so shortening
                // the input later leaves the last complete code stored while the button is
                // disabled.
                if (text.length() == 6) {
                    IDnowDataStorageManager.getInstance().setQesOtpCode(text);
                    InsightsTracker.recordEvent2("Code entered");

                    signButton.setEnabled(true);
                } else {
                    signButton.setEnabled(false);
                }
            }
        });

        resendText = view.findViewById(ViewIds.resendText);
        typeface = FontCache.loadTypeface(getContext(), "regular");
        if (typeface != null) {
            resendText.setTypeface(typeface);
        }
        resendText.setOnClickListener(this);

        counterText = view.findViewById(ViewIds.counterText);
        typeface = FontCache.loadTypeface(getContext(), "regular");
        if (typeface != null) {
            counterText.setTypeface(typeface);
        }
        // Placed after both resendText and counterText are looked up, because startCounter uses
        // both; each new view starts its own first countdown.
        startCounter();

        signButton = view.findViewById(ViewIds.signButton);
        // Stays disabled until the watcher sees six characters.
        signButton.setEnabled(false);
        signButton.setOnClickListener(this);

        LottieAnimationView closeButton = view.findViewById(ViewIds.closeButton);
        LottieAnimationHelper.playFromKeyOrRes(closeButton, "animation_close.json", StringIds.animationClose);
        // The close animation loads by key with a fallback resource, and its "disabledState" layer
        // is tinted grey.
        LottieAnimationHelper.applyColorToLayer(closeButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        closeButton.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));
        closeButton.setOnClickListener(this);
    }

    private void updateData() {
        headerText.setText(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.sign.header", "Sign"));

        String textMsg = IDnowTextData.getTextFromKey("idnow.platform.qes.contract.sign.message", "We have sent a 6-digit code to this mobile number $(number)");
        // The prefix and number are joined with a space, so prefix "+00" and number "123" turn
        // "... number $(number)" into "... number +00 123".
        textMsg = textMsg.replace("$(number)", IDnowDataStorageManager.getInstance().getQesMobilePrefix() + " " + IDnowDataStorageManager.getInstance().getQesMobileNumber());
        mainText.setText(textMsg);

        code.setHint(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.sign.codeHint", "Enter code here"));
        resendText.setText(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.sign.resendCodeButton", "Resend code"));
        signButton.setText(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.sign.signButton", "Sign documents"));
    }

    private void setCounterText(long millisUntilFinished) {
        if (counterText != null) {
            // Integer division truncates: 30000 ms gives "0:30" and 9500 ms gives "0:09". The
            // fixed "0:" works because the countdown never exceeds 30 seconds.
            counterText.setText("0:" + String.format("%02d", (int) (millisUntilFinished / 1000)));
        }
    }

    private void startCounter() {
        counterText.setVisibility(View.VISIBLE);
        // Set before the timer starts, so a resend tap during the countdown is ignored.
        isCounterActive = true;

        resendText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2));

        // Shows "0:30" straight away instead of waiting for the first tick.
        setCounterText(30000);

        // 30 seconds with one tick per second. The timer is not kept in a field, and onClick
        // accepts a resend only after onFinish, so clicks never overlap two countdowns.
        new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                setCounterText(millisUntilFinished);
            }

            public void onFinish() {
                // The view can be destroyed before the countdown ends, leaving these null.
                if (counterText != null && resendText != null) {
                    counterText.setVisibility(View.GONE);
                    isCounterActive = false;

                    // The first matching state wins, so pressed maps to GRAY_2, and the empty set,
                    // which matches everything, has to come last and maps to PRIMARY.
                    int[][] states = new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{}
                    };

                    int[] colors = new int[]{
                            IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2),
                            IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY)
                    };

                    ColorStateList colorStateList = new ColorStateList(states, colors);
                    resendText.setTextColor(colorStateList);
                }
            }
        }.start();
    }
}
