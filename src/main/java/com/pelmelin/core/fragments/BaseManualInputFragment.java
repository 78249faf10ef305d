/*
 * Lets the user type the NFC access key by hand, as a document number with birth and expiry dates,
 * a driving-licence MRZ line, or a CAN, and stores it as the shared key for the next step.
 * initViews wires the fields, optional tabs and colours, then pre-fills the fields from any key
 * already held in ReadIDData. Every edit comes back to afterTextChanged, which runs isValid, then
 * setFocus and setButtonState; onTabSelected switches field groups and the isPaceCanInput mode.
 * getNextFragmentArguments calls storeMRZData, which turns the visible fields into an NFCAccessKey
 * and marks the session as using a manually entered key.
 */
package com.pelmelin.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.lifecycle.h;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.material.tabs.TabLayout;
import com.pelmelin.core.R;
import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.DateFormat;
import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.results.CANNFCAccessKey;
import com.pelmelin.core.results.EDLNFCAccessKey;
import com.pelmelin.core.results.ICAONFCAccessKey;
import com.pelmelin.core.results.NFCAccessKey;
import com.pelmelin.core.utils.DocumentTypeUtils;
import com.pelmelin.core.utils.FormatUtils;

import nl.galtatia.logging.android.RemoteLogger;
import nl.galtatia.logging.data.t;
import nl.galtatia.logging.l;
import nl.galtatia.mrtd.model.MRZOCR;
import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * Fragment for manual input of the NFC access key, with optional tabs for CAN input.
 */
