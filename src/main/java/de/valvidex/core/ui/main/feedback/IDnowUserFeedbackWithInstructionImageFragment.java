/*
 * Shows a feedback screen with a title, a message, an instruction animation and three actions:
 * retry, cancel and close. showMe packs the title and message strings, a cancel reason code and a
 * confirmation flag into a Bundle. initView finds and styles the views and wires the click
 * handlers, and initData later fills the texts from those arguments. Retry either hides the screen
 * and reports a confirmation result, or asks the activity to redo the image feedback, depending on
 * the flag. Close goes to the activity's abort confirmation, while the cancel button opens the
 * abort popup with the stored reason code.
 */
package de.valvidex.core.ui.main.feedback;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.ui.main.abort.IDnowAbortPopupFragment;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.AnimIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.ViewIds;

public class IDnowUserFeedbackWithInstructionImageFragment extends Fragment {

    private TextView userFeedbackWithInstructionTitle, userFeedbackWithInstructionMessage, userFeedbackRetry;
    private IDnowPrimaryButton userFeedbackCancel;
    private String userFeedbackTitleString;
    private String userFeedbackMessageString;
    private String cancelReasonCode;
    /**
     * Read from the arguments in initData and unboxed in the retry handler to choose between the
     * confirmation branch and the image-feedback branch.
     */
    private Boolean isUserConfirmation;
    private LottieAnimationView instructionPhoto;
    /**
     * Stays null if the context does not implement the callback interface, in which case the retry
     * and close actions skip their activity calls.
     */
    private IDnowActivityCallback activityCallback;

    /**
     * Title and message are stored and later shown exactly as passed, with no localization lookup,
     * and no static showing flag is tracked here.
     */
    public static void showMe(IDnowBaseActivity activity, String userFeedbackMessageString, String userFeedbackTitleString, String cancelReason, Boolean userConfirmation) {
        Bundle bundle = new Bundle();
        bundle.putString("message", userFeedbackMessageString);
        bundle.putString("title", userFeedbackTitleString);
        bundle.putString("cancel_reason", cancelReason);
        bundle.putBoolean("is_user_confirmation", userConfirmation);
        IDnowFragmentManager.showFragment(activity, IDnowUserFeedbackWithInstructionImageFragment.class, bundle, true,
                AnimIds.ENTER,
                AnimIds.EXIT);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowUserFeedbackWithInstructionImageFragment.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.USER_FEEDBACK_WITH_INSTRUCTION_IMAGE, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        // Unlike the banner fragment, this leaves activityCallback set, so it is cleared only in
        // onDestroy.
        super.onDestroyView();
        AnalyticsTracker.endTimedEvent("TS_User feedback");
        userFeedbackWithInstructionTitle = null;
        userFeedbackWithInstructionMessage = null;
        userFeedbackCancel = null;
        userFeedbackRetry = null;
        instructionPhoto = null;
    }

    /**
     * Called when the view previously created by {@link #onCreateView} has
     * been fully created and attached to the fragment.
     *
     * @param view               The View returned by {@link #onCreateView}.
     * @param savedInstanceState The previously saved state, if any.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow initView, because it writes into the views that initView found.
        initData();
        AnalyticsTracker.logEvent("User_Feedback screen shown");
        AnalyticsTracker.startTimedEvent("TS_User feedback");
    }

    private void initView(View rootView) {
        userFeedbackWithInstructionTitle = (TextView) rootView.findViewById(ViewIds.FEEDBACK_TITLE);
        userFeedbackWithInstructionMessage = (TextView) rootView.findViewById(ViewIds.FEEDBACK_MESSAGE);
        userFeedbackCancel = (IDnowPrimaryButton) rootView.findViewById(ViewIds.FEEDBACK_CANCEL);
        userFeedbackRetry = (TextView) rootView.findViewById(ViewIds.FEEDBACK_RETRY);
        instructionPhoto = (LottieAnimationView) rootView.findViewById(ViewIds.INSTRUCTION_PHOTO);

        userFeedbackRetry.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
        IDnowCommonUtils.setFont(getContext(), userFeedbackRetry, "regular");
        IDnowCommonUtils.setFont(getContext(), userFeedbackWithInstructionTitle, "medium");
        IDnowCommonUtils.setFont(getContext(), userFeedbackWithInstructionMessage, "regular");
        LottieAnimationView closeButton = (LottieAnimationView) rootView.findViewById(ViewIds.CLOSE_BUTTON);
        // The close control is an animation view rather than a button, so its color and its
        // localized accessibility label are set here by hand.
        LottieHelper.setAnimation(closeButton, "animation_close.json", RawIds.CLOSE_ANIMATION);
        LottieHelper.setKeyPathColor(closeButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        closeButton.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));
        userFeedbackRetry.setOnClickListener(v -> {
            // In confirmation mode the screen hides itself before telling the activity false.
            // Otherwise it stays visible and only forwards the retry request.
            if (isUserConfirmation) {
                IDnowUserFeedbackWithInstructionImageFragment.hideMe((IDnowBaseActivity) requireActivity());
                if (activityCallback != null) {
                    activityCallback.handleFeedbackConfirmed(false);
                }
                AnalyticsTracker.logEvent("User_Confirmation_Retry button");
            } else {
                if (activityCallback != null) {
                    activityCallback.handleUserFeedbackWithImage();
                }
            }

        });

        closeButton.setOnClickListener(v -> {
            // Both cancel paths go through cancelIdent; the flag tells the close control (true)
            // apart from the cancel button (false).
            cancelIdent(true);
        });

        userFeedbackCancel.setOnClickListener(v -> {
            cancelIdent(false);
        });
    }

    private void initData() {
        if (getArguments() != null) {
            userFeedbackMessageString = getArguments().getString("message");
            userFeedbackTitleString = getArguments().getString("title");
            cancelReasonCode = getArguments().getString("cancel_reason");
            isUserConfirmation = getArguments().getBoolean("is_user_confirmation");
        }

        userFeedbackWithInstructionTitle.setText(userFeedbackTitleString);
        userFeedbackWithInstructionMessage.setText(userFeedbackMessageString);
        // Button labels use keys with English fallbacks, while the title and message above are set
        // as passed.
        userFeedbackCancel.setText(LocalizedStrings.get("idnow.platform.cancel.identification", "Cancel Identification"));
        userFeedbackRetry.setText(LocalizedStrings.get("idnow.platform.retry", "Retry"));
        // The instruction animation resource is set here, after the texts, not when the views are
        // first looked up.
        instructionPhoto.setAnimation(RawIds.INSTRUCTION_ANIMATION);
        AnalyticsTracker.logMessage("UserFeedback*", userFeedbackMessageString);
    }

    /**
     * true sends the activity to its abort confirmation and is skipped if no callback is attached.
     * false shows the abort popup directly with the reason code from the arguments.
     * requireActivity throws IllegalStateException if the fragment is no longer attached.
     */
    private void cancelIdent(boolean isExitButton) {
        if (isExitButton) {
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
        } else {
            IDnowAbortPopupFragment.showMe((IDnowBaseActivity) requireActivity(), cancelReasonCode);
        }
    }
}
