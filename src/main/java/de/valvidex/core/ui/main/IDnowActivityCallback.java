/*
 * Declares what the UI screens of the identification flow can ask of their host: moving between
 * session states, user feedback and rating popups, image capture, manual document classification,
 * the security-feature process, the flashlight, a network-change listener, the face instruction
 * screen and tracking corners. Every method declared here is abstract, so an implementer provides
 * all of them plus the abort handling inherited from IDnowAbortCallback.
 */
package de.valvidex.core.ui.main;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.capture.tensorflow.TensorFlowListener;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.network.NetworkStateListener;
import de.valvidex.core.ui.viewinterface.IDnowAbortCallback;

public interface IDnowActivityCallback extends IDnowAbortCallback {

    /**
     * Redeclared from IDnowAbortCallback with the same signature; it adds no new contract.
     */
    @Override
    void abortIdent(String message);

    void initiateAbort(String message);

    void startIdent();
    SessionState getNextState();
    void handleNextState(SessionState sessionState);
    void handleUserFeedbackWithImage();
    void handleUserFeedbackTimeOut();
    boolean showRatingPopup();
    void handleFeedbackConfirmed(boolean showCompletionPopup);
    void hideRatingPopup(boolean isOpenedBeforeUpdate);
    void captureImage();
    void showAbortConfirmation();
    void showAlertMessage(String message);
    void sendCommandFromUiToController(IDnowStartStateData<?> controlData);
    void sendManualClassification(String classificationType, DocumentType documentSideType);
    void continueInstructionScreenButton(SessionState sessionState);
    boolean isSettingScale();
    void onSecurityFeatureProcessStarted();
    void stopSecurityFeatureProcess();
    void onAutoCaptureReadyForDelay();
    void confirmAdditionDocument(boolean xAddDoc);
    void ocrConfirmation(boolean success);
    void turnOnFlashLight(boolean lightOn);
    void setOnNetworkChangedCallback(NetworkStateListener networkStateListener);
    void onCameraDeniedPopupDismiss(boolean success);
    void hideFaceInstructionFragment();
    void resetFaceInstructionInitialized();
    void setTrackingBorderCorners(
            Corners corners, TensorFlowListener listener);
}
