/*
 * Provides the shared base for the SDK's screens: on creation it checks that the orchestrator's
 * listener, activity, config and app context are present, enables edge-to-edge and fetches the
 * ConnectivityManager. Callers must hand over a network callback through
 * setNetworkConnectionCallback before registerNetworkConnection or unRegisterNetworkConnection do
 * anything. Abort handling picks the unified quit popup when the SDK runs in unified mode;
 * otherwise the customer config chooses between the cancel-feedback screen and the simple abort
 * popup. isAbortInProgress reports whether any of those three fragments is visible, and
 * showBaseAlert shows at most one blocking alert at a time.
 */
package de.valvidex.core.presentation.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.presentation.consent.IDnowPrivacyActivity;
import de.valvidex.core.presentation.feature.abort.IDnowAbortPopupFragment;
import de.valvidex.core.presentation.feature.abort.IDnowCancelFeedbackFragment;
import de.valvidex.core.presentation.feature.dialog.IDnowUnifiedQuitFragment;
import de.valvidex.core.presentation.qes.IDnowQesNameConfirmingActivity;
import de.valvidex.core.presentation.qes.IDnowQesTermsActivity;

import res.StringIds;
import app.res.ViewIds;

public abstract class IDnowBaseActivity extends AppCompatActivity
{
    /**
     * Keeps the last created dialog so that showBaseAlert can tell whether one is still on screen.
     */
    private AlertDialog alertDialog;
    private ConnectivityManager connectivityManager;
    /**
     * Stays null until setNetworkConnectionCallback is called, and both register and unregister do
     * nothing while it is null.
     */
    private ConnectivityManager.NetworkCallback connectivityCallback;

    private void initView()
    {
    }

    /**
     * The container is chosen from the concrete type of the argument, not of this. The privacy,
     * QES name-confirming and QES terms screens each host the feedback fragment in their own
     * container, and every other screen uses the default showMe overload.
     */
    private void showAbortReasons( IDnowBaseActivity idnowBaseActivity )
    {
        if ( idnowBaseActivity instanceof IDnowPrivacyActivity )
        {
            IDnowCancelFeedbackFragment.showMe( this, ViewIds.privacyFragmentContainer );
        }
        else if ( idnowBaseActivity instanceof IDnowQesNameConfirmingActivity )
        {
            IDnowCancelFeedbackFragment.showMe( this, ViewIds.qesNameConfirmingFragmentContainer );
        }
        else if ( idnowBaseActivity instanceof IDnowQesTermsActivity )
        {
            IDnowCancelFeedbackFragment.showMe( this, ViewIds.qesTermsFragmentContainer );
        }
        else
        {
            IDnowCancelFeedbackFragment.showMe( this );
        }
    }

    /**
     * Diese Methode gibt zurück ob die Cancel Fragments gerade angezeigt werden
     */
    public boolean isAbortInProgress()
    {

        // findMe gives null when the fragment was never added, and a found fragment may still be
        // hidden, so each one is checked for both null and isVisible.
        Fragment abortPopup = IDnowAbortPopupFragment.findMe( this );
        Fragment unifiedPopup = IDnowUnifiedQuitFragment.findMe( this );
        Fragment cancelFeedback = IDnowCancelFeedbackFragment.findMe( this );

        boolean isAbortPopUpVisible = ( abortPopup != null && abortPopup.isVisible() );
        boolean isUnifiedPopUpVisible = ( unifiedPopup != null && unifiedPopup.isVisible() );
        boolean isAbortFeedbackVisible = ( cancelFeedback != null && cancelFeedback.isVisible() );

        return isAbortPopUpVisible || isUnifiedPopUpVisible || isAbortFeedbackVisible;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        IDnowOrchestrator core = IDnowOrchestrator.getInstance();

        // If any required orchestrator state is missing, finish() is requested. The method still
        // continues, so super.onCreate and the rest of the setup run either way.
        if ( core.resultListener == null || core.activity == null || IDnowOrchestrator.config == null || IDnowOrchestrator.appContext == null )
        {
            finish();
        }

        // Edge-to-edge is enabled before super.onCreate.
        EdgeToEdge.enable( this );

        super.onCreate( savedInstanceState );

        connectivityManager = (ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE );
        initView();
    }

