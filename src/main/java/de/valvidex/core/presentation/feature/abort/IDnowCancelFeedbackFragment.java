/*
 * Lets the user choose why they are cancelling an identification before the abort goes through,
 * using a list of reasons, a finish button and a retry link. setUpView fills an
 * IDnowCancelReasonAdapter with the reasons for the current session state and registers this
 * fragment as its click listener. Each click stores the reason's code and label and re-evaluates
 * whether finish is enabled. Finish logs the chosen reason, hides the screen and passes the stored
 * code to the host, while retry hides the screen and tells the host to cancel the abort. Host
 * callbacks come from the Context in onAttach and are cleared in onDestroy.
 */
package de.valvidex.core.presentation.feature.abort;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.dto.api.IDnowCancelReason;
import de.valvidex.core.domain.storage.IDnowCancelReasons;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.qes.IDnowQesNameConfirmingActivity;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;

import java.util.ArrayList;

import app.idnow.support.InsightsTracker;
import app.idnow.support.ViewInsets;
import app.idnow.support.FontCache;

import app.res.ViewIds;
import app.res.LayoutIds;

public class IDnowCancelFeedbackFragment extends Fragment implements IDnowCancelReasonAdapter.ReasonClickListener {

    private IDnowCancelFeedbackFragmentCallback callback;
    /**
     * Becomes true on the first reason click and then stays true; it gates the finish button only
     * when choosing a reason is mandatory.
     */
    private boolean isOneReasonSelected;
    private IDnowActivityCallback activityCallback;
    /**
     * Starts as an empty string, so finishing without a selection sends an empty code rather than
     * null.
     */
    private String userReasonCode = "";
    private String userReasonLabel = "";

    public interface IDnowCancelFeedbackFragmentCallback {
        void cancelFeebackCancelAbort();
        void cancelFeedbackConfirmAbort(String userReasonCode);
    }

