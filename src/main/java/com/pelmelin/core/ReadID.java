package com.pelmelin.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import com.pelmelin.core.activities.ReadIDActivity;
import com.pelmelin.core.configuration.AccessControlOption;
import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.configuration.NFCConfiguration;
import com.pelmelin.core.results.BaseResult;
import com.pelmelin.core.results.ErrorCode;
import com.pelmelin.core.utils.LogUtils;

import java.util.Map;
import java.util.UUID;

import nl.galtatia.iddoc.connector.model.MRTDSessionManager;
import nl.galtatia.mrtd.model.ReadIDSession;

@Keep
public class ReadID {
    /**
     * Log tag shared by the dispatcher helpers.
     */
    private static final String TAG = "ReadID";

    /**
     * Creates the {@link Intent} to be used to start {@link ReadIDActivity}.
     *
     * @param context                the source context
     * @param configuration          the {@link Configuration} that includes the settings of the ReadID library
     * @param msrConfiguration       the {@link MRZConfiguration} that includes the settings of the MRZ process.
     * @return                       the {@link Intent} to be passed in {@link Activity#startActivityForResult(Intent, int)}
     * @throws IllegalArgumentException if any required parameter is missing
     */
    public static Intent createIntent(Context context,
                                      Configuration configuration,
                                      MRZConfiguration msrConfiguration) {
        // MRZ-only entry point. No session is attached here, unlike the overload below, which
        // takes the stored one.
        return createIntent(context, null, configuration, msrConfiguration, null);
    }

    /**
     * Creates the {@link Intent} to be used to start {@link ReadIDActivity}.
     *
     * @param context                the source context
     * @param configuration          the {@link Configuration} that includes the settings of the ReadID library
     * @param msrConfiguration       the {@link MRZConfiguration} that includes the settings of the MRZ process. can be null if
     *                               msrConfiguration are not needed, nfcConfiguration should not be null in this case.
     * @param nfcConfiguration       the {@link NFCConfiguration} that includes the settings of the NFC process. can be null if
     *                               nfcConfiguration are not needed, msrConfiguration should not be null in this case.
     * @return                       the {@link Intent} to be passed in {@link Activity#startActivityForResult(Intent, int)}
     * @throws IllegalArgumentException if any required parameter is missing
     */
    public static Intent createIntent(Context context,
                                      Configuration configuration,
                                      MRZConfiguration msrConfiguration,
                                      NFCConfiguration nfcConfiguration) {
        // Reuses whatever session is already stored, which may be null.
        ReadIDSession readIDSession = ReadIDData.getReadIDSession();
        return createIntent(context, readIDSession, configuration, msrConfiguration, nfcConfiguration);
    }

    /**
     * Creates the {@link Intent} to be used to start {@link ReadIDActivity}.
     *
     * @param context                the source context
     * @param readIDSession          the {@link ReadIDSession} that has been obtained for the specific transaction
     * @param configuration          the {@link Configuration} that includes the settings of the ReadID library
     * @param nfcConfiguration       the {@link NFCConfiguration} that includes the settings of the NFC process.
     * @return                       the {@link Intent} to be passed in {@link Activity#startActivityForResult(Intent, int)}
     * @throws IllegalArgumentException if any required parameter is missing
     */
    public static Intent createIntent(Context context,
                                      ReadIDSession readIDSession,
                                      Configuration configuration,
                                      NFCConfiguration nfcConfiguration) {
        // NFC-only entry point: with no MRZ step the access key must come in up front, so both are
        // checked before delegating.
        if (nfcConfiguration == null) {
            throw new IllegalArgumentException("NFC Configuration must be set!");
        }
        if (nfcConfiguration.getNFCAccessKey() == null) {
            throw new IllegalArgumentException("NFCConfiguration.setNFCAccessKey must be set!");
        }
        return createIntent(context, readIDSession, configuration, null, nfcConfiguration);
    }

