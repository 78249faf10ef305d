/*
 * Shows a permission-denied prompt as a fragment in an IDnowBaseActivity, which is added and
 * removed through IDnowFragmentManager by the static showMe and hideMe. When the host activity
 * implements IDnowActivityCallback, onAttach captures it, and each button reports the user's
 * choice through onCameraDeniedPopupDismiss. The fragment does not remove itself, so dismissal is
 * left to the host. Texts come from IDnowTextData with English fallbacks. The Settings button
 * reports true and then opens the system app-details screen for this app's package.
 */
package de.valvidex.core.presentation.feature.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;

import app.idnow.support.FontCache;

import app.res.ViewIds;
import app.res.LayoutIds;

public class IDnowCameraDeniedDialogFragment extends Fragment {
    /**
     * Null when the host context does not implement IDnowActivityCallback, and null again after
     * onDestroy; closeMe checks for null, so button taps then do nothing.
     */
    private IDnowActivityCallback activityCallback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    /**
     * Called from onViewCreated after inflation. The layout must supply TextViews with the ids
     * title, message, negativeButton and positiveButton, or findViewById returns null and the
     * setText calls fail.
     */
    private void setUpView(@NonNull View rootView) {

        TextView title = rootView.findViewById(ViewIds.title);
        title.setText(IDnowTextData.getTextFromKey("idnow.platform.android.permissionDenied.dialog.title", "Grant Permissions"));
        TextView message = rootView.findViewById(ViewIds.message);
        message.setText(IDnowTextData.getTextFromKey("idnow.platform.android.permissionDenied.dialog.message", "In order to proceed the identification, please go to Settings and make sure Camera and Notifications Permissions are granted."));
        TextView cancel = rootView.findViewById(ViewIds.negativeButton);
        cancel.setText(IDnowTextData.getTextFromKey("idnow.platform.android.permissionDenied.dialog.cancel", "Cancel"));
        // Cancel reports false, so the host learns that the user declined to go to Settings.
        cancel.setOnClickListener(v -> {
            closeMe(false);
        });
        TextView settings = rootView.findViewById(ViewIds.positiveButton);
        settings.setText(IDnowTextData.getTextFromKey("idnow.platform.android.permissionDenied.dialog.settings", "Settings"));
        settings.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
        settings.setOnClickListener(v -> {
            // The host is told true before the settings screen is launched. If the launch then
            // fails, the host has still received true.
            closeMe(true);
            openPermissionSettings();
        });
        // Every label asks FontCache for the "regular" font. A null result keeps the typeface from
        // the layout.
        Typeface titleBoldTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (titleBoldTypeface != null) {
            title.setTypeface(titleBoldTypeface);
        }
        Typeface messageMediumTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (messageMediumTypeface != null) {
            message.setTypeface(messageMediumTypeface);
        }
        Typeface cancelMediumTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (cancelMediumTypeface != null) {
            cancel.setTypeface(cancelMediumTypeface);
        }
        Typeface settingsMediumTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (settingsMediumTypeface != null) {
            settings.setTypeface(settingsMediumTypeface);
        }
    }


    /**
     * Adds the fragment with no arguments. The true flag and the two zeros go unchanged to
     * IDnowFragmentManager.showFragment, which defines what they mean.
     */
    public static void showMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.showFragment(activity, IDnowCameraDeniedDialogFragment.class, null, true, 0, 0);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowCameraDeniedDialogFragment.class);
    }

    private void openPermissionSettings() {
        try {
            // ACTION_APPLICATION_DETAILS_SETTINGS with a "package:" URI opens the system page for
            // the named app, where its permissions can be changed. The package name comes from the
            // orchestrator's application context, not from the fragment's host.
            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.parse("package:" + IDnowOrchestrator.getAppContext().getPackageName()));
            // NEW_TASK starts the settings screen in its own task, NO_HISTORY drops it once the
            // user leaves it, and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(i);
        } catch (Exception ignored) {

        }
    }

    private void closeMe(boolean goToSettings) {
        if (activityCallback != null) {
            activityCallback.onCameraDeniedPopupDismiss(goToSettings);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The views are bound in onViewCreated, once this inflated view exists.
        return inflater.inflate(LayoutIds.cameraDeniedDialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup references to the activity
        activityCallback = null;

    }

}
