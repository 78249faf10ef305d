/*
 * Shows the abort feedback screen, with a list of cancel reasons picked by the current session
 * step, and tells the host activity whether the user confirmed the abort or went back. getReasons
 * works out a session state from the host activity type or from the activity callback. It copies
 * that step's reason group from CancelReasonStore into the shared activeReasons list and appends
 * the common reasons. The adapter reports clicks to onReasonItemClicked, which stores the choice
 * and updates the finish button when ConfigManager requires a reason. onAttach takes both
 * callbacks from the host, and onDestroy clears them and stops the timer that onViewCreated
 * started.
 */
package de.valvidex.core.ui.main.abort;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.rest.IDnowCancelReason;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.emirates.IDnowEmiratesNfcActivity;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.ui.qes.IDnowQesNameConfirmingActivity;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.CancelReasonStore;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ViewIds;

import java.util.ArrayList;

/***
 * Shows user feedback form when trying to abort the session
 */
public class IDnowCancelFeedbackFragment extends Fragment implements IDnowCancelReasonAdapter.ReasonClickListener {
    private static final String TAG = IDnowCancelFeedbackFragment.class.getName();
    private IDnowCancelFeedbackFragmentCallback callback;
    /**
     * Starts empty, so finishing without a pick passes an empty code to
     * cancelFeedbackConfirmAbort.
     */
    private String userReasonCode = "";
    private String userReasonLabel = "";
    /**
     * Reset to false in setUpView and set true by any reason click; it gates the finish button
     * when a reason is required and picks which analytics event the finish click logs.
     */
    private boolean isOneReasonSelected;
    /**
     * Only asked for the next session state when the host is neither the QES name-confirming
     * activity nor the Emirates NFC activity.
     */
    private IDnowActivityCallback activityCallback;


