package de.valvidex.ai.websocket;

import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataRequest;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.banktransfer.BankTransferEndRequest;
import de.valvidex.ai.websocket.bellera.BelleraLivenessRequest;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsRequest;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpRequest;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberRequest;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcRequest;
import de.valvidex.ai.websocket.nfc.NfcDataVerificationRequest;
import de.valvidex.ai.websocket.otpauth.EnterOtpRequest;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds every request the client sends; id is the request sequence number, token the session key.
 * Steps that carry no payload are sent as a plain request of their command.
 */
public final class RequestFactory {

    /**
     * Only static factories; never instantiated.
     */
    private RequestFactory() {
    }

    /**
     * For steps with no payload: data is null and the version is always the current one.
     */
    private static WebSocketRequest<DataPayload> plain(int id, Command command, String token, SessionState state) {
        return new WebSocketRequest<>(id, command, Version.getCurrent(), token, null, state);
    }

    /**
     * The payload is omitted only when both arguments are null. Platform ANDROID_SDK with null
     * features still sends Data, with features null.
     */
    public static StartRequest createStartRequest(int id, String token, Platform platform, List<DeviceFeature> deviceFeatures) {
        // Older servers get no payload at all.
        StartRequest.Data data = platform == null && deviceFeatures == null ? null : new StartRequest.Data(platform, deviceFeatures);
        return new StartRequest(id, token, data);
    }

    public static ReconnectRequest createReconnectRequest(int id, String token) {
        return new ReconnectRequest(id, token);
    }

    public static AbortRequest createAbortRequest(int id, String token, String reason) {
        return new AbortRequest(id, token, new AbortRequest.Data(reason));
    }

    public static FinishRequest createFinishRequest(int id, String token) {
        return new FinishRequest(id, token);
    }

    public static HeartbeatRequest createHeartbeatRequest(int id, String token) {
        return new HeartbeatRequest(id, token);
    }

    /**
     * Here the image comes before the token, as in the classification and OCR methods. The capture
     * methods take it after the state.
     */
    public static SegmentationRequest createSegmentationRequest(int id, byte[] image, String token, SessionState state, boolean flash, boolean retry) {
        return new SegmentationRequest(id, token, state, new SegmentationRequest.Data(image, flash, retry));
    }

    public static ClassificationRequest createClassificationRequest(int id, byte[] image, String token, SessionState state, Corners corners) {
        return new ClassificationRequest(id, token, state, new ClassificationRequest.Data(corners, 0, image));
    }

    public static ManualClassificationRequest createManualClassificationRequest(int id, String token, SessionState state, String countryCode,
            DocumentType documentType, String expireDate, DocumentOrientation orientation) {
        return new ManualClassificationRequest(id, token, state,
                new ManualClassificationRequest.Data(countryCode, documentType, expireDate, orientation));
    }

    public static OcrRequest createOcrRequest(int id, byte[] image, String token, SessionState state, Corners corners,
            List<ClassificationResult> classifications, String language) {
        // OcrRequest takes data before token and state, unlike the other constructors here.
        return new OcrRequest(id, new OcrRequest.Data(image, corners, classifications, language), token, state);
    }

    public static OcrConfirmationRequest createOcrConfirmationRequest(int id, String token, SessionState state, boolean confirmed) {
        return new OcrConfirmationRequest(id, token, state, new OcrConfirmationRequest.Data(confirmed));
    }

    public static TrackingConfirmationRequest createTrackingConfirmationRequest(int id, String token, SessionState state, boolean confirmed) {
        return new TrackingConfirmationRequest(id, token, state, new TrackingConfirmationRequest.Data(confirmed));
    }

    public static ImageRequest createDocumentImageCaptureRequest(int id, String token, SessionState state, byte[] image, Corners corners) {
        // Document capture sends corners but no image id.
        return new ImageRequest(id, Command.DOCUMENT_IMAGE_CAPTURE, token, state, new ImageRequest.Data(image, corners, null));
    }

    public static ImageRequest createSecurityFeatureRequest(int id, String token, SessionState state, byte[] image, Corners corners, long imageId) {
        // The long is boxed into the Long image id. This is the only factory method that sets it.
        return new ImageRequest(id, Command.SECURITY_FEATURE, token, state, new ImageRequest.Data(image, corners, imageId));
    }

