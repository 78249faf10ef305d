package de.valvidex.core.presentation.feature.facetec;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.facetec.sdk.FaceTecFaceScanProcessor;
import com.facetec.sdk.FaceTecFaceScanResultCallback;
import com.facetec.sdk.FaceTecSessionActivity;
import com.facetec.sdk.FaceTecSessionResult;
import com.facetec.sdk.FaceTecSessionStatus;

import de.valvidex.core.domain.storage.IDnowDataStorageManager;

/**
 * Runs one FaceTec liveness session with the session token the server gave. The face scan goes to
 * the listener, which sends it to the server; the server's scan result blob is then handed back to
 * FaceTec through scanResultCallback, and livenessSucceeded keeps what FaceTec made of it.
 */
public class FaceTecLivenessProcessor implements FaceTecFaceScanProcessor {
    /**
     * May be null; the scan is then not sent, though the callback is still kept in
     * scanResultCallback.
     */
    public FaceTecLivenessListener listener;
    /**
     * Kept so the server's answer can later be passed to FaceTec, which waits on this callback.
     */
    public FaceTecFaceScanResultCallback scanResultCallback;
    public boolean livenessSucceeded;

    public FaceTecLivenessProcessor(@NonNull Activity activity) {
        // Constructing the processor launches the session, so listener is set afterwards and only
        // read once the scan comes back.
        FaceTecSessionActivity.createAndLaunchSession(activity, this,
                IDnowDataStorageManager.getInstance().getFaceTecSessionToken());
    }

    @Override
    public void processSessionWhileFaceTecSDKWaits(FaceTecSessionResult sessionResult,
                                                   FaceTecFaceScanResultCallback faceScanResultCallback) {
        scanResultCallback = faceScanResultCallback;
        // A session the user left or that timed out has no scan to send; FaceTec then returns to
        // the activity with that status.
        if (sessionResult.getStatus() != FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
            faceScanResultCallback.cancel();
            return;
        }
        if (listener != null) {
            listener.onFaceTecLivenessResult(sessionResult);
        }
    }
}