    public void registerNetworkConnection()
    {
        if ( connectivityManager != null && connectivityCallback != null )
        {
            // Only networks that report internet capability trigger the stored callback.
            NetworkRequest networkRequest = new NetworkRequest.Builder().addCapability( NetworkCapabilities.NET_CAPABILITY_INTERNET ).build();
            connectivityManager.registerNetworkCallback
                (
                    networkRequest,
                    connectivityCallback
                );
        }
    }

    /**
     * unRegisterNetworkConnection passes whichever callback is stored at that moment, not
     * necessarily the one that was registered.
     */
    public void setNetworkConnectionCallback( ConnectivityManager.NetworkCallback connectionCallback )
    {
        connectivityCallback = connectionCallback;
    }

    /**
     * Diese Methode öffnet entweder das UnifiedIdent Popup oder das SimpleAbort Popup
     */
    public void showAbortChoices( IDnowBaseActivity idnowBaseActivity, int abortReasonId )
    {
        // In unified mode the unified popup is shown no matter what the customer config says, and
        // idnowBaseActivity is not used in that branch.
        if ( IDnowSDK.isUnifiedIdent() )
        {
            Fragment unifiedFrag = IDnowUnifiedQuitFragment.findMe( this );

            if ( unifiedFrag != null && unifiedFrag.isVisible() )
            {
                // Get out and don't show the Popup a second time
                return;
            }

            IDnowUnifiedQuitFragment.showMe( this , abortReasonId );
        }
        else
        {
            showSimpleAbortChoices( idnowBaseActivity, abortReasonId );
        }
    }

    public void showBaseAlert( String errorMessage )
    {
        // Only show a new dialog if none is showing and the activity is not finishing
        if ( ( this.alertDialog == null || ! this.alertDialog.isShowing() ) && ! this.isFinishing() )
        {
            // The dialog cannot be cancelled with back or an outside tap, so the dismiss button is
            // the only way to close it.
            final AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setMessage( errorMessage ).setCancelable( false ).setPositiveButton(
                    getResources().getString( StringIds.alertDismissButton ), ( ( dialog, which ) -> {
                        dialog.dismiss();
                    } ) );

            this.alertDialog = builder.create();
            this.alertDialog.show();
        }
    }

    public void showSimpleAbortChoices( IDnowBaseActivity idnowBaseActivity, int abortReasonId )
    {
        IDnowCustomerConfig customerConfig = IDnowCustomerConfig.getInstance();

        // When the config asks for an abort reason, the cancel-feedback screen is shown and
        // abortReasonId is ignored.
        if ( customerConfig.isAbortChooseReason() )
        {
            showAbortReasons( idnowBaseActivity );
        }
        else
        {
            Fragment abortPopup = IDnowAbortPopupFragment.findMe( this );

            if ( abortPopup != null && abortPopup.isVisible() )
            {
                // Get out and don't show the Popup a second time
                return;
            }

            // A reason id of 0 means "no reason" and selects the showMe overload that takes no id.
            if ( abortReasonId != 0 )
            {
                IDnowAbortPopupFragment.showMe( this, abortReasonId, "" );
            }
            else
            {
                IDnowAbortPopupFragment.showMe( this, "" );
            }
        }
    }

    public void unRegisterNetworkConnection()
    {
        if ( connectivityManager != null && connectivityCallback != null )
        {
            try
            {
                // The framework throws when the callback was never registered. Catching that lets
                // this method be called before any registration, or twice, without crashing.
                connectivityManager.unregisterNetworkCallback(connectivityCallback);
            } catch (RuntimeException e) {
                // no callback was registered as expected just ignore
            }
        }
    }


}
