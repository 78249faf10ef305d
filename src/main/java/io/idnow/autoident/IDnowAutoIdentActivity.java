/*
 * Screen where an ident code is typed, or taken from an intent's URI, and then handed to IDnowSDK
 * to start an identification. While the user types, the code is reshaped into three characters, a
 * dash, then the rest. onCreate builds the views in initView, initializes the SDK, then fills the
 * input from the launching intent, and onNewIntent repeats the fill for later intents. Tapping
 * submit shows a loading overlay and calls startIdent with this activity as listener;
 * onIdentResult hides the overlay and either shows a mapped error or clears the input. Four
 * seconds after initView, a posted task swaps the hint animation for the input panel sliding up
 * with the keyboard.
 */
package io.idnow.autoident;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import res.Drawables;
import res.Layouts;
import res.ErrorStrings;
import res.ViewIds;
import res.RawAnimations;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.IDnowSDK;

public class IDnowAutoIdentActivity extends AppCompatActivity implements IDnowSDK.IDnowResultListener {

    public static final String LOG_TAG = "IDnowAutoIdentActivity";

    private IDnowSDK sdk;
    private EditText codeInput;
    private ConstraintLayout rootLayout;
    private ConstraintLayout loadingOverlay;
    private ConstraintLayout contentLayout;
    private TextView submitButton;
    private LottieAnimationView loadingAnimation;
    private boolean deleting;
    private LottieAnimationView hintAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate so the window draws behind the system bars; the insets
        // listener in initView then pads the content back inside them.
        EdgeToEdge.enable(this);

        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_auto_ident);

        // Must run before fillCodeFromIntent, which writes into codeInput and would hit a null
        // field otherwise.
        initView();

        // Build the default SDK configuration
        IDnowConfig config = IDnowConfig.Builder.getInstance().build();
        sdk = IDnowSDK.getInstance();
        // Initialized with the default configuration built above; the submit listener's startIdent
        // call relies on this having run.
        sdk.initialize(this, config);

        fillCodeFromIntent(getIntent());
    }

    private void hideKeyboard() {
        // Without a focused view there is no window token to target, so the keyboard is left as
        // is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onIdentResult(IDnowResult result) {

        // Logged at error level for every result type, not only errors.
        Log.e(LOG_TAG, result.toString());

        // The overlay shown on submit is hidden for every result type; only ERROR and FINISHED get
        // further handling.
        hideLoading();

        if (result.getResultType() == IDnowResult.ResultType.ERROR) {
            showErrorDialog(this, errorMessageFor(result.getStatusCode()));
        }

        if (result.getResultType() == IDnowResult.ResultType.FINISHED) {
            // Clearing the text also runs the text watcher, which disables submit because the
            // length drops below 8.
            codeInput.setText("");
        }
    }

    private void hideLoading() {
        loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Known codes get their own localized string and anything else falls into the generic
     * template; a null code makes the string switch throw NullPointerException.
     */
    private String errorMessageFor(String code) {
        switch (code) {
            case "E100":
                return getString(ErrorStrings.error_e100);
            case "E101":
                return getString(ErrorStrings.error_e101);
            case "E102":
                return getString(ErrorStrings.error_e102);
            case "E103":
                return getString(ErrorStrings.error_e103);
            case "E110":
                return getString(ErrorStrings.error_e110);
            case "E111":
                return getString(ErrorStrings.error_e111);
            case "E130":
                return getString(ErrorStrings.error_e130);
            case "E131":
                return getString(ErrorStrings.error_e131);
            case "E140":
                return getString(ErrorStrings.error_e140);
            case "E141":
                return getString(ErrorStrings.error_e141);
            case "E142":
                return getString(ErrorStrings.error_e142);
            case "E150":
                return getString(ErrorStrings.error_e150);
            case "E151":
                return getString(ErrorStrings.error_e151);
            case "E152":
                return getString(ErrorStrings.error_e152);
            case "E153":
                return getString(ErrorStrings.error_e153);
            case "E160":
                return getString(ErrorStrings.error_e160);
            case "E161":
                return getString(ErrorStrings.error_e161);
            case "E170":
                return getString(ErrorStrings.error_e170);
            case "E171":
                return getString(ErrorStrings.error_e171);
            case "E180":
                return getString(ErrorStrings.error_e180);
            default:
                // For example "E999" matches no case, so the template is used with its {errorCode}
                // placeholder replaced by "E999".
                return getString(ErrorStrings.error_with_code).replace("{errorCode}", code);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The overlay is hidden before the code from the new intent is filled in.
        hideLoading();
        fillCodeFromIntent(intent);
    }

    /**
     * Takes the last path segment of the intent's URI, e.g. a URI ending in /ABC-DEFGH puts
     * "ABC-DEFGH" in the input; an intent without data leaves the input untouched.
     */
    private void fillCodeFromIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            codeInput.setText(intent.getData().getLastPathSegment());
            // Moves the cursor to the end so further typing appends after the filled code.
            codeInput.setSelection(codeInput.getText().length());
        }
    }

    private void showLoading() {
        loadingOverlay.setVisibility(View.VISIBLE);
        // The animation is assigned again on each call, then played from here.
        loadingAnimation.setAnimation(RawAnimations.loading_animation);
        loadingAnimation.playAnimation();
    }

    private void initView() {
        codeInput = findViewById(ViewIds.code_input);
        submitButton = findViewById(ViewIds.submit_button);
        // Stays disabled until the text watcher sees at least 8 characters.
        submitButton.setEnabled(false);
        rootLayout = findViewById(ViewIds.root_layout);
        loadingOverlay = findViewById(ViewIds.loading_overlay);
        loadingAnimation = findViewById(ViewIds.loading_animation);

        LottieAnimationView backgroundAnimation = findViewById(ViewIds.background_animation);
        backgroundAnimation.setImageResource(Drawables.background_image);
        contentLayout = findViewById(ViewIds.content_layout);

        ViewCompat.setOnApplyWindowInsetsListener(contentLayout, (v, insets) -> {
            // Takes the union of system bars, navigation bars and display cutout, so the padding
            // on each side clears whichever of them is largest.
            Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
            // Consuming the insets stops them reaching child views, so only contentLayout is
            // padded.
            return WindowInsetsCompat.CONSUMED;
        });

        TextView hintCode = findViewById(ViewIds.hint_code);
        Typeface typeRegular = Typeface.createFromAsset(getAssets(), "fonts/regular.otf");
        Typeface typeMedium = Typeface.createFromAsset(getAssets(), "fonts/medium.otf");

        hintCode.setTypeface(typeRegular);
        codeInput.setTypeface(typeMedium);
        submitButton.setTypeface(typeMedium);

        // AllCaps uppercases the input and LengthFilter caps the text at 15 characters, the dash
        // included.
        InputFilter[] inputFilters = { new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)};
        codeInput.setFilters(inputFilters);

        codeInput.addTextChangedListener(new TextWatcher() {
            int previousTextLength =0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Read before the edit is applied, so it holds the old length that
                // afterTextChanged compares against.
                previousTextLength = codeInput.getText().toString().length();

                // count characters are being replaced by after new ones; more removed than
                // inserted marks a deletion, which stops afterTextChanged from putting back a dash
                // the user just removed.
                if (count > after) {
                    deleting = true; // when deleting only
                } else {
                    deleting = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String editText = codeInput.getText().toString();


                // Only the local copy is changed: a dash anywhere but index 3 is dropped so the
                // checks below see the bare code, e.g. "AB-CD" becomes "ABCD" and is then
                // rewritten below as "ABC-D".
                if (editText.indexOf("-") != 3) {
                    editText = editText.replaceAll("-", "");
                }

                // adding the dash
                if ((previousTextLength == 2) && previousTextLength < editText.length()) {
                    codeInput.append("-");
                    codeInput.setSelection(codeInput.length());
                }

                // check if the code does not have the dash already
                if (!deleting && !editText.contains("-") && editText.length() >= 3) {
                    String dashedText = editText.substring(0, 3) + "-" + editText.substring(3);
                    codeInput.setText(dashedText);
                    codeInput.setSelection(codeInput.length());
                }

                // enabling the button if the code is at least 8 characters
                if (editText.length() >= 8) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        // The submitted ticket is the field text as shown, dash included.
        submitButton.setOnClickListener(v -> {
            hideKeyboard();
            String ticket = codeInput.getText().toString();
            showLoading();
            // Passing this activity as listener routes the outcome to onIdentResult, which hides
            // the overlay shown just before.
            sdk.startIdent(ticket, this);
        });

        // hint animation shown until the input slides up
        hintAnimation = findViewById(ViewIds.hint_animation);
        hintAnimation.setAnimation(RawAnimations.hint_animation);
        hintAnimation.playAnimation();

        // slide up animate and focus the input after 4 seconds

        handler.postDelayed(slideUpTask, 4000);
    }

    public void showErrorDialog(Context context, String message) {
        // No dialog is built once the activity is finishing.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Not cancelable, so the back button and outside taps leave it open; only Ok dismisses
            // it.
            final AlertDialog alert = builder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", (dialog, id) -> dialog.dismiss())
                .create();
            // Any exception from show is logged with its message and otherwise dropped, leaving no
            // dialog on screen.
            try {
                alert.show();
            } catch (Exception e) {
                Log.e(LOG_TAG, " " + e.getMessage());
            }
        }
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it posts to
     * the looper of the thread that creates the activity.
     */
    private Handler handler = new Handler();
    private Runnable slideUpTask = new Runnable() {
        @Override
        public void run() {
            // The hint is hidden, then the content panel slides in, then a click is performed on
            // the input, in that order.
            hintAnimation.setVisibility(View.GONE);
            slideUp(contentLayout);
            codeInput.performClick();
        }
    };

    public void slideUp(View view){
        view.setVisibility(View.VISIBLE);

        // Starts the view 29% of the root height below its place and moves it to 0, e.g. a 2000 px
        // root gives a start offset of 580 px; if the root is not laid out yet, getHeight is 0 and
        // there is no visible slide.
        TranslateAnimation animate = new TranslateAnimation(
            0,
            0,
            rootLayout.getHeight() * 0.29F,
            0);
        animate.setDuration(300);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Focus and the keyboard wait for the slide to end, so the keyboard appears with
                // the panel already at its final place.
                codeInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
