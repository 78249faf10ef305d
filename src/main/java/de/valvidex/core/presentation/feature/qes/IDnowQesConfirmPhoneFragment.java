/*
 * Asks for the mobile number that will receive the signing code. onViewCreated fills the texts
 * from the stored initial mobile, splits it into a dial-code prefix and the remaining digits, and
 * selects the matching country in the spinner, shifted by one for the adapter's placeholder row.
 * Each country pick replaces the prefix and the ISO code. The confirm button is enabled only with
 * a network connection and a non-blank number, and this is re-checked on text changes, on resume
 * and on network callbacks registered through the activity callback. Confirming opens a dialog,
 * and only its positive button stores the prefix, number and country code and hands control back
 * to the activity.
 */
package de.valvidex.core.presentation.feature.qes;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.model.IDnowCountry;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;

import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.InsightsTracker;
import app.idnow.support.StringUtils;
import app.idnow.support.FontCache;
import app.idnow.support.ViewInsets;

import app.res.ViewIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.DimenIds2;

public class IDnowQesConfirmPhoneFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, OnNetworkChanged {
    /**
     * Set in onAttach only when the host implements the callback interface, so every use is
     * null-checked; onDestroy clears it.
     */
    private IDnowActivityCallback activityCallback;

    private TextView headerText;
    private TextView mainText;
    private AppCompatSpinner flagSpinner;
    private EditText phonePrefix;
    private EditText phoneNumber;
    private IDnowPrimaryButton confirmButton;

    /**
     * ISO code and dial-code prefix of the current choice, first derived from the stored mobile in
     * updateData and then replaced by each spinner pick; the confirm dialog persists them.
     */
    private String countryIsoCode;
    private String prefixPart;

    public static IDnowQesConfirmPhoneFragment findMe(IDnowBaseActivity activity) {
        return (IDnowQesConfirmPhoneFragment) IDnowFragmentManager.findFragment(activity, IDnowQesConfirmPhoneFragment.class);
    }

