/*
 * Shows an abort confirmation popup for a given cancel reason code and reports the user's answer
 * to the host activity. A static showMe puts the reason code into the fragment arguments.
 * onViewCreated reads it back, logs the display, starts a popup timer and builds the texts and
 * buttons. Both buttons report through IDnowAbortConfirmationFragmentCallback: false for dismiss,
 * and true for cancelling, which is sent only after the popup is hidden. The callback is taken
 * from the host in onAttach and dropped in onDestroy, where the timer is also stopped.
 */
package de.valvidex.core.ui.main.abort;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.valvidex.core.data.DataStore;
import de.valvidex.core.data.rest.IDnowCancelReason;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.CancelReasonStore;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ViewIds;

public class IDnowAbortPopupFragment extends Fragment {

    private static final String TAG = IDnowAbortPopupFragment.class.getName();

    private IDnowAbortConfirmationFragmentCallback callback;
    private String reasonCode;

    /**
     * Implemented by the host activity. isCancel is true when the user confirmed cancelling and
     * false when the popup was dismissed, and the reason code is passed back as received.
     */
    public interface IDnowAbortConfirmationFragmentCallback {
        void abortPopupCancelAbortProcess(Boolean isCancel, String abortReasonCode);
    }

    /**
     * Both showMe variants store the code under "reason_code", the key onViewCreated reads.
     * Changing one side without the other leaves reasonCode null.
     */
    public static void showMe(IDnowBaseActivity activity, int containerId, String reasonCode) {
        Bundle bundle = new Bundle();
        bundle.putString("reason_code", reasonCode);
        IDnowFragmentManager.showFragment(activity, containerId, IDnowAbortPopupFragment.class, bundle,true, 0, 0);
    }

    public static void showMe(IDnowBaseActivity activity, String reasonCode) {
        Bundle bundle = new Bundle();
        bundle.putString("reason_code", reasonCode);

        IDnowFragmentManager.showFragment(activity, IDnowAbortPopupFragment.class, bundle);
    }

    public static IDnowAbortPopupFragment findMe(IDnowBaseActivity activity) {
        return (IDnowAbortPopupFragment)IDnowFragmentManager.findFragment(activity,IDnowAbortPopupFragment.class);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowAbortPopupFragment.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.abortPopupFragment, container, false);
    }

    private void setUpView(View view) {
        final TextView title = view.findViewById(ViewIds.abortTitle);
        IDnowCommonUtils.setFont(getContext(), title, "medium");
        title.setText(LocalizedStrings.getString("idnow.platform.abort.dialog.title"));
        final TextView content = view.findViewById(ViewIds.abortContent);
        IDnowCommonUtils.setFont(getContext(), content, "regular");
        // The confirmation message found for the reason code is a LocalizedStrings key, not
        // display text. When no reason matches, or its message is empty, the generic dialog
        // content is shown instead.
        IDnowCancelReason cancelReason = CancelReasonStore.findByReasonCode(CancelReasonStore.cancelReasons, reasonCode);
        String confirmationMessage = "";
        if (cancelReason != null) {
            confirmationMessage = cancelReason.getConfirmationMessage();
        }
        if (!TextUtils.isEmpty(confirmationMessage)) {
            String contentText = LocalizedStrings.getString(confirmationMessage);
            // Only this reason code gets its "{phoneNumber}" placeholder filled from DataStore.
            // The constant-first equals also copes with a null reasonCode.
            if("USER_CANCELLATION_INCORRECT_PHONE_NUMBER".equals(reasonCode) && contentText != null) {
                contentText = contentText.replace("{phoneNumber}", DataStore.getInstance().phoneNumber);
            }
            content.setText(contentText);
        } else {
            content.setText(LocalizedStrings.getString("idnow.platform.abort.dialog.content"));
        }
        TextView dismissBtn = view.findViewById(ViewIds.abortDismissButton);
        dismissBtn.setText(LocalizedStrings.getString("idnow.platform.abort.dialog.dismiss"));
        // Dismiss does not hide the popup itself; it only logs the event and reports false.
        dismissBtn.setOnClickListener(v -> {
            AnalyticsTracker.logEvent("Abort_popup no");

            if (callback != null) {
                callback.abortPopupCancelAbortProcess(false, reasonCode);
            }
        });

        TextView cancelIdentBtn = view.findViewById(ViewIds.abortCancelIdentButton);
        cancelIdentBtn.setText(LocalizedStrings.getString("idnow.platform.abort.dialog.cancelIdent"));
        cancelIdentBtn.setOnClickListener(v -> {
            AnalyticsTracker.logEvent("Abort_popup yes cancel");
            // Hide fragment first before cancelling ident.

            hideMe((IDnowBaseActivity) getActivity());
            if (callback != null) {
                callback.abortPopupCancelAbortProcess(true, reasonCode);
            }
        });
        // Both buttons get 5 dp of padding left and right and 4 dp top and bottom, converted to
        // pixels for the current screen density.
        dismissBtn.setPadding(IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4),
                IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4));
        cancelIdentBtn.setPadding(IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4),
                IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The callback is set only when the host implements the interface. Otherwise both buttons
        // still log their events and cancel still hides the popup, but nothing is reported.
        if (context instanceof IDnowAbortConfirmationFragmentCallback) {
            callback = (IDnowAbortConfirmationFragmentCallback) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends the timer started in onViewCreated, so the measured span runs from view creation to
        // the fragment's destruction.
        AnalyticsTracker.stopTimer("TS_Abort_popup");

        callback = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments reasonCode stays null and is passed on as null to the reason lookup
        // and to the callback.
        if (getArguments() != null) {
            reasonCode = getArguments().getString("reason_code");
        }
        AnalyticsTracker.logEvent("Abort_popup shown");
        AnalyticsTracker.startTimer("TS_Abort_popup");

        // setUpView runs last because it reads reasonCode, which must be set before it runs.
        setUpView(view);
    }
}
