/*
 * Shows a timed feedback overlay whose title and optional message come from text keys, with the
 * layout chosen from the session state and from whether a title key is given. showMe puts the
 * state, keys and duration into the fragment arguments and raises a static shown flag. The
 * fragment lifecycle then runs onCreateView, where initView caches the views and sets fonts, and
 * onViewCreated, where initData fills the texts, adjusts constraints and starts the timeout. When
 * the duration runs out, the activity callback hears of it only if hideMe has not cleared the flag
 * first.
 */
package de.valvidex.core.presentation.feature.feedback;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.util.IDnowCommonUtils;

import app.idnow.support.FontCache;
import app.idnow.support.InsightsTracker;
import app.idnow.support.ViewInsets;

import app.res.AnimRes;
import app.res.LayoutIds;
import app.res.ViewIds;

public class IDnowUserFeedbackFragment extends Fragment {

    /**
     * Static, so one flag is shared by every instance; only showMe and hideMe change it, and the
     * delayed timeout in initData reads it to decide whether to report.
     */
    private static boolean isShowing = false;
    private IDnowActivityCallback activityCallback;
    private TextView instructionMessage, instructionTitle;
    private ConstraintLayout rootLayout;
    private ConstraintLayout contentLayout;

    private String userFeedbackMessageKey, userFeedbackTitleKey;
    private int userFeedbackDuration;
    private SessionState sessionState;

    /**
     * Picks the content height as a fraction of the root height when a title is present, for
     * example ratio 1.7 gives 0.25, while 1.5 or 2.0 give 0.2.
     */
    private float getHeightPercent(){
        double aspectRatio = IDnowCommonUtils.getScreenAspectRatio(getActivity());

        if( aspectRatio < 1.6 ){
            return 0.2F;
        } else if( aspectRatio < 1.8 ) {
            return 0.25F;
        }
        return 0.2F;
    }

    public static void hideMe(@NonNull IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowUserFeedbackFragment.class);
        isShowing = false;
    }

    /**
     * Depends on initView having already cached the views and layouts, which onCreateView does
     * before onViewCreated calls this; without arguments the keys stay null and the duration stays
     * 0.
     */
    private void initData() {

        if (getArguments() != null) {
            userFeedbackMessageKey = getArguments().getString("message_key");
            userFeedbackDuration = getArguments().getInt("duration");
            userFeedbackTitleKey = getArguments().getString("title_key");
            sessionState = (SessionState) getArguments().getSerializable("session_state");
        }

        ConstraintSet constraintSet = new ConstraintSet();

        // The look-left and look-right verification states narrow the content block to 60% of the
        // root width; any other state or no state keeps the layout width.
        if(this.sessionState != null &&
        (this.sessionState == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION
        || this.sessionState == SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION)){
            constraintSet.clone(this.rootLayout);
            constraintSet.constrainPercentWidth(ViewIds.userFeedbackContent, .6f);
            constraintSet.applyTo(this.rootLayout);
        }

        String instructionMessageText = IDnowTextData.getTextFromKey(userFeedbackMessageKey);

        // With a null or empty title key, the message text moves into the title view with the
        // regular font, the message view is hidden, and the title is pinned to the top and bottom
        // of the content so it sits vertically centred.
        if (TextUtils.isEmpty(userFeedbackTitleKey)) {
            instructionTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
            Typeface regularTypeface = FontCache.loadTypeface(getContext(), "regular");
            if (regularTypeface != null) {
                instructionTitle.setTypeface(regularTypeface);
            }

            instructionTitle.setText(instructionMessageText);
            instructionMessage.setVisibility(View.GONE);

            ConstraintSet contentConstraintSet = new ConstraintSet();
            contentConstraintSet.clone(this.contentLayout);
            contentConstraintSet.connect(ViewIds.userFeedbackTitle, ConstraintSet.TOP,
                    ViewIds.userFeedbackContent, ConstraintSet.TOP);
            contentConstraintSet.connect(ViewIds.userFeedbackTitle, ConstraintSet.BOTTOM,
                    ViewIds.userFeedbackContent, ConstraintSet.BOTTOM);
            contentConstraintSet.applyTo(this.contentLayout);
        } else {
            // With a title key, both texts are shown and the content height is limited to the
            // percentage from getHeightPercent.
            instructionTitle.setText(IDnowTextData.getTextFromKey(userFeedbackTitleKey));
            instructionMessage.setText(instructionMessageText);
            constraintSet.clone(this.rootLayout);
            constraintSet.constrainPercentHeight(ViewIds.userFeedbackContent, this.getHeightPercent());
            constraintSet.applyTo(this.rootLayout);
        }

        InsightsTracker.recordEventWithMessage("UserFeedback*", instructionMessageText);

        // Fires after userFeedbackDuration milliseconds; onDestroyView and onDestroy null
        // activityCallback, so a timer that fires after teardown reports nothing, and so does one
        // that fires after hideMe.
        instructionMessage.postDelayed(() -> {
            if ((activityCallback != null) && isShowing) {
                activityCallback.handleUserFeedbackTimeOut();
            }
        }, userFeedbackDuration);
    }

    /**
     * Caches the views and sets white text, a bold title and a regular message; a null typeface
     * from FontCache leaves the view's current font.
     */
    private void initView(@NonNull View view) {
        instructionTitle = view.findViewById(ViewIds.userFeedbackTitle);
        instructionMessage = view.findViewById(ViewIds.userFeedbackMessage);

        instructionTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        instructionMessage.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));

        Typeface boldTypeface = FontCache.loadTypeface(getContext(), "bold");
        if (boldTypeface != null) {
            instructionTitle.setTypeface(boldTypeface);
        }
        Typeface regularTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (regularTypeface != null) {
            instructionMessage.setTypeface(regularTypeface);
        }

        rootLayout = view.findViewById(ViewIds.userFeedbackRoot);
        contentLayout = view.findViewById(ViewIds.userFeedbackContent);
    }

    /**
     * The bundle keys must match those read in initData; the shown flag is raised right after the
     * show request, before the fragment's views exist.
     */
    public static void showMe(@NonNull IDnowBaseActivity activity, SessionState sessionState, String messageKey, String titleKey, int duration) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("session_state", sessionState);
        bundle.putString("message_key", messageKey);
        bundle.putString("title_key", titleKey);
        bundle.putInt("duration", duration);
        IDnowFragmentManager.showFragment(activity, IDnowUserFeedbackFragment.class, bundle, true, AnimRes.enterAnimation, AnimRes.exitAnimation);
        isShowing = true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only an activity that implements IDnowActivityCallback gets the timeout; any other host
        // leaves the callback null.
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentUserFeedback, container, false);

        ViewInsets.setupInsets(view);

        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the timing event started in onViewCreated, then drops the callback and the view
        // references so none outlive the view.
        InsightsTracker.endEvent("TS_User feedback");
        activityCallback = null;
        instructionMessage = null;
        instructionTitle = null;
        rootLayout = null;
        contentLayout = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        InsightsTracker.recordEvent2("User_Feedback screen shown");
        InsightsTracker.startEvent("TS_User feedback");
    }
}