    /**
     * The views are nulled in onDestroyView, so network callbacks that arrive later change
     * nothing. The button is enabled only when online and the trimmed number is non-empty, so a
     * number of only spaces keeps it disabled.
     */
    private void handleConfirmButtonStatus(boolean isNetworkConnected) {
        if(confirmButton != null && phoneNumber != null) {
            confirmButton.setEnabled(isNetworkConnected &&
                    !phoneNumber.getText().toString().trim().isEmpty());
        }
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowQesConfirmPhoneFragment.class);
    }

    private void initView(View view) {
        headerText = view.findViewById(ViewIds.header_text);
        Typeface typeface = FontCache.loadTypeface(getContext(), "regular");
        if (typeface != null) {
            headerText.setTypeface(typeface);
        }

        mainText = view.findViewById(ViewIds.main_text);
        typeface = FontCache.loadTypeface(getContext(), "regular");
        if (typeface != null) {
            mainText.setTypeface(typeface);
        }

        flagSpinner = view.findViewById(ViewIds.flag_spinner);
        // The adapter puts a placeholder at position 0, so spinner positions are country indices
        // plus one.
        IDnowFlagSpinnerAdapter iDnowFlagSpinnerAdapter = new IDnowFlagSpinnerAdapter(getContext());
        flagSpinner.setAdapter(iDnowFlagSpinnerAdapter);
        flagSpinner.setOnItemSelectedListener(this);

        phonePrefix = view.findViewById(ViewIds.phone_prefix);
        typeface = FontCache.loadTypeface(getContext(), "regular");
        if (typeface != null) {
            phonePrefix.setTypeface(typeface);
        }

        phoneNumber = view.findViewById(ViewIds.phone_number);
        typeface = FontCache.loadTypeface(getContext(), "regular");
        if (typeface != null) {
            phoneNumber.setTypeface(typeface);
        }
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-checks on every edit, reading live connectivity because typing triggers no
                // network callback.
                handleConfirmButtonStatus(IDnowCommonUtils.isNetworkConnected(getContext()));
            }
        });

        confirmButton = view.findViewById(ViewIds.confirm_button);
        confirmButton.setOnClickListener(this);

        LottieAnimationView imageClose = view.findViewById(ViewIds.image_close);
        LottieAnimationHelper.playFromKeyOrRes(imageClose, "animation_close.json", StringIds.animation_close);
        LottieAnimationHelper.applyColorToLayer(imageClose, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        imageClose.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));
        imageClose.setOnClickListener(this);
    }

    public static void showMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.showFragment(activity, IDnowQesConfirmPhoneFragment.class);
    }

    private void updateData() {
        headerText.setText(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.confirmNumber.header", "Confirm number"));
        mainText.setText(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.confirmNumber.message", "To start the signing process, please enter or confirm your phone number for receiving the signing code."));

        String initialMobile = IDnowDataStorageManager.getInstance().getQesInitialMobile();

        // The prefix comes from the stored number; for example, if the dial code of
        // "+491701234567" comes back as "+49", cutting its length leaves "1701234567" for the
        // number field.
        prefixPart = IDnowCountry.getDialCode(initialMobile);
        phonePrefix.setText(prefixPart);

        int selectedFlagPos = IDnowCountry.getIndexFromSortedByName(prefixPart);
        // With no stored mobile the placeholder stays selected; otherwise the matching country
        // sits at its sorted index plus one.
        if (StringUtils.isEmpty(initialMobile)){
            flagSpinner.setSelection(0);
        } else {
            String numberPart = initialMobile.substring(prefixPart.length());
            phoneNumber.setText(numberPart);
            flagSpinner.setSelection(selectedFlagPos + 1);
        }
        // Reads the sorted array at the unshifted index, which is one below the spinner position
        // just set.
        countryIsoCode = IDnowFlagSpinnerAdapter.countries[selectedFlagPos].getCode();

        confirmButton.setText(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.confirmNumber.confirmButton", "Confirm"));

        // Passes true here, so at this point only the config flag and the presence of a stored
        // mobile decide the lock.
        enableOrDisablePhoneNoInput(true);
    }

    /**
     * Locks the spinner and the number field only when the config asks for it, a stored mobile
     * exists and the argument is true; if any of these is false, both stay editable.
     */
    public void enableOrDisablePhoneNoInput(boolean networkConnected){
        boolean disablePhoneNoInput = IDnowCustomerConfig.getInstance().isDisableQesPhoneNoInput() &&
                !TextUtils.isEmpty(IDnowDataStorageManager.getInstance().getQesInitialMobile()) && networkConnected;

        flagSpinner.setEnabled(!disablePhoneNoInput);
        phoneNumber.setEnabled(!disablePhoneNoInput);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.confirm_button) {
            // A blank number does nothing here, matching the disabled button state.
            if (!phoneNumber.getText().toString().trim().isEmpty()) {
                // Without a prefix no country is known, so the user is asked to pick one instead
                // of seeing the dialog.
                if (!StringUtils.isEmpty(prefixPart)) {
                    String numberPart = phoneNumber.getText().toString().trim();
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    // The title shows the prefix, a space and the trimmed number so the user can
                    // check the whole number.
                    builder.setTitle(prefixPart + " " + numberPart)
                            .setMessage(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.confirmNumber.alert.message", "Please confirm this phone number is correct."))
                            .setPositiveButton(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.confirmNumber.alert.confirm", "Confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();

                                    InsightsTracker.recordEvent2("Confirm number_Confirm Button");
                                    // Values are persisted only on confirm, and only afterwards is
                                    // the activity told to advance from the mobile-number input
                                    // state.
                                    IDnowDataStorageManager.getInstance().setQesMobilePrefix(prefixPart);
                                    IDnowDataStorageManager.getInstance().setQesMobileNumber(numberPart);
                                    IDnowDataStorageManager.getInstance().setQesCountryCode(countryIsoCode);

                                    if (activityCallback != null) {
                                        activityCallback.continueInstructionScreenButton(SessionState.ESIGNING_INPUT_MOBILE_NUMBER);
                                    }
                                }
                            }).setNegativeButton(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.confirmNumber.alert.cancel", "Cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.create().show();
                } else {
                    if (activityCallback != null) {
                        activityCallback.showAlertMessage(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.confirmNumber.alert.chooseCountry.message", "Please pick your country first!"));
                    }
                }
            }
        } else if (view.getId() == ViewIds.image_close) {
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_qes_confirm_phone, container, false);

        ViewInsets.setupInsets(view);

        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the timed event started in onViewCreated.
        InsightsTracker.endEvent("TS_Confirm name Screen");
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the view references; handleConfirmButtonStatus checks for these nulls before
        // touching the button.
        headerText = null;
        mainText = null;
        flagSpinner = null;
        phonePrefix = null;
        phoneNumber = null;
        confirmButton = null;

        // Removes the network listener registered in onViewCreated, since its callbacks would
        // otherwise reach a fragment without views.
        if(activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(null);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        // Position 0 is the placeholder and leaves the prefix and code unchanged.
        if (pos == 0) {
            return;
        }

        // getItemAtPosition asks the adapter, whose items are the sorted country array, so pos - 1
        // undoes the placeholder shift; for example, row 5 is country index 4.
        IDnowCountry country = (IDnowCountry) adapterView.getItemAtPosition(pos - 1);
        countryIsoCode = country.getCode();
        prefixPart = country.getDialCode();
        // Only the prefix field is replaced; the typed number is kept as it is.
        phonePrefix.setText(prefixPart);

        InsightsTracker.recordEvent2("Confirm number_Country Picker clicked");
    }

    @Override
    public void onNetworkAvailable() {
        handleConfirmButtonStatus(true);
    }

    @Override
    public void onNetworkLost() {
        handleConfirmButtonStatus(false);
        if (activityCallback != null){
            // Besides disabling the button, shows the user a message that the connection was lost.
            activityCallback.showAlertMessage(getResources().getString(DimenIds2.network_lost_message));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connectivity may have changed while the fragment was paused, so the button state is
        // recomputed from the current network.
        handleConfirmButtonStatus(IDnowCommonUtils.isNetworkConnected(getContext()));
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after initView in onCreateView has bound every view that updateData writes to.
        updateData();

        // Registers for network changes only once the views are filled; onDestroyView removes the
        // registration.
        if(activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(this);
        }

        InsightsTracker.recordEvent2("Confirm number screen shown");
        InsightsTracker.startEvent("TS_Confirm name Screen");
    }
}
