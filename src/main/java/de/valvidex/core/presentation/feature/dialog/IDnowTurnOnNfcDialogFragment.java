/*
 * Shows a popup asking the user to turn on NFC and reports to the host activity through
 * Host.onNfcPopupDismiss which button was pressed. Each text comes from IDnowTextData by key, with
 * an English fallback. Cancel reports false. Settings reports true and then opens the system NFC
 * settings screen. The static findMe, hideMe and showMe helpers hand this class to
 * IDnowFragmentManager, which looks up, hides or adds the instance.
 */
package de.valvidex.core.presentation.feature.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.util.IDnowCommonUtils;

import app.res.LayoutIds;
import app.res.ViewIds;

/**
 * NFC-off popup; its host activity must implement Host, as closeMe casts to it.
 */
public class IDnowTurnOnNfcDialogFragment extends Fragment {

    /** The activity that shows this popup and is told how it was closed. */
    public interface Host {
        void onNfcPopupDismiss(boolean nfcSettingsOpened);
    }

    /**
     * requireActivity throws an IllegalStateException while the fragment is detached, so closeMe
     * only works from the button handlers set up while the view is alive.
     */
    private void closeMe(boolean nfcSettingsOpened) {
        ((Host) requireActivity()).onNfcPopupDismiss(nfcSettingsOpened);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.cameraDeniedDialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are wired here rather than in onCreateView so that every findViewById call runs
        // against the fully inflated hierarchy.
        this.setUpView(view);
    }

    private void openNfcSettings() {
        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
    }

    private void setUpView(View view) {
        TextView title = view.findViewById(ViewIds.title);
        // Each getTextFromKey call takes a localisation key plus the text shown when that key has
        // no entry.
        title.setText(IDnowTextData.getTextFromKey("idnow.platform.nfc.uae.nfcPopup.title", "Turn ON NFC"));

        TextView message = view.findViewById(ViewIds.message);
        message.setText(IDnowTextData.getTextFromKey("idnow.platform.nfc.uae.nfcPopup.message", "In order to proceed the identification, we require that NFC to be enabled."));

        TextView cancelButton = view.findViewById(ViewIds.negativeButton);
        cancelButton.setText(IDnowTextData.getTextFromKey("idnow.platform.nfc.uae.nfcPopup.cancelButton", "Cancel"));
        cancelButton.setOnClickListener(v -> closeMe(false));

        TextView settingsButton = view.findViewById(ViewIds.positiveButton);
        settingsButton.setText(IDnowTextData.getTextFromKey("idnow.platform.nfc.uae.nfcPopup.OKbutton", "Settings"));
        settingsButton.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
        // The host is told true before the settings screen starts, so it can act on the dismissal
        // while the user is away in settings.
        settingsButton.setOnClickListener(v -> {
            closeMe(true);
            openNfcSettings();
        });

        // All four views get the same "regular" font, applied after their texts and colour are
        // set.
        IDnowCommonUtils.applyFont(getContext(), title, "regular");
        IDnowCommonUtils.applyFont(getContext(), message, "regular");
        IDnowCommonUtils.applyFont(getContext(), cancelButton, "regular");
        IDnowCommonUtils.applyFont(getContext(), settingsButton, "regular");
    }

    public static IDnowTurnOnNfcDialogFragment findMe(IDnowBaseActivity hostActivity) {
        // The result is cast straight to this class, so a null from findFragment comes back as
        // null.
        return (IDnowTurnOnNfcDialogFragment) IDnowFragmentManager.findFragment(hostActivity, IDnowTurnOnNfcDialogFragment.class);
    }

    public static void hideMe(IDnowBaseActivity hostActivity) {
        IDnowFragmentManager.hideFragment(hostActivity, IDnowTurnOnNfcDialogFragment.class);
    }

    public static void showMe(IDnowBaseActivity hostActivity, int containerId) {
        // Adds the popup into the caller's containerId with no arguments bundle.
        IDnowFragmentManager.showFragment(hostActivity, containerId, IDnowTurnOnNfcDialogFragment.class, null, true, 0, 0);
    }
}
