/*
 * Shows a timed feedback banner whose title and message come from localization keys passed as
 * fragment arguments, then asks the hosting activity to handle a timeout once the given duration
 * has elapsed. showMe packs the arguments into a Bundle and sets a static showing flag, and hideMe
 * clears it. During view creation, initView finds and styles the text views and layouts. initData
 * then reads the arguments, adjusts constraints for two face-verification session states or for
 * the title/no-title layout, and posts the timeout. The timeout reaches the activity only if the
 * flag is still set and a callback is attached.
 */
package de.valvidex.core.ui.main.feedback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.AnimIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ViewIds;

public class IDnowUserFeedbackFragment extends Fragment {
    private TextView instructionTitle, instructionMessage;
    private ConstraintLayout rootLayout, contentLayout;
    private SessionState sessionState;
    private String userFeedbackTitleKey;
    private String userFeedbackMessageKey;
    private int userFeedbackDuration;
    /**
     * Static, so every instance in the process shares it. It is true between showMe and the next
     * hideMe, and the delayed timeout in initData reads it so that a hide in the meantime
     * suppresses the callback.
     */
    private static boolean isShowing;
    /**
     * Set only when the attached context implements the callback interface; otherwise it stays
     * null and the timeout does nothing.
     */
    private IDnowActivityCallback activityCallback;

    public static void showMe(IDnowBaseActivity activity, SessionState sessionState, String userFeedbackMessageKey, String userFeedbackTitleKey, int userFeedbackDuration) {
        Bundle bundle = new Bundle();
        // These keys must match the ones read in initData; a mismatch leaves null keys and a zero
        // duration there.
        bundle.putSerializable("session_state", sessionState);
        bundle.putString("message_key", userFeedbackMessageKey);
        bundle.putString("title_key", userFeedbackTitleKey);
        bundle.putInt("duration", userFeedbackDuration);
        IDnowFragmentManager.showFragment(activity, IDnowUserFeedbackFragment.class, bundle, true, AnimIds.ENTER, AnimIds.EXIT);
        isShowing = true;
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowUserFeedbackFragment.class);
        isShowing = false;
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
        View rootView = inflater.inflate(LayoutIds.USER_FEEDBACK, container, false);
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
        super.onDestroyView();
        // Closes the timed event started in onViewCreated, so the measured span covers the time
        // the view existed.
        AnalyticsTracker.endTimedEvent("TS_User feedback");
        // Cleared here as well as in onDestroy, so a timeout still pending on the message view
        // finds no callback once the view is torn down.
        activityCallback = null;
        instructionMessage = null;
        instructionTitle = null;
        rootLayout = null;
        contentLayout = null;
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
        // Runs after initView, which is called from onCreateView, because initData writes to the
        // views and layouts that initView looked up.
        initData();
        AnalyticsTracker.logEvent("User_Feedback screen shown");
        AnalyticsTracker.startTimedEvent("TS_User feedback");
    }

    private void initView(View rootView) {
        instructionTitle = (TextView) rootView.findViewById(ViewIds.INSTRUCTION_TITLE);
        instructionMessage = (TextView) rootView.findViewById(ViewIds.INSTRUCTION_MESSAGE);
        instructionTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        instructionMessage.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        IDnowCommonUtils.setFont(getContext(), instructionTitle, "bold");
        IDnowCommonUtils.setFont(getContext(), instructionMessage, "regular");
        rootLayout = (ConstraintLayout) rootView.findViewById(ViewIds.ROOT_LAYOUT);
        contentLayout = (ConstraintLayout) rootView.findViewById(ViewIds.CONTENT_LAYOUT);
    }

    private void initData() {
        // Without arguments the fields keep their defaults on a fresh instance: null keys, a null
        // state and a duration of 0, which posts the timeout at once.
        if (getArguments() != null) {
            userFeedbackMessageKey = getArguments().getString("message_key");
            userFeedbackDuration = getArguments().getInt("duration");
            userFeedbackTitleKey = getArguments().getString("title_key");
            sessionState = (SessionState) getArguments().getSerializable("session_state");
        }

        ConstraintSet constraintSet = new ConstraintSet();
        // The null check comes before equals. Only the look-left and look-right verification
        // states get the 0.6f call on the root layout, and this happens before either title branch
        // runs.
        if (sessionState != null &&
                (sessionState.equals(SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION)
                        || sessionState.equals(SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION))) {
            constraintSet.m(rootLayout);
            constraintSet.O(ViewIds.CONTENT_LAYOUT, 0.6f);
            constraintSet.i(rootLayout);
        }

        // Localized once and reused as the lone title text, as the message text, or for the log
        // line below.
        String localizedMessage = LocalizedStrings.get(userFeedbackMessageKey);

        // A null or empty title key selects the single-text layout. The message moves into the
        // title view, which is switched from the bold font set in initView to regular, and the
        // message view is hidden.
        if (TextUtils.isEmpty(userFeedbackTitleKey)) {
            instructionTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
            IDnowCommonUtils.setFont(getContext(), instructionTitle, "regular");
            instructionTitle.setText(localizedMessage);
            instructionMessage.setVisibility(View.GONE);

            // Without a title the message is shown alone, centred vertically in the content layout
            ConstraintSet innerSet = new ConstraintSet();
            innerSet.m(contentLayout);
            innerSet.p(ViewIds.INSTRUCTION_TITLE, ConstraintSet.TOP, ViewIds.CONTENT_LAYOUT, ConstraintSet.TOP);
            innerSet.p(ViewIds.INSTRUCTION_TITLE, ConstraintSet.BOTTOM, ViewIds.CONTENT_LAYOUT, ConstraintSet.BOTTOM);
            innerSet.i(contentLayout);
        } else {
            // With a title, the same constraintSet is reused on the root layout with the
            // screen-dependent value from getHeightPercent, after any face-state adjustment above.
            instructionTitle.setText(LocalizedStrings.get(userFeedbackTitleKey));
            instructionMessage.setText(localizedMessage);
            constraintSet.m(rootLayout);
            constraintSet.s(ViewIds.CONTENT_LAYOUT, getHeightPercent());
            constraintSet.i(rootLayout);
        }

        AnalyticsTracker.logMessage("UserFeedback*", localizedMessage);

        // postDelayed takes milliseconds, so a duration of 3000 runs this about three seconds
        // later. Both conditions are checked only at that time, not when it is posted.
        instructionMessage.postDelayed(() -> {
            if (activityCallback != null && isShowing) {
                activityCallback.handleUserFeedbackTimeOut();
            }
        }, userFeedbackDuration);
    }

    /**
     * Maps the screen aspect ratio to a fraction. For example, 1.5 gives 0.20, 1.7 gives 0.25, and
     * 1.8 or more gives 0.20 again, so only the band from 1.6 up to just under 1.8 gets the larger
     * value.
     */
    private float getHeightPercent() {
        double aspectRatio = IDnowCommonUtils.getScreenAspectRatio(getActivity());
        if (aspectRatio < 1.6) {
            return 0.20f;
        } else if (aspectRatio < 1.8) {
            return 0.25f;
        } else {
            return 0.20f;
        }
    }
}