    /**
     * Get reason list based on the current session state
     *
     * @return array list of Cancel Reasons
     */
    private ArrayList<IDnowCancelReason> getReasons() {
        // requireActivity throws if the fragment is detached; here it is only reached from
        // setUpView, so an activity is present.
        FragmentActivity requireActivity = requireActivity();
        //Esigning component
        SessionState sessionState;
        // The host activity type wins over the callback's state, so the QES activity always gets
        // the esigning group and the Emirates NFC activity always gets the NFC group, whatever
        // getNextState returns.
        if (requireActivity instanceof IDnowQesNameConfirmingActivity) {
            sessionState = SessionState.ESIGNING_INPUT_MOBILE_NUMBER;
        } else if (requireActivity instanceof IDnowEmiratesNfcActivity) {
            //nfc component
            sessionState = SessionState.START_NFC_COMPONENT;
        } else {
            sessionState = activityCallback != null ? activityCallback.getNextState() : null;
        }

        // With no state, the shared common list itself is returned rather than a copy, and
        // activeReasons keeps its old contents.
        if (sessionState == null) {
            return CancelReasonStore.commonReasons;
        }
        // A fresh list is made on each call, so a state outside the switch, or a group that is
        // null, leaves just the common reasons after the append below.
        CancelReasonStore.activeReasons = new ArrayList<>();

        //Adding active/filtered session reason....
        switch (sessionState) {
            case FRONT_SEGMENTATION:             // ocr flow
            case SHOW_BACK_OCR_INSTRUCTION:      // ocr flow
            case SHOW_FRONT_OCR_INSTRUCTION:     // ocr flow
            case FRONT_CLASSIFICATION:           // ocr flow
            case FRONT_SUB_CLASSIFICATION:       // ocr flow
            case FRONT_MANUAL_CLASSIFICATION:    // ocr flow
            case FRONT_TRACKING_CONFIRMATION:    // ocr flow
            case FRONT_DOCUMENT_IMAGE_CAPTURE:   // ocr flow
            case FRONT_OCR:                      // ocr flow
            case BACK_SEGMENTATION:              // ocr flow
            case BACK_CLASSIFICATION:            // ocr flow
            case BACK_SUB_CLASSIFICATION:        // ocr flow
            case BACK_DOCUMENT_IMAGE_CAPTURE:    // ocr flow
            case BACK_TRACKING_CONFIRMATION:     // ocr flow
            case BACK_OCR:                       // ocr flow
            case OCR_CONFIRMATION:               // ocr flow
                if (CancelReasonStore.ocrReasons != null) {
                    // clone gives a new list, so appending the common reasons goes into the copy
                    // and ocrReasons does not grow each time the screen opens; the other branches
                    // rely on this the same way.
                    CancelReasonStore.activeReasons = (ArrayList<IDnowCancelReason>) CancelReasonStore.ocrReasons.clone();
                }
                break;

            case SHOW_FRONT_SECURITY_INSTRUCTION:    // sec flow
            case FRONT_SECURITY_FEATURE:             // sec flow
            case BACK_SECURITY_FEATURE:
                // security
                if (CancelReasonStore.securityReasons != null) {
                    CancelReasonStore.activeReasons = (ArrayList<IDnowCancelReason>) CancelReasonStore.securityReasons.clone();
                }
                break;

            case SHOW_LIVENESS_INSTRUCTION:       // basic liveness flow
            case SHOW_FACETEC_INSTRUCTION:        // advanced liveness flow
            case FACE_LIVENESS:                   // basic liveness flow
            case FACETEC_LIVENESS:                // advanced liveness flow
            case FACE_FRONTAL_IMAGE_VERIFICATION: // basic liveness flow
            case FACE_COMPARISON:                 // basic liveness flow
            case FACE_LOOKLEFT_IMAGE_VERIFICATION:
            case FACE_LOOKRIGHT_IMAGE_VERIFICATION:
            case SHOW_FACE_COMPARISON_INSTRUCTION:   // basic liveness flow
                // Basic Liveness
                if (CancelReasonStore.faceReasons != null) {
                    CancelReasonStore.activeReasons = (ArrayList<IDnowCancelReason>) CancelReasonStore.faceReasons.clone();
                }
                break;

            case SHOW_DOCUMENT_INSTRUCTION:
            case START_DOCUMENT_COMPONENT:
            case SHOW_DOCUMENT_DATA_INPUT:
            case SUBMIT_DOCUMENT_DATA_INPUT:
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
            case DOCUMENT_IMAGE_CONFIRMATION:
            case FINISH_DOCUMENT_COMPONENT:
                // document
                if (CancelReasonStore.documentReasons != null) {
                    CancelReasonStore.activeReasons = (ArrayList<IDnowCancelReason>) CancelReasonStore.documentReasons.clone();
                }
                break;

            case START_NFC_COMPONENT:
            case NFC_MRZ_SCANNING:
            case DOCUMENT_SUPPORTS_NFC:
            case NFC_DATA_VERIFICATION:
            case GENERATE_OAUTH_TOKEN:
            case START_EMIRATES_NFC_COMPONENT:
            case EMIRATES_NFC_DATA_PROCESS:
                // NFC
                if (CancelReasonStore.nfcReasons != null) {
                    CancelReasonStore.activeReasons = (ArrayList<IDnowCancelReason>) CancelReasonStore.nfcReasons.clone();
                }
                break;


            case ESIGNING_INPUT_MOBILE_NUMBER:          //esigning flow
            case ESIGNING_GET_APPROVAL_PHRASES:         // esigning flow
            case ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS:
            case ESIGNING_ENTER_OTP:
            case ESIGNING_SIGNING_SUBMITTED:
                // esigning
                if (CancelReasonStore.esigningReasons != null) {
                    CancelReasonStore.activeReasons = (ArrayList<IDnowCancelReason>) CancelReasonStore.esigningReasons.clone();
                }
                break;

            case BANKTRANSFER_START:
            case BANKTRANSFER_END:
                // bank transfer
                if (CancelReasonStore.bankTransferReasons != null) {
                    CancelReasonStore.activeReasons = (ArrayList<IDnowCancelReason>) CancelReasonStore.bankTransferReasons.clone();
                }
                break;
            // ENTER_OTP is the only state mapped to the OTP group.
            case ENTER_OTP:
                // otp flow
                if (CancelReasonStore.otpReasons != null) {
                    CancelReasonStore.activeReasons = (ArrayList<IDnowCancelReason>) CancelReasonStore.otpReasons.clone();
                }
                break;
        }

        //Adding common reason in the end
        CancelReasonStore.activeReasons.addAll(CancelReasonStore.commonReasons);

        // Group reasons come first and the common ones follow: two face reasons plus three common
        // reasons give five rows in that order.
        return CancelReasonStore.activeReasons;
    }

