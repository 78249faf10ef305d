/*
 * Shows a confirmation popup before an identification is aborted and reports the user's choice
 * back to the host activity. A static showMe packs the reason code into the fragment arguments.
 * onViewCreated reads the code back, starts a timed tracking event and builds the view, and the
 * reason code decides the message text. Both buttons call the host's
 * IDnowAbortConfirmationFragmentCallback with the same reason code, passing true when the abort is
 * confirmed and false when the popup is dismissed. The callback is taken from the Context in
 * onAttach and cleared in onDestroy, which also ends the timed event.
 */
package de.valvidex.core.presentation.feature.abort;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import de.valvidex.core.data.dto.api.IDnowCancelReason;
import de.valvidex.core.domain.storage.IDnowCancelReasons;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.util.IDnowCommonUtils;

import app.idnow.support.InsightsTracker;
import app.idnow.support.FontCache;

import app.res.ViewIds;
import app.res.LayoutIds;

public class IDnowAbortPopupFragment extends Fragment {

    /**
     * Set only when the host Context implements the interface and null otherwise, so both button
     * handlers check it before calling.
     */
    private IDnowAbortConfirmationFragmentCallback callback;
    /**
     * Read from the "reason_code" argument in onViewCreated; it stays null without arguments and
     * is then forwarded to the callback as null.
     */
    private String reasonCode;

    public interface IDnowAbortConfirmationFragmentCallback {
        void abortPopupCancelAbortProcess(Boolean isAbortCanceled, String reasonCode);
    }

    /**
     * Returns whatever IDnowFragmentManager finds for this class, cast to this type.
     */
    public static IDnowAbortPopupFragment findMe(IDnowBaseActivity activity) {
        return (IDnowAbortPopupFragment) IDnowFragmentManager.findFragment(activity, IDnowAbortPopupFragment.class);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowAbortPopupFragment.class);
    }

    private void setUpView(View view) {

        TextView tvConfirmDismiss = view.findViewById(ViewIds.abort_popup_title);
        Typeface typeface = FontCache.loadTypeface(getContext(), "medium");
        if (typeface != null) {
            tvConfirmDismiss.setTypeface(typeface);
        }
        tvConfirmDismiss.setText(IDnowTextData.getTextFromKey("idnow.platform.abort.dialog.title"));

        TextView tvAbortMessage = view.findViewById(ViewIds.abort_popup_message);
        Typeface typefaceRegular = FontCache.loadTypeface(getContext(), "regular");
        if (typefaceRegular != null) {
            tvAbortMessage.setTypeface(typefaceRegular);
        }

        // The message uses the cancel reason's confirmation key when a reason is found and the key
        // is non-empty; otherwise the generic dialog content key is used.
        IDnowCancelReason cancelReason = IDnowCancelReasons.getReasonFromContextual(reasonCode);
        String description = cancelReason != null ? cancelReason.getConfirmationMessage() : "";

        if (!TextUtils.isEmpty(description)) {
            String textWithPlaceHolder = IDnowTextData.getTextFromKey(description);
            // Only for the incorrect-phone-number reason is the {phoneNumber} placeholder filled
            // with the stored QES initial mobile, and the null check keeps replace from being
            // called on a missing text.
            if ("USER_CANCELLATION_INCORRECT_PHONE_NUMBER".equals(reasonCode) && textWithPlaceHolder != null) {
                tvAbortMessage.setText(textWithPlaceHolder.replace("{phoneNumber}", IDnowDataStorageManager.getInstance().getQesInitialMobile()));
            } else {
                tvAbortMessage.setText(textWithPlaceHolder);
            }

        } else {
            tvAbortMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.abort.dialog.content"));
        }

        TextView tvDismiss = view.findViewById(ViewIds.abort_popup_dismiss);
        tvDismiss.setText(IDnowTextData.getTextFromKey("idnow.platform.abort.dialog.dismiss"));
        // Dismiss leaves hiding the popup to the callback, unlike the confirm button below, which
        // hides the popup itself first.
        tvDismiss.setOnClickListener(v -> {
            InsightsTracker.recordEvent2("Abort_popup no");
            if (callback != null) callback.abortPopupCancelAbortProcess(false, reasonCode);
        });

        TextView tvCancelIdent = view.findViewById(ViewIds.abort_popup_cancel_ident);
        tvCancelIdent.setText(IDnowTextData.getTextFromKey("idnow.platform.abort.dialog.cancelIdent"));
        tvCancelIdent.setOnClickListener(v -> {
            InsightsTracker.recordEvent2("Abort_popup yes cancel");
            // The popup is hidden before notifying, so the callback runs with the popup already
            // removed.
            hideMe((IDnowBaseActivity) getActivity());
            if (callback != null) callback.abortPopupCancelAbortProcess(true, reasonCode);
        });

        // Both buttons get the same 5dp horizontal and 4dp vertical padding, converted to pixels
        // for the display density.
        tvDismiss.setPadding(IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4), IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4));
        tvCancelIdent.setPadding(IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4), IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4));
    }

    /**
     * This variant places the popup in a given container, and the true, 0, 0 arguments go to
     * IDnowFragmentManager unchanged.
     */
    public static void showMe(IDnowBaseActivity activity, int containerId, String reasonCode) {
        Bundle args = new Bundle();
        args.putString("reason_code", reasonCode);
        IDnowFragmentManager.showFragment(activity, containerId, IDnowAbortPopupFragment.class, args, true, 0, 0);
    }

    public static void showMe(IDnowBaseActivity activity, String reasonCode) {
        Bundle args = new Bundle();
        args.putString("reason_code", reasonCode);
        IDnowFragmentManager.showFragment(activity, IDnowAbortPopupFragment.class, args);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IDnowAbortConfirmationFragmentCallback) {
            callback = (IDnowAbortConfirmationFragmentCallback) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.abort_popup_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments exist only when the fragment was created through showMe; without them,
        // reasonCode keeps its previous value.
        if (getArguments() != null) {
            reasonCode = getArguments().getString("reason_code");
        }
        InsightsTracker.recordEvent2("Abort_popup shown");
        // This timed event is paired with endEvent in onDestroy.
        InsightsTracker.startEvent("TS_Abort_popup");
        setUpView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InsightsTracker.endEvent("TS_Abort_popup");
        // Dropping the host reference means a click that arrives after destruction reaches no
        // host.
        callback = null;
    }
}
