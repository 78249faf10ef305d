/*
 * Shows a popup telling the user that permissions were denied, offering Cancel or a jump to this
 * app's system details screen. onAttach keeps the host activity as an IDnowActivityCallback when
 * it implements that interface, and onDestroy drops it. closeMe reports the choice through
 * onCameraDeniedPopupDismiss. The settings button first reports true and then launches the app
 * details settings. Any failure while launching is swallowed.
 */
package de.valvidex.core.ui.main.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ViewIds;

public class IDnowCameraDeniedDialogFragment extends Fragment {
    /**
     * Holds the host activity only when it implements the callback, and only between onAttach and
     * onDestroy. Otherwise it is null and closeMe does nothing.
     */
    private IDnowActivityCallback activityCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback is still allowed. Its buttons then never
        // report, though Settings still opens the details screen.
        if (context instanceof IDnowActivityCallback) {
            this.activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.activityCallback = null;
    }

    private void closeMe(boolean cameraSettingsOpened) {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        IDnowActivityCallback activityCallback = this.activityCallback;
        if (activityCallback != null) {
            activityCallback.onCameraDeniedPopupDismiss(cameraSettingsOpened);
        }
    }

    public static void hideMe(IDnowBaseActivity hostActivity) {
        IDnowFragmentManager.hideFragment(hostActivity, IDnowCameraDeniedDialogFragment.class);
    }

    public static void showMe(IDnowBaseActivity hostActivity) {
        // Unlike the NFC popup, this one is shown without a container id and without an arguments
        // bundle.
        IDnowFragmentManager.showFragment(hostActivity, IDnowCameraDeniedDialogFragment.class, null, true, 0, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.dialogPopup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setUpView(view);
    }

    private void openPermissionSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package:" URI points the details screen at this app's own package, taken from
            // the application context held by IDnowOrchestrator.
            intent.setData(Uri.parse("package:" + IDnowOrchestrator.getAppContext().getPackageName()));

            // NEW_TASK starts settings in its own task. NO_HISTORY drops it from the back stack
            // once the user leaves it. EXCLUDE_FROM_RECENTS keeps it out of the recent apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // Any exception here ends in the empty catch, and the host has already been told true
            // by then.
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    private void setUpView(View view) {
        TextView title = view.findViewById(ViewIds.titleText);
        // Each getString call pairs a key with the English text used when no translation exists.
        title.setText(LocalizedStrings.getString("idnow.platform.android.permissionDenied.dialog.title", "Grant Permissions"));

        TextView message = view.findViewById(ViewIds.messageText);
        message.setText(LocalizedStrings.getString("idnow.platform.android.permissionDenied.dialog.message",
                "In order to proceed the identification, please go to Settings and make sure Camera and Notifications Permissions are granted."));

        TextView cancelButton = view.findViewById(ViewIds.cancelButton);
        cancelButton.setText(LocalizedStrings.getString("idnow.platform.android.permissionDenied.dialog.cancel", "Cancel"));
        cancelButton.setOnClickListener(v -> closeMe(false));

        TextView settingsButton = view.findViewById(ViewIds.settingsButton);
        settingsButton.setText(LocalizedStrings.getString("idnow.platform.android.permissionDenied.dialog.settings", "Settings"));
        settingsButton.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
        settingsButton.setOnClickListener(v -> {
            closeMe(true);
            openPermissionSettings();
        });

        IDnowCommonUtils.applyFont(getContext(), title, "regular");
        IDnowCommonUtils.applyFont(getContext(), message, "regular");
        IDnowCommonUtils.applyFont(getContext(), cancelButton, "regular");
        IDnowCommonUtils.applyFont(getContext(), settingsButton, "regular");
    }
}
