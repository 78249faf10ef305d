package de.valvidex.core.domain.network;

import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentOrientation;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;

import java.util.List;

/**
 * What services and screens send over the socket; every request carries the session key and a
 * request id, and most the session state it belongs to.
 */
public interface IDnowSenderInterface {

    /**
     * isOpen reports the socket state; connect and disconnect change it.
     */
    void connect();

    void disconnect();

    /**
     * Here, as in several methods below, the request id comes before the session state. Check the
     * argument order at each call.
     */
    void generateBelleraIAD(int requestId, SessionState sessionState);

    /**
     * A fresh id for one request. Each service fetches one per send and passes it straight on.
     */
    int getNextRequestID();

    long getQueueSize();

    boolean isForceDisconnectWebsocket();

    boolean isOpen();

    void registerResponseListener(IDnowWebSocketClient.ResponseListener responseListener);

    boolean sendAbortRequest(String identHash);

    void sendAdditionDocumentImageRequest(int requestId, SessionState sessionState, byte[] image);

    /**
     * In the image requests the frame id goes last, after the image data and the corners.
     */
    void sendClassificationRequest(SessionState sessionState, byte[] imageData, Corners corners, int id);

    void sendComparisonRequest(SessionState sessionState, int requestId);

    void sendDocumentConfirmRequest(int requestId, SessionState sessionState, boolean isConfirmed, int type);

    void sendDocumentImageCaptureRequest(SessionState sessionState, byte[] imageData, Corners corners, int id);

    void sendEnterOtpRequest(SessionState sessionState, int requestId, OtpAuthOperation operation, String enteredOtpOrPhoneNumber);

    /**
     * Six audit trail images plus one low-quality trail go as separate arrays, in that order.
     */
    void sendFacetecLivenessRequest(int requestId, SessionState sessionState, String faceMap, byte[] auditTrail0, byte[] auditTrail1, byte[] auditTrail2, byte[] auditTrail3, byte[] auditTrail4, byte[] auditTrail5, byte[] lowQualityAuditTrail);

    void sendFinishRequest(SessionState sessionState, int requestId);

    void sendFinishedDocumentComponentRequest(int requestId, SessionState sessionState);

    void sendFrontalFaceImageVerificationRequest(SessionState sessionState, byte[] imageData, int requestId);

    /**
     * Carries no request id, unlike the other state requests.
     */
    void sendInstructionRequest(SessionState sessionState);

    void sendLastRequest();

    void sendLivenessRequest(SessionState sessionState, int requestId);

    void sendLookLeftFaceImageVerificationRequest(SessionState sessionState, byte[] imageData, int requestId);

    void sendLookRightFaceImageVerificationRequest(SessionState sessionState, byte[] imageData, int requestId);

    boolean sendManualClassificationRequest(SessionState sessionState, int requestId, String identHash, DocumentType documentType, DocumentOrientation documentOrientation);

    void sendNfcComponentRequest(SessionState sessionState, int requestId);

    /**
     * The verification service passes the NFC session id kept in storage as identHash.
     */
    void sendNfcDataVerificationRequest(SessionState sessionState, int requestId, String identHash);

    void sendNfcMrzScanningRequest(SessionState sessionState, int requestId);

    void sendNfcOauthTokenRequest(SessionState sessionState, int requestId);

    void sendNfcSupportedRequest(SessionState sessionState, int requestId, boolean supportsNfc);

    void sendOcrConfirmationRequest(SessionState sessionState, boolean isConfirmed, int requestId);

    void sendOcrRequest(SessionState sessionState, byte[] imageData, Corners corners, List<ClassificationResult> classificationResult, int id);

    void sendQesBankTransferEndRequest(SessionState sessionState, int requestId, boolean isTransferValidated);

    void sendQesBankTransferStartRequest(SessionState sessionState, int requestId);

    void sendQesConsentSendOtpSmsRequest(SessionState sessionState, int requestId);

    void sendQesEnterOtpRequest(SessionState sessionState, int requestId, String enteredOtp);

    void sendQesGetApprovalPhrasesRequest(SessionState sessionState, int requestId);

    void sendQesInputMobileNumberRequest(SessionState sessionState, int requestId, String phoneNumber, String esigningToken);

    void sendQesSigningSubmittedRequest(SessionState sessionState, int requestId);

    boolean sendReconnectRequest();

    /**
     * Takes a timestamp as well as the frame id.
     */
    void sendSecurityFeatureRequest(SessionState sessionState, byte[] imageData, Corners corners, int id, long timestamp);

    void sendSegmentationRequest(SessionState sessionState, byte[] imageData, int id);

    void sendShowDocumentInstructionRequest(int requestId, SessionState sessionState);

    void sendStartDocumentComponentRequest(int requestId, SessionState sessionState);

    /**
     * sendStartRequest and sendLastRequest take neither a session state nor a request id.
     */
    void sendStartRequest();

    void sendSubmitUserInputRequest(SessionState sessionState, List<UserInputResult> resultList, int id);

    void sendTrackingConfirmationRequest(SessionState sessionState, boolean isConfirmed, int requestId);

    void sendBelleraLivenessRequest(int requestId, SessionState sessionState, byte[] sessions, String maxScoreFile);

    /**
     * The Runnable given here is what is called on a network error.
     */
    void setOnNetworkError(Runnable onNetworkError);
}
