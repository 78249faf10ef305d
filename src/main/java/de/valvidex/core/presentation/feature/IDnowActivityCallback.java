/*
 * Declares the operations a host activity of the identification flow exposes to its fragments, and
 * extends IDnowAbortCallback so abort handling belongs to the same contract. The abort fragments
 * in this document check whether their attached Context implements it and, if it does, keep it
 * until onDestroy. The cancel-feedback screen uses only getNextState from it.
 */
package de.valvidex.core.presentation.feature;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.presentation.capture.tensorflow.IDnowTensorFlowUIFeedback;
import de.valvidex.core.presentation.viewinterface.IDnowAbortCallback;

public interface IDnowActivityCallback extends IDnowAbortCallback {

    /**
     * Re-declared from IDnowAbortCallback with the same signature, so one implementation satisfies
     * both interfaces.
     */
    @Override
    void abortIdent(String reason);

    void startIdent();
    void captureImage();
    void turnOnFlashLight(boolean turnOn);
    void handleUserFeedbackWithImage();
    void handleFeedbackConfirmed(boolean corrected);
    void handleUserFeedbackTimeOut();
    void stopSecurityFeatureProcess();
    void onSecurityFeatureProcessStarted();
    void ocrConfirmation(boolean confirmed);
    void confirmAdditionDocument(boolean anotherDocument);
    void showAlertMessage(String msg);
    void sendManualClassification(String selectedDocumentName, DocumentType detectedDocumentType);
    void hideFaceInstructionFragment();
    void resetFaceInstructionInitialized();
    void onCameraDeniedPopupDismiss(boolean cameraPermissionDenied);
    void setOnNetworkChangedCallback(OnNetworkChanged onNetworkChangedCallback);

    boolean showRatingPopup();
    void hideRatingPopup(boolean openRedirectUrl);
    void setTrackingBorderCorners(Corners cornerCoordinates, IDnowTensorFlowUIFeedback idnowTensorFlowUIFeedback);
    void onAutoCaptureReadyForDelay();
    void showAbortConfirmation();
    void initiateAbort(String cancelReason);
    void hideLoadingScreen();

    /**
     * The cancel-feedback fragment passes this result to IDnowCancelReasons.getReasons to choose
     * which reasons to list.
     */
    SessionState getNextState();
    void handleNextState(SessionState nextState);
    void sendCommandFromUiToController(IDnowStartStateData<?> stateData);

    void continueInstructionScreenButton(SessionState nextSessionState);
}
