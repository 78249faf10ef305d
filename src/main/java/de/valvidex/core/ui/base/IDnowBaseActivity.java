/*
 * Abstract base activity for the SDK screens. On creation it closes itself when the orchestrator's
 * session, callback, config or context is missing, then caches the connectivity service.
 * Subclasses pass a network callback through setNetworkConnectionCallback and then call
 * registerNetworkConnection and unRegisterNetworkConnection, which do nothing until both the
 * manager and a callback are present. Abort handling uses the unified quit fragment in unified
 * ident mode; otherwise config chooses between a cancel-feedback fragment placed in a
 * screen-specific container and an abort popup. isAbortInProgress reports whether any of these
 * three fragments is visible, and showBaseAlert never stacks a second alert on top of the one it
 * last created.
 */
package de.valvidex.core.ui.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.ui.emirates.IDnowEmiratesNfcActivity;
import de.valvidex.core.ui.main.abort.IDnowAbortPopupFragment;
import de.valvidex.core.ui.main.abort.IDnowCancelFeedbackFragment;
import de.valvidex.core.ui.main.dialog.IDnowUnifiedQuitFragment;
import de.valvidex.core.ui.qes.IDnowQesNameConfirmingActivity;
import de.valvidex.core.ui.qes.IDnowQesTermsActivity;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.render.StringIds;
import de.valvidex.render.ViewIds;

public abstract class IDnowBaseActivity extends AppCompatActivity {

    private AlertDialog alertDialog;

    /**
     * Returns true if the abort popup, the unified quit fragment or the cancel-feedback fragment
     * is found and visible. A fragment that is attached but hidden does not count as an abort in
     * progress.
     */
    public boolean isAbortInProgress() {
        Fragment abortPopupFragment = IDnowAbortPopupFragment.findMe(this);
        Fragment unifiedQuitFragment = IDnowUnifiedQuitFragment.findMe(this);
        Fragment cancelFeedbackFragment = IDnowCancelFeedbackFragment.findMe(this);

        boolean showingAbortPopup = abortPopupFragment != null && abortPopupFragment.isVisible();
        boolean showingUnifiedQuitFragment = unifiedQuitFragment != null && unifiedQuitFragment.isVisible();
        boolean showingCancelFeedbackFragment = cancelFeedbackFragment != null && cancelFeedbackFragment.isVisible();

        return showingAbortPopup || showingUnifiedQuitFragment || showingCancelFeedbackFragment;
    }

    /**
     * Chooses the container from the runtime type of the activity that is passed in. The four
     * listed screen types each get their own container id, and any other activity uses the showMe
     * overload without a container. The fragment is always shown on this activity; only the
     * argument's type is tested.
     */
    private void showAbortReasons(IDnowBaseActivity idnowBaseActivity) {
        if (idnowBaseActivity instanceof IDnowPrivacyActivity) {
            IDnowCancelFeedbackFragment.showMe(this, ViewIds.privacyContainer);
        } else if (idnowBaseActivity instanceof IDnowQesNameConfirmingActivity) {
            IDnowCancelFeedbackFragment.showMe(this, ViewIds.qesNameConfirmingContainer);
        } else if (idnowBaseActivity instanceof IDnowQesTermsActivity) {
            IDnowCancelFeedbackFragment.showMe(this, ViewIds.qesTermsContainer);
        } else if (idnowBaseActivity instanceof IDnowEmiratesNfcActivity) {
            IDnowCancelFeedbackFragment.showMe(this, ViewIds.emiratesNfcContainer);
        } else {
            IDnowCancelFeedbackFragment.showMe(this);
        }
    }

    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback connectivityCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        final IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
        // finish() only schedules closing and does not return from onCreate. super.onCreate and
        // the connectivity lookup therefore still run when the SDK state is missing.
        if (orchestrator.sdkSession == null || orchestrator.callback == null || IDnowOrchestrator.config == null || IDnowOrchestrator.context == null) {
            finish();
        }

        super.onCreate(savedInstanceState);

        // Until onCreate has run this field is null, and both register and unregister do nothing.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        initView();
    }

    private void initView() {
    }

    /**
     * Only stores the callback. It is not registered until registerNetworkConnection is called,
     * and unRegisterNetworkConnection removes this same instance.
     */
    public void setNetworkConnectionCallback(ConnectivityManager.NetworkCallback connectivityCallback) {
        this.connectivityCallback = connectivityCallback;
    }

    public void registerNetworkConnection() {
        if (connectivityManager != null && connectivityCallback != null) {
            // Requests only networks that have internet capability. Each registration should be
            // paired with a call to unRegisterNetworkConnection for the same callback.
            connectivityManager.registerNetworkCallback(
                    new NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .build(), connectivityCallback);
        }
    }


    public void showAbortChoices(IDnowBaseActivity idnowBaseActivity, int notificationId) {
        // In unified ident mode the notificationId goes to the unified quit fragment. Otherwise
        // showSimpleAbortChoices receives both arguments unchanged.
        if (IDnowSDK.isUnifiedIdent()) {
            Fragment unifiedQuitFragment = IDnowUnifiedQuitFragment.findMe(this);

            // The early return stops a repeated abort request from adding another quit fragment
            // while one is visible.
            if (unifiedQuitFragment != null && unifiedQuitFragment.isVisible()) {
                return;
            }

             IDnowUnifiedQuitFragment.showMe(this, notificationId);
        } else {
            showSimpleAbortChoices(idnowBaseActivity, notificationId);
        }
    }

    /**
     * Standard popup to alert the user
     */
    public void showBaseAlert(String message) {

        // Checks only the dialog this method created last. A dismissed dialog is replaced by a new
        // one on the next call.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        // While the activity is finishing, nothing is built and the message is dropped.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // The button, labelled from StringIds.baseAlertButtonLabel, only dismisses the dialog;
            // no other action follows.
            builder.h(message)
                    .d(false)
                    .o(getResources().getString(StringIds.baseAlertButtonLabel), (dialog, which) -> dialog.dismiss());

            AlertDialog dialog = builder.a();
            // Stored so that the next call can check whether this dialog is still showing.
            alertDialog = dialog;
            alertDialog.show();
        }
    }


    public void showSimpleAbortChoices(IDnowBaseActivity idnowBaseActivity, int notificationId) {
        // The config value is a nullable Boolean. Null is treated like false, so the abort popup
        // path is taken.
        Boolean abortReasonsEnabled = ConfigManager.getInstance().abortReasonsEnabled;
        if (abortReasonsEnabled != null && abortReasonsEnabled) {
            showAbortReasons(idnowBaseActivity);
        } else {
            Fragment abortPopupFragment = IDnowAbortPopupFragment.findMe(this);

            // Returns early so that a second popup is not stacked on a visible one.
            if (abortPopupFragment != null && abortPopupFragment.isVisible()) {
                return;
            }

            // A notificationId of 0 means there is none, so the overload without an id is used.
            // Both branches pass an empty string as the last argument.
            if (notificationId != 0) {
                IDnowAbortPopupFragment.showMe(this, notificationId, "");
            } else {
                IDnowAbortPopupFragment.showMe(this, "");
            }
        }
    }

    /**
     * Mirrors registerNetworkConnection. A RuntimeException from unregistering is swallowed, so
     * calling this without a prior registration, or calling it twice, does not crash the caller.
     */
    public void unRegisterNetworkConnection() {
        if (connectivityManager != null && connectivityCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(connectivityCallback);
            } catch (RuntimeException ignore) {
            }
        }
    }


}