    public static IDnowCancelFeedbackFragment findMe(IDnowBaseActivity activity) {
        return (IDnowCancelFeedbackFragment) IDnowFragmentManager.findFragment(activity,
                IDnowCancelFeedbackFragment.class);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowCancelFeedbackFragment.class);
    }

    /**
     * When a reason is mandatory, finish is enabled only after a selection; otherwise it is always
     * enabled. Nothing happens if the view is already gone.
     */
    private void setFinishBtnStatus() {

        if (!IDnowCustomerConfig.getInstance().isAbortChooseReasonMandatory()) {
            if (getView() != null) {
                getView().findViewById(ViewIds.cancel_feedback_finish_button).setEnabled(true);
            }
        } else {
            if (getView() != null) {
                getView().findViewById(ViewIds.cancel_feedback_finish_button).setEnabled(isOneReasonSelected);
            }
        }
    }

    private void setUpView(@NonNull View view) {

        TextView tvTitle = view.findViewById(ViewIds.cancel_feedback_title);
        tvTitle.setText(IDnowTextData.getTextFromKey("idnow.platform.abortScreen.title"));
        Typeface regularTypeface = FontCache.loadTypeface(getContext(), "medium");
        if (regularTypeface != null) {
            tvTitle.setTypeface(regularTypeface);
        }

        TextView tvSubTitle = view.findViewById(ViewIds.cancel_feedback_subtitle);
        tvSubTitle.setText(IDnowTextData.getTextFromKey("idnow.platform.abortScreen.subtitle"));
        Typeface mediumTypeface = FontCache.loadTypeface(getContext(), "medium");
        if (mediumTypeface != null) {
            tvSubTitle.setTypeface(mediumTypeface);
        }

        TextView tvMessage = view.findViewById(ViewIds.cancel_feedback_message);
        tvMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.abortScreen.message"));
        Typeface typefaceRegular = FontCache.loadTypeface(getContext(), "regular");
        if (typefaceRegular != null) {
            tvMessage.setTypeface(typefaceRegular);
        }
        RecyclerView reasonContainer = view.findViewById(ViewIds.cancel_feedback_reasons);

        reasonContainer.setLayoutManager(new LinearLayoutManager(getActivity()));
        reasonContainer.setItemAnimator(new DefaultItemAnimator());
        reasonContainer.addItemDecoration(new DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL));


        IDnowCancelReasonAdapter reasonAdapter = new IDnowCancelReasonAdapter(getContext());
        reasonAdapter.setReasonClickListener(this);
        ArrayList<IDnowCancelReason> reasonsList = getReasons();
        reasonAdapter.setData(reasonsList);
        reasonContainer.setAdapter(reasonAdapter);

        // Reset for each newly created view, because the fragment instance can outlive an earlier
        // view.
        isOneReasonSelected = false;
        IDnowPrimaryButton btnFinish = view.findViewById(ViewIds.cancel_feedback_finish_button);
        btnFinish.setText(IDnowTextData.getTextFromKey("idnow.platform.abortScreen.buttonFinish"));
        btnFinish.setOnClickListener(v -> {
            // With a mandatory reason the button is enabled only after a selection, so the label
            // is logged directly; otherwise a click can come without a selection and is logged as
            // such.
            if (IDnowCustomerConfig.getInstance().isAbortChooseReasonMandatory()) {
                InsightsTracker.recordEventWithMessage("Abort_Reason Cancel identification button", userReasonLabel);
            } else {
                if (isOneReasonSelected) {
                    InsightsTracker.recordEventWithMessage("Abort_Reason Cancel identification button", userReasonLabel);
                } else {
                    InsightsTracker.recordEvent2("Abort_Reason: Cancel without reason");
                }
            }
            // Hidden before the host is told, in the same order as the abort popup's confirm
            // button.
            hideMe((IDnowBaseActivity) getActivity());
            if (callback != null) callback.cancelFeedbackConfirmAbort(userReasonCode);
        });

        // Matches what setFinishBtnStatus gives with nothing selected: disabled when a reason is
        // mandatory, enabled otherwise.
        btnFinish.setEnabled(!IDnowCustomerConfig.getInstance().isAbortChooseReasonMandatory());

        TextView tvRetry = view.findViewById(ViewIds.cancel_feedback_retry);
        tvRetry.setText(IDnowTextData.getTextFromKey("idnow.platform.abortScreen.buttonRetry"));
        final int pressedColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2);
        final int alphaColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON);
        // ColorStateList picks the first matching spec, and an empty spec matches every state, so
        // the pressed entry must come first; pressed text shows GRAY_2 and any other state shows
        // the primary button color.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{} // default
        };

        int[] colors = new int[]{
                pressedColor,
                alphaColor,
        };
        ColorStateList myList = new ColorStateList(states, colors);
        tvRetry.setTextColor(myList);
        tvRetry.setOnClickListener(v -> {
            InsightsTracker.recordEvent2("Abort_Reason_Cancel button");
            hideMe((IDnowBaseActivity) getActivity());
            if (callback != null) callback.cancelFeebackCancelAbort();
        });
    }

    /**
     * The QES name-confirming activity always gets the ESIGNING_INPUT_MOBILE_NUMBER reasons. Other
     * hosts supply their next session state, and a host without IDnowActivityCallback passes null
     * to getReasons.
     */
    private ArrayList<IDnowCancelReason> getReasons() {
        SessionState currentSessionState = null;
        if (requireActivity() instanceof IDnowQesNameConfirmingActivity) {
            currentSessionState = SessionState.ESIGNING_INPUT_MOBILE_NUMBER;
        } else if (activityCallback != null) {
            currentSessionState = activityCallback.getNextState();
        }
        return IDnowCancelReasons.getReasons(currentSessionState);
    }

    public static void showMe(IDnowBaseActivity activity, int containerId) {
        IDnowFragmentManager.showFragment(activity, containerId, IDnowCancelFeedbackFragment.class, null, true, 0, 0);
    }

    public static void showMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.showFragment(activity, IDnowCancelFeedbackFragment.class);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The two interfaces are checked independently, so a host may implement either, both or
        // neither; any it lacks stays null.
        if (context instanceof IDnowCancelFeedbackFragmentCallback) {
            callback = (IDnowCancelFeedbackFragmentCallback) context;
        }
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cancel_feedback_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InsightsTracker.recordEvent2("Abort_Reason screen shown");
        InsightsTracker.startEvent("TS_Abort_Reason Screen");
        ViewInsets.setupInsets(view);
        setUpView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InsightsTracker.endEvent("TS_Abort_Reason Screen");
        // Clearing both host references stops late clicks from reaching a destroyed host.
        callback = null;
        activityCallback = null;
    }

    @Override
    public void onReasonItemClicked(IDnowCancelReason selectedReason) {
        selectedReason.getCode();
        userReasonCode = selectedReason.getCode();
        isOneReasonSelected = true;
        userReasonLabel = selectedReason.getLabel();
        setFinishBtnStatus();
    }
}