@Keep
public abstract class BaseManualInputFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    /**
     * Both dates hold six characters, two per day, month and year part, so a full date is exactly
     * this length.
     */
    private final int DATE_OF_BIRTH_MAX_LENGTH = 6;
    private final int DATE_OF_EXPIRY_MAX_LENGTH = 6;
    private final int MRZ_MAX_LENGTH = 30;

    /**
     * Set from a preference in initViews and then by onTabSelected; it decides both the button
     * rule and which kind of key storeMRZData builds.
     */
    private boolean isPaceCanInput = false;

    /**
     * Loaded from a string resource in initViews; it stands for an unknown date digit, is appended
     * by the button, and replaces '<' in pre-filled dates.
     */
    private String xValue;

    private EditText etDocumentNumber;
    private EditText etDateOfBirth;
    private EditText etDateOfExpiry;
    private EditText etMRZ;
    private EditText etCAN;
    private Button btnXDateOfBirth;

    /**
     * Checks only the focused date field, pair by pair, and cuts off a digit that cannot start or
     * end a month or day; returning false tells afterTextChanged to skip the focus and button
     * updates.
     */
    private boolean isValid() {
        View currentView = getView();
        if (currentView == null)
            return true;

        View focusedView = currentView.findFocus();
        if (focusedView == null)
            return true;

        EditText editText = null;
        if (focusedView == etDateOfBirth && etDateOfBirth != null)
            editText = etDateOfBirth;
        else if (focusedView == etDateOfExpiry && etDateOfExpiry != null)
            editText = etDateOfExpiry;

        if (editText == null)
            return true;

        String text = editText.getText().toString();
        // Splits the text into two-character pairs, rounding up so an odd last digit gets its own
        // pair; "05131" gives 3 slots: "05", "13", "1".
        String[] parts = new String[(text.length() + 2 - 1) / 2];
        for(int i = 0; i < text.length(); i += 2) {
            parts[i / 2] = text.substring(i, Math.min(text.length(), i + 2));
        }

        // The hint is the date format name, so the letter's position halved gives the pair index;
        // for "DDMMYY", 'M' is at 2, so the month is pair 1.
        String hint = editText.getHint().toString();
        int index = hint.indexOf('M') / 2;
        if (parts.length > index) {
            // A month's first digit above 1 drops that pair; with "DDMMYY" and "0513", pair 1 is
            // "13", which starts with 1 and ends above 2, so position 3 is cut and "051" is left.
            if (!parts[index].startsWith(xValue) && Character.getNumericValue(parts[index].charAt(0)) > 1) {
                removeCharsFrom(editText, index * 2);
                return false;
            } else if (
                    parts[index].length() == 2 &&
                            !parts[index].endsWith(xValue) &&
                            parts[index].startsWith("1") && Character.getNumericValue(parts[index].charAt(1)) > 2
            ) {
                removeCharsFrom(editText, index * 2 + 1);
                return false;
            }
        }

        // The day gets the same test with limits 3 and 1, so "4" or "32" in the day pair is
        // trimmed.
        index = hint.indexOf('D') / 2;
        if (parts.length > index) {
            if (!parts[index].startsWith(xValue) && Character.getNumericValue(parts[index].charAt(0)) > 3) {
                removeCharsFrom(editText, index * 2);
                return false;
            } else if (
                    parts[index].length() == 2 &&
                            !parts[index].endsWith(xValue) &&
                            parts[index].startsWith("3") && Character.getNumericValue(parts[index].charAt(1)) > 1
            ) {
                removeCharsFrom(editText, index * 2 + 1);
                return false;
            }
        }

        return true;
    }

    /**
     * Shows one field group and focuses its first field; a null tab falls into the else branch,
     * which is how the layout is set when no tabs exist.
     */
    private void onTabSelected(View view, TabLayout.Tab tab) {
        if (view == null) {
            return;
        }

        View bacFields = view.findViewById(R.id.rlBACFields);
        View mrzFields = view.findViewById(R.id.rlMRZFields);
        View canFields = view.findViewById(R.id.rlCANFields);

        // Any tab for which g() is not zero selects CAN input; the description text depends on
        // whether the document is a driving licence.
        if (tab != null && tab.g() != 0) {
            TextView tvAbout = view.findViewById(R.id.tvAbout);
            if (internalDocumentType == InternalDocumentType.DRIVERS_LICENSE) {
                tvAbout.setText(R.string.readid_can_document_number_input_description);
            } else {
                tvAbout.setText(R.string.readid_can_can_input_description);
            }

            isPaceCanInput = true;
            bacFields.setVisibility(View.GONE);
            mrzFields.setVisibility(View.GONE);
            canFields.setVisibility(View.VISIBLE);
            etCAN.requestFocus();
        } else {
            isPaceCanInput = false;
            if (internalDocumentType == InternalDocumentType.DRIVERS_LICENSE) {
                bacFields.setVisibility(View.GONE);
                mrzFields.setVisibility(View.VISIBLE);
                canFields.setVisibility(View.GONE);
                etMRZ.requestFocus();
            } else {
                bacFields.setVisibility(View.VISIBLE);
                mrzFields.setVisibility(View.GONE);
                canFields.setVisibility(View.GONE);
                etDocumentNumber.requestFocus();
            }
        }

        setButtonState();
    }

    /**
     * Keeps only the text before position and puts the cursor at the end; position must not exceed
     * the current length.
     */
    private void removeCharsFrom(EditText editText, int position)
    {
        String string = editText.getText().toString();

        if (string.length() > 0) {
            // The listener is detached so this setText does not call afterTextChanged and isValid
            // again while the field is being trimmed.
            editText.removeTextChangedListener(this);
            editText.setText(string.substring(0, position));
            editText.setSelection(position);
            editText.addTextChangedListener(this);
        }
    }

    /**
     * CAN mode needs any non-empty CAN; a driving licence is enabled once its MRZ is 30
     * characters; otherwise it needs a document number and two full six-character dates.
     */
    private void setButtonState()
    {
        if (isPaceCanInput) {
            if (etCAN.length() > 0) {
                setButtonEnabled(true);
            } else {
                setButtonEnabled(false);
            }
        } else if (internalDocumentType == InternalDocumentType.DRIVERS_LICENSE && etMRZ.length() == MRZ_MAX_LENGTH) {
            setButtonEnabled(true);
        } else if (
                etDocumentNumber.length() > 0 &&
                        etDateOfBirth.getText().length() == DATE_OF_BIRTH_MAX_LENGTH &&
                        etDateOfExpiry.getText().length() == DATE_OF_EXPIRY_MAX_LENGTH
        ) {
            setButtonEnabled(true);
        } else {
            setButtonEnabled(false);
        }
    }

    /**
     * Takes a six-character YYMMDD value and reorders its pairs into the configured format;
     * "850314" becomes "140385" for DDMMYY and "031485" for MMDDYY.
     */
    private void setDate(TextView editText, String text) {
        String[] parts = new String[(text.length() + 2 - 1) / 2];
        for (int i = 0; i < text.length(); i += 2) {
            parts[i / 2] = text.substring(i, Math.min(text.length(), i + 2));
        }

        String dateFormatted;
        // Exactly three pairs (five or six characters) and a configuration are needed; anything
        // else clears the field.
        if (parts.length == 3 && configuration != null) {
            switch (configuration.getDateFormat()) {
                case DDMMYY:
                    dateFormatted = parts[2] + parts[1] + parts[0];
                    break;
                case YYMMDD:
                    dateFormatted = parts[0] + parts[1] + parts[2];
                    break;
                case MMDDYY:
                    dateFormatted = parts[1] + parts[2] + parts[0];
                    break;
                default:
                    dateFormatted = "";
                    break;
            }
        } else {
            dateFormatted = "";
        }

        editText.setText(dateFormatted);
    }

    /**
     * Moves from a full birth date to the expiry field, and hides the keyboard once the expiry
     * date or the MRZ is full; it returns false when nothing happens.
     */
    private boolean setFocus() {
        View currentView = getView();
        if (currentView == null)
            return false;

        View focusedView = currentView.findFocus();
        if (focusedView == null)
            return false;
        else if (etDateOfBirth != null && focusedView == etDateOfBirth && etDateOfBirth.getText().length() == DATE_OF_BIRTH_MAX_LENGTH)
            return etDateOfExpiry.requestFocus();
        else if (
                (etDateOfExpiry != null && focusedView == etDateOfExpiry && etDateOfExpiry.getText().length() == DATE_OF_EXPIRY_MAX_LENGTH) ||
                        (etMRZ != null && focusedView == etMRZ && etMRZ.getText().length() == MRZ_MAX_LENGTH)
        ) {
            Activity activity = getActivity();
            if (activity != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE
                );
                if (inputMethodManager != null)
                    return inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * All five input fields share this one listener, so it must work out from focus which field
     * changed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (isValid()) {
            setFocus();
            setButtonState();
        }
    }

    /**
     * The key is stored in ReadIDData before the arguments are returned.
     */
    @Override
    public Bundle getNextFragmentArguments() {
        storeMRZData();
        return getFragmentArguments();
    }

    @Override
    protected void initViews(final View view, int primaryButtonTextResId) {
        // Without both configurations nothing is wired, and the view fields stay null.
        if (configuration == null || resourcesConfiguration == null) {
            return;
        }

        super.initViews(view, primaryButtonTextResId);

        isPaceCanInput = false;

        Context context = getContext();
        final TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The tabs exist only when this preference is on; without it the fragment shows a
            // single field group and isPaceCanInput ends up false.
            isPaceCanInput = sharedPreferences.getBoolean("boolean_setting_manual_input_for_pace_can_enabled", false);

            if (resourcesConfiguration != null) {
                tabLayout.setSelectedTabIndicatorColor(resourcesConfiguration.getTabIndicatorColor(context));
                tabLayout.setTabTextColors(resourcesConfiguration.getTabTextState(context));
                tabLayout.setBackgroundColor(resourcesConfiguration.getBackgroundColor(context));
            }
        }

        // Add the tabs only once.
        if (isPaceCanInput && tabLayout.getTabCount() == 0) {
            // Tab 0 holds the non-CAN input, and tab 1 the CAN, for both document kinds, which the
            // index choice below relies on.
            if (internalDocumentType == InternalDocumentType.DRIVERS_LICENSE) {
                tabLayout.e(tabLayout.A().r(R.string.readid_mrz));
                tabLayout.e(tabLayout.A().r(R.string.readid_document_number));
            } else {
                tabLayout.e(tabLayout.A().r(R.string.readid_document_information));
                tabLayout.e(tabLayout.A().r(R.string.readid_can));
            }

            // The listener is registered inside the once-only block, so repeated initViews calls
            // do not stack listeners.
            tabLayout.d(new TabLayout.d() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    BaseManualInputFragment.this.onTabSelected(view, tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {}

                @Override
                public void onTabReselected(TabLayout.Tab tab) {}
            });
        }

        // Uses the preference value, read before onTabSelected later changes isPaceCanInput.
        tabLayout.setVisibility(isPaceCanInput ? View.VISIBLE : View.GONE);

        xValue = getString(R.string.readid_value_x);

        etDocumentNumber = view.findViewById(R.id.etDocumentNumber);
        etDocumentNumber.addTextChangedListener(this);

        TextView tvDateOfBirth = view.findViewById(R.id.tvDateOfBirth);
        tvDateOfBirth.setText(getString(R.string.readid_date_of_birth_input, configuration.getDateFormat().name()));

        etDateOfBirth = view.findViewById(R.id.etDateOfBirth);
        // isValid reads the letter positions of this hint, so it must stay the date format name.
        etDateOfBirth.setHint(configuration.getDateFormat().name());
        etDateOfBirth.addTextChangedListener(this);

        btnXDateOfBirth = view.findViewById(R.id.btnXDateOfBirth);
        // The button appends the unknown-digit value to the birth date; see onClick.
        btnXDateOfBirth.setOnClickListener(this);

        TextView tvDateOfExpiry = view.findViewById(R.id.tvDateOfExpiry);
        tvDateOfExpiry.setText(getString(R.string.readid_date_of_expiry_input, configuration.getDateFormat().name()));

        etDateOfExpiry = view.findViewById(R.id.etDateOfExpiry);
        etDateOfExpiry.setHint(configuration.getDateFormat().name());
        etDateOfExpiry.addTextChangedListener(this);

        etMRZ = view.findViewById(R.id.etMRZ);
        etMRZ.addTextChangedListener(this);

        etCAN = view.findViewById(R.id.etCAN);
        etCAN.addTextChangedListener(this);

        if (context != null) {
            TextView tvDocumentNumber = view.findViewById(R.id.tvDocumentNumber);
            tvDocumentNumber.setTextColor(resourcesConfiguration.getTextColor(context));

            tvDateOfBirth.setTextColor(resourcesConfiguration.getTextColor(context));
            tvDateOfExpiry.setTextColor(resourcesConfiguration.getTextColor(context));

            TextView tvMRZ = view.findViewById(R.id.tvMRZ);
            tvMRZ.setTextColor(resourcesConfiguration.getTextColor(context));

            TextView tvCAN = view.findViewById(R.id.tvCAN);
            tvCAN.setTextColor(resourcesConfiguration.getTextColor(context));

            TextView tvAbout = view.findViewById(R.id.tvAbout);
            tvAbout.setTextColor(resourcesConfiguration.getTextColor(context));

            btnXDateOfBirth.setBackground(resourcesConfiguration.getSecondaryButtonBackground(context));
            btnXDateOfBirth.setTextColor(resourcesConfiguration.getSecondaryButtonTextState(context));
        }

        // Copies the document number's filters and adds upper-casing; the same array is then set
        // on all three text fields.
        InputFilter[] currentFilters = etDocumentNumber.getFilters();
        InputFilter[] newFilters = new InputFilter[currentFilters.length + 1];

        System.arraycopy(currentFilters, 0, newFilters, 0, currentFilters.length);

        InputFilter all = new InputFilter.AllCaps();
        newFilters[newFilters.length - 1] = all;

        // MRZ and CAN take the document number's filters plus AllCaps in place of their own.
        etDocumentNumber.setFilters(newFilters);
        etMRZ.setFilters(newFilters);
        etCAN.setFilters(newFilters);

        // Starts disabled; setButtonState enables it once the visible fields are complete.
        view.findViewById(R.id.btnPrimary).setEnabled(false);

        NFCAccessKey accessKey = ReadIDData.getNFCAccessKey();
        boolean isCAN = accessKey instanceof CANNFCAccessKey;

        // A stored CAN key opens the CAN tab; anything else opens the first tab. Without tabs this
        // gives null and the default layout.
        TabLayout.Tab tab = isCAN
            ? tabLayout.x(1)
            : tabLayout.x(0);

        if (tab != null) {
            tab.l();
        }

        // Called directly as well as through the listener so the field groups and focus are set
        // even when no tab exists or none changes.
        onTabSelected(view, tab);

        // Fills only the field matching the stored key's kind and clears the others; each setText
        // runs afterTextChanged, which updates the button.
        if (isCAN) {
            CANNFCAccessKey canNfcAccessKey = (CANNFCAccessKey)accessKey;

            etDocumentNumber.setText(null);
            etDateOfBirth.setText(null);
            etDateOfExpiry.setText(null);
            etMRZ.setText(null);
            etCAN.setText(canNfcAccessKey.getCAN());
        } else if (accessKey instanceof EDLNFCAccessKey) {
            EDLNFCAccessKey edlNfcAccessKey = (EDLNFCAccessKey) accessKey;

            etDocumentNumber.setText(null);
            etDateOfBirth.setText(null);
            etDateOfExpiry.setText(null);
            etMRZ.setText(edlNfcAccessKey.getMRZ());
            etCAN.setText(null);
        } else if (accessKey instanceof ICAONFCAccessKey) {
            ICAONFCAccessKey icaoNfcAccessKey = (ICAONFCAccessKey) accessKey;

            etDocumentNumber.setText(icaoNfcAccessKey.getDocumentNumber());

            // Stored dates are YYMMDD with '<' for unknown digits; they are shown with the
            // unknown-digit value and in the configured order.
            setDate(etDateOfBirth, icaoNfcAccessKey.getDateOfBirth().replace("<", xValue));
            setDate(etDateOfExpiry, icaoNfcAccessKey.getDateOfExpiry().replace("<", xValue));

            etMRZ.setText(null);
            etCAN.setText(null);
        } else {
            // With no stored key, or one of another kind, every field is cleared.
            etDocumentNumber.setText(null);
            etDateOfBirth.setText(null);
            etDateOfExpiry.setText(null);
            etMRZ.setText(null);
            etCAN.setText(null);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnXDateOfBirth && etDateOfBirth != null) {
            // Focus comes first because isValid only checks the focused field, so the appended
            // value is validated as part of the birth date.
            etDateOfBirth.requestFocus();
            String etDateOfBirthTemp = etDateOfBirth.getText().toString() + xValue;
            // The value is added only if the date stays within six characters; otherwise the tap
            // does nothing.
            if (etDateOfBirthTemp.length() <= 6) {
                etDateOfBirth.setText(etDateOfBirthTemp);
                etDateOfBirth.setSelection(etDateOfBirthTemp.length());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.readid_fragment_manual_input, container, false);
        // The primary button is labelled with the "next" string.
        initViews(view, R.string.readid_next);

        return view;
    }

    /**
     * Builds the key from the fields that are shown and replaces the key and document info held in
     * ReadIDData; a document type without an NFC chip stores null for both.
     */
    protected void storeMRZData() {
        DocumentInfo documentInfo = null;

        NFCAccessKey nfcAccessKey = null;
        if (internalDocumentType != null && internalDocumentType.hasNFCChip()) {
            // The CAN branch comes first, so on a driving licence in CAN mode the MRZ is ignored
            // and no document info is stored.
            if (isPaceCanInput) {
                String can = etCAN.getText().toString();
                nfcAccessKey = new CANNFCAccessKey(can, DocumentTypeUtils.parse(internalDocumentType));
            } else if (internalDocumentType == InternalDocumentType.DRIVERS_LICENSE) {
                String mrz = etMRZ.getText().toString();
                nfcAccessKey = new EDLNFCAccessKey(mrz);

                // The first six MRZ characters are split into a two-character country code, a
                // three-character document type and one sign character; the button only enables at
                // 30 characters, so they are present.
                String countryCode = mrz.substring(0, 2);
                String documentType = mrz.substring(2, 5);
                String sign = mrz.substring(5, 6);

                documentInfo = new DocumentInfo(countryCode, documentType, sign);
            } else if (configuration != null) {
                DateFormat dateFormat = configuration.getDateFormat();

                String documentNumber = etDocumentNumber.getText().toString();
                // The dates are converted from the configured display order back to YYMMDD, the
                // reverse of setDate.
                String dateOfBirth = FormatUtils.formatDateToYYMMDD(dateFormat, etDateOfBirth.getText().toString());
                String dateOfExpiry = FormatUtils.formatDateToYYMMDD(dateFormat, etDateOfExpiry.getText().toString());

                nfcAccessKey = new ICAONFCAccessKey(documentNumber, dateOfBirth, dateOfExpiry, DocumentTypeUtils.parse(internalDocumentType));
            }
        }

        // This overwrites any earlier key, including with null.
        ReadIDData.setNFCAccessKey(nfcAccessKey);
        ReadIDData.setDocumentInfo(documentInfo);

        // Session data is changed only if a session exists; the key is stored either way.
        ReadIDSession readIDSession = ReadIDData.getReadIDSession();
        if (readIDSession != null) {
            // Clear the OCR and VIZ sessions.
            readIDSession.setOCRSession(null);
            readIDSession.setVIZSession(null);
        }

        // Log that manual input was used.
        Context context = getContext();
        if (context != null) {
            // A logger is created on each call from the context and the current session.
            l logger = RemoteLogger.create(context, readIDSession);

            t event = new t();
            event.j(Boolean.TRUE);

            logger.log(event);
        }

        if (readIDSession != null) {
            // A new MRZOCR replaces any earlier OCR result and records that the key was entered by
            // hand.
            MRZOCR mrzOCR = new MRZOCR();
            mrzOCR.setManualkeyUsed(Boolean.TRUE);
            readIDSession.setMrzOCR(mrzOCR);
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return h.a(this);
    }
}
