/*
 * Shows a one-button alert whose title, message and button text are supplied through newInstance.
 * newInstance stores the three strings in the arguments bundle, onCreate copies them into fields,
 * and setupViews writes them onto the views. A button click calls onSimpleAlertDismiss on a
 * callback found in onAttach. The host activity is tried first, then the parent fragment. The
 * fragment never removes itself, so dismissal is left to that callback.
 */
package de.valvidex.core.ui.main.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.valvidex.render.LayoutIds;
import de.valvidex.render.ViewIds;

/**
 * Simple alert fragment to show message to user
 */
public class IDnowSimpleAlertFragment extends Fragment {

    /**
     * These stay null when the fragment has no arguments. TextView.setText then shows empty text.
     */
    private String alertTitle;
    private String alertMessage;
    private String buttonText;
    /**
     * Found in onAttach and cleared in onDestroy. While it is null, the button does nothing and
     * the alert stays on screen.
     */
    private SimpleAlertDismissCallback simpleAlertDismissCallback;

    /**
     * Create new instance of fragment with parameters
     *
     * @param title   the dialog title
     * @param message the body of the alert
     * @param button  text that appears on confirmation button
     * @return new instance of {@link IDnowSimpleAlertFragment}
     */
    public static IDnowSimpleAlertFragment newInstance(String title, String message, String button) {
        IDnowSimpleAlertFragment fragment = new IDnowSimpleAlertFragment();

        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putString("alert_title", title);
        args.putString("alert_message", message);
        args.putString("button_text", button);

        // The strings travel as arguments rather than fields, so the framework can restore them
        // when it recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If both the activity and the parent fragment implement the callback, the activity wins.
        if (context instanceof SimpleAlertDismissCallback) {
            simpleAlertDismissCallback = (SimpleAlertDismissCallback) context;
        } else if (getParentFragment() instanceof SimpleAlertDismissCallback) {
            simpleAlertDismissCallback = (SimpleAlertDismissCallback) getParentFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            alertTitle = getArguments().getString("alert_title");
            alertMessage = getArguments().getString("alert_message");
            buttonText = getArguments().getString("button_text");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        simpleAlertDismissCallback = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    /**
     * Setup the dynamic views
     *
     * @param view the rootview of this fragment
     */
    private void setupViews(@NonNull View view) {
        TextView title = view.findViewById(ViewIds.titleText);
        title.setText(alertTitle);
        TextView message = view.findViewById(ViewIds.messageText);
        message.setText(alertMessage);
        TextView button = view.findViewById(ViewIds.alertButton);
        button.setText(buttonText);
        view.findViewById(ViewIds.alertButton).setOnClickListener(v -> {
            if (simpleAlertDismissCallback != null) {
                simpleAlertDismissCallback.onSimpleAlertDismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.simpleAlert, container, false);
    }

    /**
     * Callback for simple alert dismissal
     */
    public interface SimpleAlertDismissCallback {
        void onSimpleAlertDismiss();
    }

}
