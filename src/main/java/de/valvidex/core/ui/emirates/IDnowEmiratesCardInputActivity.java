/*
 * Lets the user view and edit the card number, date of birth and expiry date held in the shared
 * DataStore instance. On creation the stored values are shown, with dates converted from the
 * stored yyMMdd form into dd/MM/yyyy. Tapping a date field opens a DatePickerFragment, which
 * writes the picked date back into that field as text. Save copies each non-empty field into
 * DataStore, converting dates back to yyMMdd, and then closes the activity.
 */
package de.valvidex.core.ui.emirates;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import de.valvidex.core.data.DataStore;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ViewIds;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IDnowEmiratesCardInputActivity extends AppCompatActivity {

    private EditText inputCardNo;
    private EditText inputDateOfBirth;
    private EditText inputExpirationDate;

    private Button btnSave;


    /**
     * Turns displayed dd/MM/yyyy text into the stored form: the last two digits of the year, then
     * month, then day, each two digits. For example, day 5, month 3 and a year ending in 90 give
     * "900305". SimpleDateFormat also accepts a one-digit day here, which matters because
     * DatePickerFragment does not pad the day. Any exception, including unparseable text, yields
     * an empty string instead of an error.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDateToSave(String date) {
        try {

            SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyMMdd");
            Date parsed = displayFormat.parse(date);

            if (parsed != null) {
                return dataFormat.format(parsed);
            }
        } catch (Exception ex) {
        }
        return "";
    }


    /**
     * Reverses formatDateToSave so stored values can be shown. SimpleDateFormat places a two-digit
     * year within 80 years before and 20 years after the current time. A stored value that cannot
     * be parsed makes the field show empty text.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDateToShow(String date) {
        try {

            SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyMMdd");
            Date parsed = dataFormat.parse(date);

            if (parsed != null) {
                return displayFormat.format(parsed);
            }
        } catch (Exception ex) {
        }
        return "";
    }

    private void setupListeners() {
        // A field left empty keeps whatever DataStore already holds, while a non-empty date that
        // does not parse is stored as an empty string.
        btnSave.setOnClickListener(view -> {
            if (!inputCardNo.getText().toString().isEmpty()) {
                DataStore.getInstance().cardNumber = inputCardNo.getText().toString();
            }

            if (!inputDateOfBirth.getText().toString().isEmpty()) {
                DataStore.getInstance().dateOfBirth = formatDateToSave(inputDateOfBirth.getText().toString());
            }

            if (!inputExpirationDate.getText().toString().isEmpty()) {
                DataStore.getInstance().expirationDate = formatDateToSave(inputExpirationDate.getText().toString());
            }

            finish();
        });

        // Each date field gets its own picker instance bound to that field, shown under its own
        // tag.
        inputDateOfBirth.setOnClickListener(view -> {
            DatePickerFragment birthDateFragment = new DatePickerFragment();
            birthDateFragment.setEditText(inputDateOfBirth);
            birthDateFragment.show(getSupportFragmentManager(), "birthDatePicker");
        });

        inputExpirationDate.setOnClickListener(view -> {
            DatePickerFragment expDateFragment = new DatePickerFragment();
            expDateFragment.setEditText(inputExpirationDate);
            expDateFragment.show(getSupportFragmentManager(), "expDatePicker");
        });
    }

    /**
     * Reads from the DataStore singleton, so it must run after onCreate has looked up the views.
     */
    private void showCurrentData() {
        inputCardNo.setText(DataStore.getInstance().cardNumber);
        inputDateOfBirth.setText(formatDateToShow(DataStore.getInstance().dateOfBirth));
        inputExpirationDate.setText(formatDateToShow(DataStore.getInstance().expirationDate));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.emiratesCardInput);
        inputCardNo = findViewById(ViewIds.inputCardNo);
        inputDateOfBirth = findViewById(ViewIds.inputDateOfBirth);
        inputExpirationDate = findViewById(ViewIds.inputExpirationDate);

        btnSave = findViewById(ViewIds.btnSave);

        // Both calls use the fields found above, so calling either one earlier would dereference
        // null views.
        showCurrentData();
        setupListeners();
    }


    /**
     * Date dialog that writes the chosen date into one EditText as d/MM/yyyy text, with the day
     * not zero-padded, which is the form formatDateToSave parses.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Not kept across recreation; after a configuration change onDateSet finds the field again
         * by the view id that setEditText keeps in the arguments.
         */
        private EditText edtDate = null;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog always opens on the current date, not on the date already in the field.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(requireActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // set day of month , month and year value in the edit text
            month += 1;
            // DatePicker months are zero-based, hence the increment above. For example, day 7 and
            // picker month 2 give "7/03/" followed by the year.
            String mydate = day + "/" + (month < 10 ? "0"+ month : month) + "/" + year;
            if (edtDate == null) {
                edtDate = requireActivity().findViewById(requireArguments().getInt("editTextId"));
            }
            edtDate.setText(mydate);
        }

        /**
         * Call this before show. It keeps both the direct reference and the field's view id in the
         * arguments, and onDateSet falls back to the id once the reference is gone.
         */
        public void setEditText(EditText edtDate) {
            this.edtDate = edtDate;
            Bundle args = new Bundle();
            args.putInt("editTextId", edtDate.getId());
            setArguments(args);
        }
    }

}
