/*
 * Screen where the user enters or confirms the mobile number used for the signing code.
 * onCreateView builds the views and the flag spinner. onViewCreated pre-fills prefix, country and
 * national number from the stored full number and registers for network changes, and onDestroyView
 * drops the views and that registration. prefixPart and countryIsoCode track the chosen country
 * and change on spinner selection. Confirming in the dialog writes prefix, national number and ISO
 * code to the DataStore and hands control back to the activity.
 */
package de.valvidex.core.ui.main.qes;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.Country;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.network.NetworkStateListener;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.ViewIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.StringIds;

public class IDnowQesConfirmPhoneFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, NetworkStateListener {

    private TextView headerText;
    private TextView mainText;
    private AppCompatSpinner flagSpinner;
    private EditText phonePrefix;
    private EditText phoneNumber;
    private IDnowPrimaryButton confirmButton;

    // Helper members
    private IDnowActivityCallback activityCallback;

    // Member that hold all result data
    private String prefixPart;
    /**
     * Set first by updateData from the stored number, overwritten whenever a real country row is
     * picked, and read only when the confirm dialog's positive button is pressed.
     */
    private String countryIsoCode;

    /**
     * Must run before updateData, which fills these views; the spinner adapter carries the
     * placeholder row at position 0.
     */
    private void initView(View rootView) {
        headerText = rootView.findViewById(ViewIds.HEADER_TEXT);
        IDnowCommonUtils.applyFont(getContext(), headerText, "regular");
        mainText = rootView.findViewById(ViewIds.MAIN_TEXT);
        IDnowCommonUtils.applyFont(getContext(), mainText, "regular");
        flagSpinner = rootView.findViewById(ViewIds.FLAG_SPINNER);

        IDnowFlagSpinnerAdapter flagSpinnerAdapter = new IDnowFlagSpinnerAdapter(getContext());
        flagSpinner.setAdapter(flagSpinnerAdapter);
        flagSpinner.setOnItemSelectedListener(this);


        phonePrefix = rootView.findViewById(ViewIds.PHONE_PREFIX);
        IDnowCommonUtils.applyFont(getContext(), phonePrefix, "regular");
        phoneNumber = rootView.findViewById(ViewIds.PHONE_NUMBER);
        IDnowCommonUtils.applyFont(getContext(), phoneNumber, "regular");
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates the confirm button on every edit, so clearing the field disables it
                // at once.
                handleConfirmButtonStatus(IDnowCommonUtils.isConnected(getContext()));
            }
        });

        confirmButton = rootView.findViewById(ViewIds.CONFIRM_BUTTON);
        confirmButton.setOnClickListener(this);

        final LottieAnimationView closeButton = rootView.findViewById(ViewIds.CLOSE_BUTTON);
        LottieHelper.setAnimation(closeButton, "animation_close.json", RawIds.RAW_CLOSE_ANIMATION);
        LottieHelper.setColorState(closeButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        closeButton.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));
        closeButton.setOnClickListener(this);
    }

    private void updateData() {
        headerText.setText(LocalizedStrings.getOrDefault("idnow.platform.qes.contract.confirmNumber.header", "Confirm number"));
        mainText.setText(LocalizedStrings.getOrDefault(
                "idnow.platform.qes.contract.confirmNumber.message",
                "To start the signing process, please enter or confirm your phone number for receiving the signing code."));

        int selectedIndex = 0;
        String fullNumber = DataStore.getInstance().fullPhoneNumber;
        String countryCode = "";

        // Numbers shorter than four characters skip prefix detection and keep an empty prefix.
        if (!android.text.TextUtils.isEmpty(fullNumber) && fullNumber.length() >= 4) {
            // Tries the first 2, then 3, then 4 characters against Country.findByPrefix and keeps
            // the first that matches. For example, if the first two characters match no country
            // but the first three do, the three-character prefix is kept and the rest becomes the
            // national number.
            countryCode = fullNumber.substring(0, 2);

            if (Country.findByPrefix(countryCode) == null) {
                countryCode = fullNumber.substring(0, 3);
                if (Country.findByPrefix(countryCode) == null) {
                    countryCode = fullNumber.substring(0, 4);
                    if (Country.findByPrefix(countryCode) == null) {
                        countryCode = "";
                    }
                }
            }
        }

        prefixPart = countryCode;
        phonePrefix.setText(prefixPart);

        // Set country flag
        if (!android.text.TextUtils.isEmpty(prefixPart)) {
            // Find the index of the country in the sorted array
            for (int i = 0; i < IDnowFlagSpinnerAdapter.countries.length; ++i) {
                if (prefixPart.equals(IDnowFlagSpinnerAdapter.countries[i].prefix)) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        // Set phone number
        if (CollectionUtils.isNullOrEmpty(fullNumber)) {
            flagSpinner.setSelection(0);
        } else {
            fullNumber = fullNumber.substring(prefixPart.length());
            phoneNumber.setText(fullNumber);
            flagSpinner.setSelection(selectedIndex + 1);
        }
        // Taken from countries[selectedIndex] even when the spinner stays on the placeholder, so
        // it then holds the first sorted country's code.
        countryIsoCode = IDnowFlagSpinnerAdapter.countries[selectedIndex].isoCode;
        confirmButton.setText(LocalizedStrings.getOrDefault(
                "idnow.platform.qes.contract.confirmNumber.confirmButton", "Confirm"));
        enableOrDisablePhoneNoInput(true);

    }

    /**
     * Views are nulled in onDestroyView, so late network or text callbacks return here. The button
     * is enabled only when online and the trimmed number is non-empty; "   " keeps it disabled.
     */
    private void handleConfirmButtonStatus(boolean connected) {
        if (confirmButton == null || phoneNumber == null) {
            return;
        }
        confirmButton.setEnabled(connected && !phoneNumber.getText().toString().trim().isEmpty());
    }

    public void enableOrDisablePhoneNoInput(boolean enable) {
        Boolean lockPhoneInput = ConfigManager.getInstance().lockPhoneInput;
        // Input is locked only when the config flag is true, a full number is stored and enable is
        // true, so passing false always unlocks. The prefix field is not touched here.
        boolean lockInput = lockPhoneInput != null && lockPhoneInput && !TextUtils.isEmpty(DataStore.getInstance().fullPhoneNumber) && enable;

        flagSpinner.setEnabled(!lockInput);
        phoneNumber.setEnabled(!lockInput);
    }

    /**
     * Lifecycle methods
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the callback leaves activityCallback null, and every use
        // of it is guarded.
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has created the views that updateData writes to.
        updateData();

        if (activityCallback != null) {
            // Unregistered in onDestroyView so network events never reach a fragment whose views
            // are gone.
            activityCallback.setOnNetworkChangedCallback(this);
        }
        AnalyticsTracker.trackEvent("Confirm number screen shown");
        // Paired with endScreen in onDestroy under the same screen name.
        AnalyticsTracker.startScreen("TS_Confirm name Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.QES_CONFIRM_PHONE_FRAGMENT, container, false);

        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsTracker.endScreen("TS_Confirm name Screen");
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the view references is what makes handleConfirmButtonStatus return early after
        // the view is destroyed.
        headerText = null;
        mainText = null;
        flagSpinner = null;
        phonePrefix = null;
        phoneNumber = null;
        confirmButton = null;
        if(activityCallback != null){
            activityCallback.setOnNetworkChangedCallback(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the button on return to the screen, since the connection may have changed
        // while it was paused.
        handleConfirmButtonStatus(IDnowCommonUtils.isConnected(getContext()));
    }

    /**
     * Event handling methods
     */

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selecting the placeholder keeps the previous prefix and ISO code.
        if (position == 0) {
            // That's the initial selection item
            return;
        }
        // The adapter's getItem is not shifted for the placeholder, so one is subtracted here;
        // position 3 maps to countries[2].
        Country selectedCountry = (Country) parent.getItemAtPosition(position - 1);
        countryIsoCode = selectedCountry.isoCode;
        prefixPart = selectedCountry.prefix;
        phonePrefix.setText(prefixPart);
        AnalyticsTracker.trackEvent("Confirm number_Country Picker clicked");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.CONFIRM_BUTTON) {
            // A blank number does nothing; the button is normally disabled in that case anyway.
            if (phoneNumber.getText().toString().trim().isEmpty())
                return;

            // Without a prefix, only an alert is shown and nothing is saved.
            if (CollectionUtils.isNullOrEmpty(prefixPart)) {
                // Protect empty country code
                if (activityCallback != null) {
                    activityCallback.showAlertMessage(LocalizedStrings.getOrDefault(
                            "idnow.platform.qes.contract.confirmNumber.alert.chooseCountry.message",
                            "Please pick your country first!"));
                }
            } else {
                // All data seems to be fine
                final String numberPart = phoneNumber.getText().toString().trim();

                // Show user interaction dialog
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity())
                        .setTitle(prefixPart + " " + numberPart)
                        .setMessage(LocalizedStrings.getOrDefault(
                                "idnow.platform.qes.contract.confirmNumber.alert.message",
                                "Please confirm this phone number is correct."))
                        .setPositiveButton(LocalizedStrings.getOrDefault(
                                "idnow.platform.qes.contract.confirmNumber.alert.confirm",
                                "Confirm"),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                AnalyticsTracker.trackEvent("Confirm number_Confirm Button");

                                // Save data to the data store
                                DataStore.getInstance().phonePrefixPart = prefixPart;
                                // Stores the trimmed national number captured at the moment the
                                // confirm button was clicked, alongside the current prefix and ISO
                                // code.
                                DataStore.getInstance().phoneNationalNumber = numberPart;
                                DataStore.getInstance().countryIsoCode = countryIsoCode;


                                // And forward the information to the activity using the callback
                                if (activityCallback != null) {
                                    // Reports to the activity with ESIGNING_INPUT_MOBILE_NUMBER to
                                    // move to the next step.
                                    activityCallback.continueInstructionScreenButton(
                                            SessionState.ESIGNING_INPUT_MOBILE_NUMBER);
                                }
                            }
                        })
                        .setNegativeButton(LocalizedStrings.getOrDefault(
                                "idnow.platform.qes.contract.confirmNumber.alert.cancel",
                                "Cancel"),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                alertDialogBuilder.create().show();

            }
        } else if (v.getId() == ViewIds.CLOSE_BUTTON) {
            if (activityCallback != null) {
                // Closing does not leave directly; the activity shows an abort confirmation.
                activityCallback.showAbortConfirmation();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Not used
    }

    /**
     * Helper methods
     */
    public static IDnowQesConfirmPhoneFragment findMe(IDnowBaseActivity activity) {
        return IDnowFragmentManager.findFragment(activity, IDnowQesConfirmPhoneFragment.class);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowQesConfirmPhoneFragment.class);
    }

    public static void showMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.showFragment(activity, IDnowQesConfirmPhoneFragment.class);
    }

    @Override
    public void onNetworkAvailable() {
        // Regaining the network enables the button only if a number is present.
        handleConfirmButtonStatus(true);
    }

    @Override
    public void onNetworkLost() {
        handleConfirmButtonStatus(false);
        if (activityCallback != null) {
            // Losing the network disables the button and also shows an alert when a callback is
            // set.
            activityCallback.showAlertMessage(getResources().getString(StringIds.NO_NETWORK_MESSAGE));
        }
    }
}
