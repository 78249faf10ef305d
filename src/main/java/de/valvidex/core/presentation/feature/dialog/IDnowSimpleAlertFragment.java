/*
 * Shows a one-button alert. newInstance puts the title, message and button label into the argument
 * Bundle, so the framework restores them when it recreates the fragment. onCreate copies them into
 * fields, and onViewCreated binds them to the views. A button tap is reported through
 * SimpleAlertDismissCallback. That callback is taken from the host activity first, otherwise from
 * a parent fragment. The fragment does not remove itself.
 */
package de.valvidex.core.presentation.feature.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.res.ViewIds;
import app.res.LayoutIds;

public class IDnowSimpleAlertFragment extends Fragment {

    private String alertTitle;
    private String alertMessage;
    private String buttonText;
    /**
     * Null when neither the host nor the parent fragment implements the interface, and again after
     * onDestroy; taps are then ignored.
     */
    private SimpleAlertDismissCallback simpleAlertDismissCallback;

    // Static factory method to create a new instance with arguments
    public static IDnowSimpleAlertFragment newInstance(String title, String message, String buttonText) {
        // Call this instead of the constructor. Values in the arguments are restored after
        // recreation, while plain fields would be lost.
        IDnowSimpleAlertFragment fragment = new IDnowSimpleAlertFragment();
        Bundle args = new Bundle();
        args.putString("alert_title", title);
        args.putString("alert_message", message);
        args.putString("button_text", buttonText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // When both the activity and a parent fragment implement the interface, the activity is
        // used.
        if (context instanceof SimpleAlertDismissCallback) {
            simpleAlertDismissCallback = (SimpleAlertDismissCallback) context;
        }
        else if (getParentFragment() instanceof SimpleAlertDismissCallback) {
            simpleAlertDismissCallback = (SimpleAlertDismissCallback) getParentFragment();
        }
    }

    public interface SimpleAlertDismissCallback {
        void onSimpleAlertDismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve arguments
        if (getArguments() != null) {
            // A missing key leaves its field null, and TextView.setText(null) then shows empty
            // text.
            alertTitle = getArguments().getString("alert_title");
            alertMessage = getArguments().getString("alert_message");
            buttonText = getArguments().getString("button_text");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.simpleAlert, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    private void setupViews(@NonNull View view) {
        TextView titleTextView = view.findViewById(ViewIds.title);
        titleTextView.setText(alertTitle);

        TextView messageTextView = view.findViewById(ViewIds.message);
        messageTextView.setText(alertMessage);

        TextView buttonView = view.findViewById(ViewIds.alertButton);
        buttonView.setText(buttonText);

        // alertButton is looked up again here, and it is the same view as buttonView above.
        view.findViewById(ViewIds.alertButton).setOnClickListener(v -> {
            if (simpleAlertDismissCallback != null) {
                simpleAlertDismissCallback.onSimpleAlertDismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup references to the activity
        simpleAlertDismissCallback = null;
    }
}