    private static Intent createIntent(Context context,
                                       ReadIDSession readIDSession,
                                       Configuration configuration,
                                       MRZConfiguration mrzConfiguration,
                                       NFCConfiguration nfcConfiguration) {
        // Read before validation. The manual CAN flag widens the access-control rule checked
        // further down.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isManualWriteCanSettingEnabled = sharedPreferences.getBoolean("boolean_setting_manual_input_for_pace_can_enabled", false);

        if (configuration == null) {
            throw new IllegalArgumentException("Configuration may not be null!");
        }
        // At least one of the two flows must be configured, or the activity has nothing to start.
        if (mrzConfiguration == null && nfcConfiguration == null) {
            throw new IllegalArgumentException("MRZ configuration and NFC configuration may not be both null!");
        }
        // An MRZ flow needs a document type to offer or assume. The activity reads the first entry
        // of one of these lists.
        if (mrzConfiguration != null && mrzConfiguration.getShownDocumentTypeButtons().isEmpty() && mrzConfiguration.getAllowedDocumentTypes().isEmpty()) {
            throw new IllegalArgumentException("MRZ configuration must have set at least one documentTypeButton" +
                    " or allowedDocumentType!");
        }
        // Without an MRZ step the key must come from the NFC configuration or from a key stored by
        // an earlier run. This mirrors the choice the activity makes at start.
        if (mrzConfiguration == null && (nfcConfiguration.getNFCAccessKey() == null && ReadIDData.getNFCAccessKey() == null)) {
            throw new IllegalArgumentException("MRZ configuration or " +
                    "NFCConfiguration.setNFCAccessKey(NFCAccessKey) must be set!");
        }
        // When manual CAN entry is enabled, only options that can use PACE are accepted, because a
        // CAN is only usable with PACE.
        if (mrzConfiguration != null && isManualWriteCanSettingEnabled && nfcConfiguration != null) {
            if (nfcConfiguration.getAccessControlOption() != AccessControlOption.AUTO
                    && nfcConfiguration.getAccessControlOption() != AccessControlOption.PACE_PREFERRED
                    && nfcConfiguration.getAccessControlOption() != AccessControlOption.PACE_ONLY) {
                throw new IllegalArgumentException("NFCConfiguration.setAccessControlOption(AccessControlOption)" +
                        " needs to be set to either " + AccessControlOption.AUTO.name() + ", " +
                        AccessControlOption.PACE_PREFERRED.name() + " or " + AccessControlOption.PACE_ONLY.name() +
                        ", if PACE CAN is enabled!");
            }
        }
        if (configuration.getAccessKey() != null || configuration.getOAuthToken() != null) {
            // Touching the session manager fails when the iddoc-connector dependency is absent
            try {
                // This dead throw lets the catch clause compile: Java rejects catching a checked
                // exception the try block can never throw.
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                // Only this reference matters; the local variable is never used.
                MRTDSessionManager.Companion sessionManager = MRTDSessionManager.Companion;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Could not find iddoc-connector dependency! Add dependency: nl.galtatia.nfcjmrtd:iddoc-connector");
            }
        }

        // State goes to the static store rather than the intent, so the activity reads it from
        // there. A later call overwrites it, and null values are stored as given.
        ReadIDData.setConfiguration(configuration);
        ReadIDData.setMRZConfiguration(mrzConfiguration);
        ReadIDData.setNFCConfiguration(nfcConfiguration);
        ReadIDData.setReadIDSession(readIDSession);

        Intent intent = new Intent(context, ReadIDActivity.class);
        // Each intent gets a fresh random task id, so separate launches can be told apart.
        intent.putExtra("key_task_id", UUID.randomUUID().toString());
        return intent;
    }

    /**
     * Clears the task id and all stored data.
     */
    public static void clearAllData() {
        // Clears the task id first, then the rest of the stored data.
        ReadIDData.setTaskId(null);
        ReadIDData.clearAllData(true);
    }

    /**
     * Deletes the debug data log file.
     *
     * @param context the source context
     */
    public static void deleteDebugFile(Context context) {
        ReadIDData.deleteDebugFile(context);
    }

    /**
     * Gets all errors
     *
     * @return the errors
     */
    public static Map<ErrorCode, String> getErrors() {
        return ReadIDData.getErrors();
    }

    /**
     * Gets the result of the read ID process of the given type.
     *
     * @param clazz                      the type of the result.
     * @param data                       the {@link Intent} constructed by the system.
     * @return                           the result.
     */
    public static <T extends BaseResult> T getResult(Class<T> clazz, Intent data) {
        // The result comes from the static store; the intent argument is not read.
        return ReadIDData.getResult(clazz);
    }

    /**
     * Disable foreground NFC dispatcher
     *
     * @param activity      the activity to disable the foreground dispatcher
     */
    public static void disableForegroundDispatcher(Activity activity) {
        try {
            LogUtils.i(TAG, "Disable foreground dispatcher");
            // Devices without NFC return a null adapter. That case is logged rather than thrown.
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if (adapter == null) {
                LogUtils.e(TAG, "Unable to disable foreground dispatcher! NfcAdapter == null");
                return;
            }
            adapter.disableForegroundDispatch(activity);
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Enable foreground NFC dispatcher
     *
     * @param activity      the activity to enable foreground dispatcher
     */
    public static void enableForegroundDispatcher(Activity activity) {
        LogUtils.i(TAG, "Enable foreground dispatcher");
        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if (adapter != null) {
                // From API 31 a PendingIntent must declare its mutability, so the mutable flag
                // is set there, letting the system add the tag extras. Older versions keep 0.
                int flags = 0;
                if (Build.VERSION.SDK_INT > 30) {
                    flags = PendingIntent.FLAG_MUTABLE;
                }
                // Relaunches this same activity for any tag, because the filter and tech lists are
                // null. This only works while the activity is in the foreground.
                adapter.enableForegroundDispatch(activity, PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()), flags), null, null);
            } else {
                LogUtils.e(TAG, "Unable to enable foreground dispatcher! NfcAdapter == null");
            }
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }
}