    public static ImageRequest createFrontalFaceImageVerificationRequest(int id, String token, SessionState state, byte[] image) {
        // Face images carry neither corners nor an image id.
        return new ImageRequest(id, Command.FRONTAL_IMAGE_VERIFICATION, token, state, new ImageRequest.Data(image, null, null));
    }

    public static ImageRequest createLookLeftFaceImageVerificationRequest(int id, String token, SessionState state, byte[] image) {
        return new ImageRequest(id, Command.LOOKLEFT_IMAGE_VERIFICATION, token, state, new ImageRequest.Data(image, null, null));
    }

    public static ImageRequest createRightFaceImageVerificationRequest(int id, String token, SessionState state, byte[] image) {
        return new ImageRequest(id, Command.LOOKRIGHT_IMAGE_VERIFICATION, token, state, new ImageRequest.Data(image, null, null));
    }

    public static ImageRequest createAdditionalDocumentImageCaptureRequest(int id, String token, SessionState state, byte[] image) {
        // Additional documents are sent without corners, unlike the main document capture.
        return new ImageRequest(id, Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE, token, state, new ImageRequest.Data(image, null, null));
    }

    public static DocumentImageConfirmationRequest createDocumentImageConfirmationRequest(int id, String token, SessionState state,
            boolean confirmed, int imageId) {
        // The image id here is an int, while the security feature takes a long.
        return new DocumentImageConfirmationRequest(id, token, state, new DocumentImageConfirmationRequest.Data(confirmed, imageId));
    }

    public static FaceComparisonRequest createFaceComparisonRequest(int id, String token, SessionState state) {
        return new FaceComparisonRequest(id, token, state);
    }

    public static LivenessDetectionRequest createLivenessDetectionRequest(int id, String token, SessionState state) {
        return new LivenessDetectionRequest(id, token, state);
    }

    /**
     * Audit trail images left null are not sent.
     */
    public static FaceTecLivenessRequest createFaceTecLivenessRequest(int id, String token, SessionState state, String faceMap,
            byte[] auditTrail0, byte[] auditTrail1, byte[] auditTrail2, byte[] auditTrail3, byte[] auditTrail4,
            byte[] auditTrail5, byte[] lowQualityAuditTrail) {
        // Always a list, possibly empty, never null, which FaceTecLivenessRequest.Data.toString
        // relies on. Gaps close up: if only slots 0 and 3 are set, the list has 2 entries and the
        // receiver can't tell the original slots.
        List<byte[]> auditTrail = new ArrayList<>();
        // The array literal fixes the order, slot 0 through 5.
        for (byte[] image : new byte[][]{auditTrail0, auditTrail1, auditTrail2, auditTrail3, auditTrail4, auditTrail5}) {
            if (image != null) {
                auditTrail.add(image);
            }
        }
        return new FaceTecLivenessRequest(id, token, state, new FaceTecLivenessRequest.Data(faceMap, auditTrail, lowQualityAuditTrail));
    }

    public static BelleraLivenessRequest createBelleraLivenessRequest(int id, String token, SessionState state, byte[] sessions,
            String maxScoreFile) {
        return new BelleraLivenessRequest(id, token, state, new BelleraLivenessRequest.Data(sessions, maxScoreFile));
    }

    public static WebSocketRequest<DataPayload> createBelleraGenerateIadRequest(int id, String token) {
        // The state is fixed here, not chosen by the caller.
        return plain(id, Command.BELLERA_GENERATE_IAD, token, SessionState.BELLERA_GENERATE_IAD);
    }

    /** The security-feature instruction has its own command, whose reply carries its timeout. */
    public static WebSocketRequest<DataPayload> createInstructionRequest(int id, String token, SessionState state) {
        // Only an exact match on SHOW_FRONT_SECURITY_INSTRUCTION switches the command. Every other
        // state goes as SHOW_INSTRUCTION with the caller's state. The matching reply class is
        // SecurityFeatureShowFrontInstructionResponse.
        return plain(id, state == SessionState.SHOW_FRONT_SECURITY_INSTRUCTION
                ? Command.SHOW_SECURITY_FEATURE_INSTRUCTION : Command.SHOW_INSTRUCTION, token, state);
    }

    public static WebSocketRequest<DataPayload> createDocumentInstructionRequest(int id, String token) {
        // Both command and state are fixed for the document instruction.
        return plain(id, Command.SHOW_DOCUMENT_INSTRUCTION, token, SessionState.SHOW_DOCUMENT_INSTRUCTION);
    }

