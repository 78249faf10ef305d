/*
 * Asks the user to rate the app and, on consent, opens either the Play Store listing or a
 * configured rating URL. setUpView copies the package name and three ConfigManager values into
 * fields and fills the texts. The confirm button then hands control to onHandleRatingType, which
 * picks a target from those fields. Every outcome ends in closeMe, which calls hideRatingPopup on
 * the host's IDnowActivityCallback. It passes true only when a launch succeeded.
 */
package de.valvidex.core.ui.main.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ViewIds;

public class IDnowRatingPopupFragment extends Fragment {
    private static final String TAG = IDnowRatingPopupFragment.class.getName();
    /**
     * Set in onAttach when the host activity implements the callback and cleared in onDestroy.
     * While it is null, closeMe is a no-op and the popup stays visible.
     */
    private IDnowActivityCallback activityCallback;

    /**
     * Snapshots taken in setUpView, so later changes to ConfigManager do not affect a popup that
     * is already built.
     */
    private String hostAppPackageName;
    private String enabledAppRatingPackageName;
    private String enabledRatingMode;
    private String ratingServiceUrl;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            this.activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.activityCallback = null;
    }

    private void closeMe(boolean ratingInitiated) {
        IDnowActivityCallback activityCallback = this.activityCallback;
        if (activityCallback != null) {
            activityCallback.hideRatingPopup(ratingInitiated);
        }
    }

    /**
     * Returns null when no instance is registered with the fragment manager.
     */
    public static IDnowRatingPopupFragment findMe(IDnowBaseActivity hostActivity) {
        Fragment fragment = IDnowFragmentManager.findFragment(hostActivity, IDnowRatingPopupFragment.class);
        if (fragment != null) {
            return (IDnowRatingPopupFragment) fragment;
        }
        return null;
    }

    public static void hideMe(IDnowBaseActivity hostActivity) {
        IDnowFragmentManager.hideFragment(hostActivity, IDnowRatingPopupFragment.class);
    }

    public static void showMe(IDnowBaseActivity hostActivity) {
        IDnowFragmentManager.showFragment(hostActivity, IDnowRatingPopupFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.ratingPopup, container, false);
        // setUpView runs before the view is returned. That is safe because requireActivity is
        // valid once onCreateView is called.
        setUpView(view);
        return view;
    }

    private void setUpView(View view) {
        hostAppPackageName = requireActivity().getApplicationContext().getPackageName();
        // A null or empty configured package becomes "". For example, with appRatingPackageName
        // null, the APP branch compares the host package against "" and falls through to
        // closeMe(false).
        enabledAppRatingPackageName = TextUtils.isEmpty(ConfigManager.getInstance().appRatingPackageName) ? "" : ConfigManager.getInstance().appRatingPackageName;
        // A missing rating mode falls back to "APP".
        enabledRatingMode = ConfigManager.getInstance().ratingMode != null ? ConfigManager.getInstance().ratingMode : "APP";
        // A missing URL becomes "", which the SERVICE branch rejects through its isEmpty check.
        ratingServiceUrl = ConfigManager.getInstance().ratingServiceUrl != null ? ConfigManager.getInstance().ratingServiceUrl : "";

        TextView title = view.findViewById(ViewIds.titleText);
        // These lookups pass no fallback text, unlike the other popups, so the result for a
        // missing key depends entirely on LocalizedStrings.
        title.setText(LocalizedStrings.getString("idnow.platform.rating.title"));
        title.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_HEADER));

        TextView message = view.findViewById(ViewIds.messageText);
        message.setText(LocalizedStrings.getString("idnow.platform.rating.message"));
        message.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_1));

        TextView cancelButton = view.findViewById(ViewIds.cancelButton);
        cancelButton.setText(LocalizedStrings.getString("idnow.platform.rating.button.nothanks"));
        cancelButton.setOnClickListener(v -> closeMe(false));

        // The confirm button reuses the layout's settingsButton id.
        TextView confirmButton = view.findViewById(ViewIds.settingsButton);
        confirmButton.setText(LocalizedStrings.getString("idnow.platform.rating.button.ratenow"));
        confirmButton.setOnClickListener(v -> {
            onHandleRatingType();
        });

        IDnowCommonUtils.applyFont(getContext(), title, "regular");
        IDnowCommonUtils.applyFont(getContext(), message, "regular");
        IDnowCommonUtils.applyFont(getContext(), confirmButton, "regular");
        IDnowCommonUtils.applyFont(getContext(), cancelButton, "regular");
    }

    private void onHandleRatingType() {
        // Both the mode and the package are compared case-insensitively, so a mode of "app" or
        // "Service" still matches. The APP store page opens only when the configured package
        // equals the running app's own package.
        if (enabledRatingMode.equalsIgnoreCase("APP") && hostAppPackageName.equalsIgnoreCase(enabledAppRatingPackageName)) {
            // Closes with true once the store opened, or with false from the catch on a failed
            // launch.
            openAppOnGooglePlay(hostAppPackageName);
        } else if (enabledRatingMode.equalsIgnoreCase("SERVICE") && !TextUtils.isEmpty(ratingServiceUrl)) {
            openServiceRating(ratingServiceUrl);
        } else {
            // Reached for an unknown mode, a package mismatch in APP mode, or an empty URL in
            // SERVICE mode.
            closeMe(false);
        }
    }

    private void openAppOnGooglePlay(String appPackageName) {
        try {
            // The market: scheme needs an installed store app. If none handles it, startActivity
            // throws and the catch reports false.
            requireActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            closeMe(true);
        } catch (Exception e) {
            // The message is logged straight after the prefix with no separator.
            AnalyticsTracker.logError("Open Rating Error" + e.getMessage());
            closeMe(false);
        }
    }

    private void openServiceRating(String ratingServiceUrl) {
        try {
            // Uri.parse does no validation, so a malformed URL only fails at startActivity, where
            // it is caught and reported as false.
            requireActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ratingServiceUrl)));
            closeMe(true);
        } catch (Exception e) {
            AnalyticsTracker.logError("Open Rating Error" + e.getMessage());
            closeMe(false);
        }
    }
}
