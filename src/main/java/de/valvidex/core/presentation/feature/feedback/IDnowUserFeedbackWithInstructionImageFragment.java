/*
 * Shows a feedback screen with a title, a message, an instruction animation and three actions:
 * retry, close and cancel. showMe puts ready-made title and message strings, a cancel reason code
 * and a confirmation flag into the arguments. During the fragment lifecycle, onCreateView calls
 * initView to cache views, set fonts and attach the listeners, and onViewCreated calls initData to
 * fill the texts from the arguments. Retry behaves differently depending on the confirmation flag,
 * close asks the activity for an abort confirmation, and cancel opens the abort popup directly
 * with the stored reason code.
 */
package de.valvidex.core.presentation.feature.feedback;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.feature.abort.IDnowAbortPopupFragment;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;

import app.idnow.support.FontCache;
import app.idnow.support.InsightsTracker;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.ViewInsets;

import app.res.AnimRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class IDnowUserFeedbackWithInstructionImageFragment extends Fragment {

    private IDnowActivityCallback activityCallback;
    private TextView userFeedbackWithInstructionMessage, userFeedbackWithInstructionTitle, userFeedbackRetry;
    private String userFeedbackTitleString, userFeedbackMessageString, cancelReasonCode;
    private IDnowPrimaryButton userFeedbackCancel;
    /**
     * Boxed and left null when there are no arguments; the retry listener unboxes it, so it must
     * be filled by initData before retry is tapped.
     */
    private Boolean isUserConfirmation;

    private LottieAnimationView instructionPhoto;

    /**
     * True routes to the activity's abort confirmation and does nothing without a callback; false
     * opens the abort popup itself, which requires the fragment to be attached to an
     * IDnowBaseActivity because of the cast.
     */
    private void cancelIdent(boolean justShowConfirmation) {
        if (justShowConfirmation) {
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
        } else {
            IDnowAbortPopupFragment.showMe((IDnowBaseActivity) requireActivity(), cancelReasonCode);
        }
    }

    public static void hideMe(@NonNull IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowUserFeedbackWithInstructionImageFragment.class);
    }

    /**
     * Title and message are set as given, not looked up as keys, while the cancel and retry labels
     * come from text keys with English fallbacks; must run after initView because it writes to the
     * cached views.
     */
    private void initData() {
        if (getArguments() != null) {
            userFeedbackMessageString = getArguments().getString("message");
            userFeedbackTitleString = getArguments().getString("title");
            cancelReasonCode = getArguments().getString("cancel_reason");
            isUserConfirmation = getArguments().getBoolean("is_user_confirmation");
        }

        userFeedbackWithInstructionTitle.setText(userFeedbackTitleString);
        userFeedbackWithInstructionMessage.setText(userFeedbackMessageString);
        userFeedbackCancel.setText(IDnowTextData.getTextFromKey("idnow.platform.cancel.identification", "Cancel Identification"));
        userFeedbackRetry.setText(IDnowTextData.getTextFromKey("idnow.platform.retry", "Retry"));

        instructionPhoto.setAnimation(StringIds.instructionAnimation);

        InsightsTracker.recordEventWithMessage("UserFeedback*", userFeedbackMessageString);
    }

    private void initView(@NonNull View view) {
        userFeedbackWithInstructionTitle = view.findViewById(ViewIds.userFeedbackWithInstructionTitle);
        userFeedbackWithInstructionMessage = view.findViewById(ViewIds.userFeedbackWithInstructionMessage);
        userFeedbackCancel = view.findViewById(ViewIds.userFeedbackCancel);
        userFeedbackRetry = view.findViewById(ViewIds.userFeedbackRetry);
        instructionPhoto = view.findViewById(ViewIds.instructionPhoto);

        userFeedbackRetry.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));

        Typeface retryTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (retryTypeface != null) {
            userFeedbackRetry.setTypeface(retryTypeface);
        }
        Typeface titleTypeface = FontCache.loadTypeface(getContext(), "medium");
        if (titleTypeface != null) {
            userFeedbackWithInstructionTitle.setTypeface(titleTypeface);
        }
        Typeface messageTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (messageTypeface != null) {
            userFeedbackWithInstructionMessage.setTypeface(messageTypeface);
        }

        // Close button
        LottieAnimationView closeButton = view.findViewById(ViewIds.closeButton);
        // Plays the close animation from the key or the bundled resource and tints its
        // disabled-state layer grey; the content description gives the icon-only button an
        // accessible label.
        LottieAnimationHelper.playFromKeyOrRes(closeButton, "animation_close.json", StringIds.closeAnimation);
        LottieAnimationHelper.applyColorToLayer(closeButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        closeButton.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));

        IDnowUserFeedbackWithInstructionImageFragment that = this;

        // In confirmation mode, retry first removes this fragment, then reports false to
        // handleFeedbackConfirmed and logs the tap; otherwise it hands retry to
        // handleUserFeedbackWithImage and this fragment stays shown.
        userFeedbackRetry.setOnClickListener(v -> {
            if (that.isUserConfirmation) {
                hideMe((IDnowBaseActivity) that.requireActivity());
                if (that.activityCallback != null) {
                    that.activityCallback.handleFeedbackConfirmed(false);
                }
                InsightsTracker.recordEvent2("User_Confirmation_Retry button");
            } else {
                if (that.activityCallback != null) {
                    that.activityCallback.handleUserFeedbackWithImage();
                }
            }
        });

        // Close and cancel differ: close goes through the activity's confirmation, while cancel
        // opens the abort popup with the stored reason code.
        closeButton.setOnClickListener(v -> cancelIdent(true));

        userFeedbackCancel.setOnClickListener(v -> cancelIdent(false));
    }

    /**
     * The bundle keys must match those read in initData; putBoolean takes a primitive, so
     * isUserConfirmation must not be null here.
     */
    public static void showMe(@NonNull IDnowBaseActivity activity, String message, String title, String cancelReason, Boolean isUserConfirmation) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("title", title);
        bundle.putString("cancel_reason", cancelReason);
        bundle.putBoolean("is_user_confirmation", isUserConfirmation);
        IDnowFragmentManager.showFragment(activity, IDnowUserFeedbackWithInstructionImageFragment.class, bundle, true, AnimRes.enterAnimation, AnimRes.exitAnimation);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only an activity that implements IDnowActivityCallback receives retry, confirmation and
        // abort requests; otherwise those taps that need the callback do nothing.
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentUserFeedbackWithInstructionImage, container, false);

        ViewInsets.setupInsets(view);

        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback lives until onDestroy, unlike the view references, which onDestroyView
        // clears.
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes the timing event that onViewCreated starts under the same name the plain feedback
        // fragment uses.
        InsightsTracker.endEvent("TS_User feedback");

        userFeedbackWithInstructionTitle = null;
        userFeedbackWithInstructionMessage = null;
        userFeedbackCancel = null;
        userFeedbackRetry = null;

        instructionPhoto = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        InsightsTracker.recordEvent2("User_Feedback screen shown");
        InsightsTracker.startEvent("TS_User feedback");
    }
}