    public static WebSocketRequest<DataPayload> createStartDocumentComponentRequest(int id, String token, SessionState state) {
        // The caller supplies the state, so the same command serves whichever document step is
        // active.
        return plain(id, Command.START_DOCUMENT_COMPONENT, token, state);
    }

    public static WebSocketRequest<DataPayload> createFinishDocumentComponentRequest(int id, String token, SessionState state) {
        return plain(id, Command.FINISH_DOCUMENT_COMPONENT, token, state);
    }

    public static SaveDocumentDataRequest createSaveDocumentDataRequest(int id, String token, SessionState state,
            List<UserInputResult> results) {
        // The results list is passed on as given.
        return new SaveDocumentDataRequest(id, token, state, new SaveDocumentDataRequest.Data(results));
    }

    public static WebSocketRequest<DataPayload> createStartNfcComponentRequest(int id, String token, SessionState state) {
        return plain(id, Command.START_NFC_COMPONENT, token, state);
    }

    public static WebSocketRequest<DataPayload> createNfcMrzScanningRequest(int id, String token, SessionState state) {
        return plain(id, Command.NFC_MRZ_SCANNING, token, state);
    }

    public static WebSocketRequest<DataPayload> createGenerateOauthTokenRequest(int id, String token, SessionState state) {
        return plain(id, Command.GENERATE_OAUTH_TOKEN, token, state);
    }

    public static DocumentSupportsNfcRequest createDocumentSupportsNfcRequest(int id, String token, SessionState state, boolean supportsNfc) {
        // The NFC support flag travels as its own request, separate from the START device
        // features.
        return new DocumentSupportsNfcRequest(id, token, state, new DocumentSupportsNfcRequest.Data(supportsNfc));
    }

    public static NfcDataVerificationRequest createNfcDataVerificationRequest(int id, String token, SessionState state, String readIdSessionId) {
        return new NfcDataVerificationRequest(id, token, state, new NfcDataVerificationRequest.Data(readIdSessionId));
    }

    public static EnterOtpRequest createEnterOtpRequest(int id, String token, SessionState state, OtpAuthOperation operation, String otpCode) {
        // The operation tells the server which OTP step the code belongs to.
        return new EnterOtpRequest(id, token, state, new EnterOtpRequest.Data(operation, otpCode));
    }

    public static WebSocketRequest<DataPayload> createBankTransferStartRequest(int id, String token, SessionState state) {
        return plain(id, Command.BANKTRANSFER_START, token, state);
    }

    public static BankTransferEndRequest createBankTransferEndRequest(int id, String token, SessionState state, boolean transferValidated) {
        // This is the only bank transfer request with a payload; the start request has none.
        return new BankTransferEndRequest(id, token, state, new BankTransferEndRequest.Data(transferValidated));
    }

    public static EsigningInputMobileNumberRequest createEsigningInputMobileNumberRequest(int id, String token, SessionState state,
            String countryCode, String mobileNumber) {
        return new EsigningInputMobileNumberRequest(id, token, state, new EsigningInputMobileNumberRequest.Data(countryCode, mobileNumber));
    }

    public static WebSocketRequest<DataPayload> createEsigningGetApprovalPhrasesRequest(int id, String token, SessionState state) {
        return plain(id, Command.ESIGNING_GET_APPROVAL_PHRASES, token, state);
    }

    public static EsigningConsentScreenAndSendOtpSmsRequest createEsigningConsentScreenAndSendOtpSmsRequest(int id, String token,
            SessionState state, boolean confirm) {
        // The confirm flag covers both the consent and the OTP SMS in one request.
        return new EsigningConsentScreenAndSendOtpSmsRequest(id, token, state, new EsigningConsentScreenAndSendOtpSmsRequest.Data(confirm));
    }

    public static EsigningEnterOtpRequest createEsigningEnterOtpRequest(int id, String token, SessionState state, String otpCode) {
        return new EsigningEnterOtpRequest(id, token, state, new EsigningEnterOtpRequest.Data(otpCode));
    }

    public static WebSocketRequest<DataPayload> createEsigningSigningSubmittedRequest(int id, String token, SessionState state) {
        return plain(id, Command.ESIGNING_SIGNING_SUBMITTED, token, state);
    }
}