    /**
     * When a reason is required, the button is enabled only after a pick; otherwise it is always
     * enabled. Without a view there is no button, so nothing changes.
     */
    private void setFinishBtnStatus() {
        if (ConfigManager.getInstance().isReasonRequired()) {
            if (getView() != null) {
                IDnowPrimaryButton button = getView().findViewById(ViewIds.finishButton);
                button.setEnabled(isOneReasonSelected);
            }

        } else {

            if (getView() != null) {
                IDnowPrimaryButton button = getView().findViewById(ViewIds.finishButton);
                button.setEnabled(true);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(LayoutIds.cancelFeedbackFragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsTracker.logEvent("Abort_Reason screen shown");
        // The timer runs from the moment the screen is shown until onDestroy stops it.
        AnalyticsTracker.startTimer("TS_Abort_Reason Screen");
        setUpView(view);
    }

    private void setUpView(View view) {
        TextView title = view.findViewById(ViewIds.title);
        title.setText(LocalizedStrings.get("idnow.platform.abortScreen.title"));
        IDnowCommonUtils.applyFont(getContext(), title, "medium");

        TextView sub_title = view.findViewById(ViewIds.subtitle);
        sub_title.setText(LocalizedStrings.get("idnow.platform.abortScreen.subtitle"));
        IDnowCommonUtils.applyFont(getContext(), sub_title, "medium");

        TextView message = view.findViewById(ViewIds.message);
        message.setText(LocalizedStrings.get("idnow.platform.abortScreen.message"));
        IDnowCommonUtils.applyFont(getContext(), message, "regular");


        // setting up reason recycler view list
        RecyclerView reason_view = view.findViewById(ViewIds.reasonList);
        reason_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        reason_view.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration decoration = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        reason_view.addItemDecoration(decoration);
        //lets add adapter
        IDnowCancelReasonAdapter adapter = new IDnowCancelReasonAdapter(getContext());
        // The listener is set before the data, so the rows are clickable from their first bind.
        adapter.setReasonClickListener(this);
        adapter.setData(getReasons());
        reason_view.setAdapter(adapter);

        // Cleared each time the view is built, so a recreated view starts with no pick, matching
        // the button state set below.
        isOneReasonSelected = false;

        IDnowPrimaryButton finish = view.findViewById(ViewIds.finishButton);
        finish.setText(LocalizedStrings.get("idnow.platform.abortScreen.buttonFinish"));
        // The finish click logs an event, hides the screen, then hands over the stored code. When
        // a reason is required the button is only enabled after a pick, so the label is always set
        // on that branch.
        finish.setOnClickListener(view1 -> {
            if (ConfigManager.getInstance().isReasonRequired()) {
                // event of confirming cancellation with a reason
                AnalyticsTracker.logEventWithValue("Abort_Reason Cancel identification button", userReasonLabel);
            } else {
                //Event if user cancelled the session with no reason selected
                if (isOneReasonSelected) {
                    AnalyticsTracker.logEventWithValue("Abort_Reason Cancel identification button", userReasonLabel);
                } else {
                    AnalyticsTracker.logEvent("Abort_Reason: Cancel without reason");
                }

            }

            // The cast assumes the host extends IDnowBaseActivity; any other host throws
            // ClassCastException here.
            hideMe((IDnowBaseActivity) getActivity());
            if (callback != null) {
                callback.cancelFeedbackConfirmAbort(userReasonCode);
            }
        });

        // The starting state matches setFinishBtnStatus with nothing picked: disabled if a reason
        // is required, enabled otherwise.
        finish.setEnabled(!ConfigManager.getInstance().isReasonRequired());


        TextView retry = view.findViewById(ViewIds.retryButton);
        retry.setText(LocalizedStrings.get("idnow.platform.abortScreen.buttonRetry"));
        int idnow_primary = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON);
        int idnow_gray = IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2);
        // The first matching state set wins, so the pressed entry must come before the empty
        // fallback: gray while pressed, primary colour otherwise.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[0]}, new int[]{idnow_gray, idnow_primary});

        retry.setTextColor(colorStateList);
        // Retry hides the screen and tells the host to carry on the session; no reason is passed.
        retry.setOnClickListener(view12 -> {
            AnalyticsTracker.logEvent("Abort_Reason_Cancel button");
            hideMe((IDnowBaseActivity) getActivity());
            if (callback != null) {
                callback.cancelFeebackCancelAbort();
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host may implement either callback, both or neither; if the first is missing, both
        // buttons only hide the screen.
        if (context instanceof IDnowCancelFeedbackFragmentCallback) {
            callback = (IDnowCancelFeedbackFragmentCallback) context;
        }
        if (context instanceof IDnowActivityCallback) {
            this.activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsTracker.stopTimer("TS_Abort_Reason Screen");
        // The references are dropped so the fragment does not keep the activity after it is
        // destroyed.
        callback = null;
        this.activityCallback = null;
    }

    /**
     * The host gets either a confirmed abort with the reason code (empty if none was picked) or a
     * request to go back to the session.
     */
    public interface IDnowCancelFeedbackFragmentCallback {
        void cancelFeedbackConfirmAbort(String reasonCode);

        void cancelFeebackCancelAbort();
    }

    @Override
    public void onReasonItemClicked(IDnowCancelReason code) {
        String itemCode = code.getCode();
        // A later click overwrites both the code and the label, so only the last pick is reported.
        userReasonCode = code.getCode();
        isOneReasonSelected = true;
        userReasonLabel = code.getLabel();
        setFinishBtnStatus();
    }

    /**
     * Show this dialog
     */
    public static void showMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.showFragment(activity, IDnowCancelFeedbackFragment.class);
    }

    public static void showMe(IDnowBaseActivity activity, int reasonSource) {
        // reasonSource goes through to showFragment unchanged, together with the fixed extra
        // arguments.
        IDnowFragmentManager.showFragment(activity, reasonSource, IDnowCancelFeedbackFragment.class, null, true, 0, 0);
    }

    /**
     * Hide this dialog
     */
    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowCancelFeedbackFragment.class);
    }

    /**
     * Find active instance, or null if none.
     */
    public static IDnowCancelFeedbackFragment findMe(IDnowBaseActivity activity) {
        return (IDnowCancelFeedbackFragment) IDnowFragmentManager.findFragment(activity, IDnowCancelFeedbackFragment.class);
    }

}
