package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import de.valvidex.ai.websocket.AbortRequest;
import de.valvidex.ai.websocket.ClassificationRequest;
import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.DocumentImageCaptureResponse;
import de.valvidex.ai.websocket.DocumentImageConfirmationRequest;
import de.valvidex.ai.websocket.DocumentImageVerificationResponse;
import de.valvidex.ai.websocket.FaceComparisonRequest;
import de.valvidex.ai.websocket.FaceComparisonResponse;
import de.valvidex.ai.websocket.FaceTecLivenessRequest;
import de.valvidex.ai.websocket.FaceTecLivenessResponse;
import de.valvidex.ai.websocket.FinishRequest;
import de.valvidex.ai.websocket.FinishResponse;
import de.valvidex.ai.websocket.FrontalFaceImageVerificationResponse;
import de.valvidex.ai.websocket.HeartbeatRequest;
import de.valvidex.ai.websocket.ImageRequest;
import de.valvidex.ai.websocket.LivenessDetectionRequest;
import de.valvidex.ai.websocket.LivenessDetectionResponse;
import de.valvidex.ai.websocket.LivenessRecordingConfirmationRequest;
import de.valvidex.ai.websocket.LookLeftFaceImageVerificationResponse;
import de.valvidex.ai.websocket.LookRightFaceImageVerificationResponse;
import de.valvidex.ai.websocket.ManualClassificationRequest;
import de.valvidex.ai.websocket.ManualClassificationResponse;
import de.valvidex.ai.websocket.OcrConfirmationRequest;
import de.valvidex.ai.websocket.OcrConfirmationResponse;
import de.valvidex.ai.websocket.OcrRequest;
import de.valvidex.ai.websocket.OcrResponse;
import de.valvidex.ai.websocket.ReconnectRequest;
import de.valvidex.ai.websocket.SecurityFeatureResponse;
import de.valvidex.ai.websocket.SecurityFeatureShowFrontInstructionResponse;
import de.valvidex.ai.websocket.SegmentationRequest;
import de.valvidex.ai.websocket.SegmentationResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.ShowFacetecInstructionResponse;
import de.valvidex.ai.websocket.StartRequest;
import de.valvidex.ai.websocket.TrackingConfirmationRequest;
import de.valvidex.ai.websocket.TrackingConfirmationResponse;
import de.valvidex.ai.websocket.UserFeedbackResponse;
import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureResponse;
import de.valvidex.ai.websocket.additionalDocument.DocumentInstructionResponse;
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataRequest;
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataResponse;
import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentResponse;
import de.valvidex.ai.websocket.banktransfer.BankTransferEndRequest;
import de.valvidex.ai.websocket.banktransfer.BankTransferEndResponse;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.bellera.BelleraGenerateIadResponse;
import de.valvidex.ai.websocket.bellera.BelleraLivenessRequest;
import de.valvidex.ai.websocket.bellera.BelleraLivenessResponse;
import de.valvidex.ai.websocket.emiratesnfc.EmiratesNfcDataProcessRequest;
import de.valvidex.ai.websocket.emiratesnfc.StartEmiratesNfcComponentResponse;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsRequest;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsResponse;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpRequest;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberRequest;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcRequest;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcResponse;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;
import de.valvidex.ai.websocket.nfc.NfcDataVerificationRequest;
import de.valvidex.ai.websocket.nfc.StartNfcComponentResponse;
import de.valvidex.ai.websocket.otpauth.EnterOtpRequest;
import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;

import java.io.IOException;
import java.util.List;

/**
 * Every command of the socket protocol with the request and response classes it is read into.
 * A null class means the command carries no payload that way; such messages are read as a plain
 * request or response of the command.
 */
public enum Command {
    /**
     * The first class reads messages that carry "state", the second those that carry "next_state".
     * A null falls back to a plain message built from the JSON tree.
     */
    START(StartRequest.class, null),
    RECONNECT(ReconnectRequest.class, null),
    ABORT(AbortRequest.class, null),
    HEARTBEAT(HeartbeatRequest.class, null),
    FINISH(FinishRequest.class, FinishResponse.class),
    USER_FEEDBACK(null, UserFeedbackResponse.class),
    SEGMENTATION(SegmentationRequest.class, SegmentationResponse.class),
    CLASSIFICATION(ClassificationRequest.class, ClassificationResponse.class),
    MANUAL_CLASSIFICATION(ManualClassificationRequest.class, ManualClassificationResponse.class),
    OCR(OcrRequest.class, OcrResponse.class),
    OCR_CONFIRMATION(OcrConfirmationRequest.class, OcrConfirmationResponse.class),
    TRACKING_CONFIRMATION(TrackingConfirmationRequest.class, TrackingConfirmationResponse.class),
    /**
     * Several commands share ImageRequest, so the parsed class alone does not tell which command a
     * request belongs to.
     */
    DOCUMENT_IMAGE_CAPTURE(ImageRequest.class, DocumentImageCaptureResponse.class),
    DOCUMENT_IMAGE_VERIFICATION(null, DocumentImageVerificationResponse.class),
    SECURITY_FEATURE(ImageRequest.class, SecurityFeatureResponse.class),
    SHOW_SECURITY_FEATURE_INSTRUCTION(null, SecurityFeatureShowFrontInstructionResponse.class),
    /**
     * With null on both sides, every message of this command is read as a plain request or
     * response without data.
     */
    SHOW_INSTRUCTION(null, null),
    SHOW_FACETEC_INSTRUCTION(null, ShowFacetecInstructionResponse.class),
    SHOW_BELLERA_INSTRUCTION(null, null),
    LIVE_DETECTION(LivenessDetectionRequest.class, LivenessDetectionResponse.class),
    LIVENESS_RECORDING_CONFIRMATION(LivenessRecordingConfirmationRequest.class, null),
    LOOKLEFT_IMAGE_VERIFICATION(ImageRequest.class, LookLeftFaceImageVerificationResponse.class),
    LOOKRIGHT_IMAGE_VERIFICATION(ImageRequest.class, LookRightFaceImageVerificationResponse.class),
    FRONTAL_IMAGE_VERIFICATION(ImageRequest.class, FrontalFaceImageVerificationResponse.class),
    COMPARISON(FaceComparisonRequest.class, FaceComparisonResponse.class),
    FACETEC_LIVENESS(FaceTecLivenessRequest.class, FaceTecLivenessResponse.class),
    BELLERA_LIVENESS(BelleraLivenessRequest.class, BelleraLivenessResponse.class),
    BELLERA_GENERATE_IAD(null, BelleraGenerateIadResponse.class),
    START_DOCUMENT_COMPONENT(null, StartDocumentComponentResponse.class),
    SHOW_DOCUMENT_INSTRUCTION(null, DocumentInstructionResponse.class),
    ADDITIONAL_DOCUMENT_IMAGE_CAPTURE(ImageRequest.class, AddDocumentImageCaptureResponse.class),
    /**
     * This replies with the same class as DOCUMENT_IMAGE_CAPTURE.
     */
    DOCUMENT_IMAGE_CONFIRMATION(DocumentImageConfirmationRequest.class, DocumentImageCaptureResponse.class),
    SUBMIT_DOCUMENT_DATA_INPUT(SaveDocumentDataRequest.class, SaveDocumentDataResponse.class),
    FINISH_DOCUMENT_COMPONENT(null, null),
    START_NFC_COMPONENT(null, StartNfcComponentResponse.class),
    NFC_MRZ_SCANNING(null, null),
    DOCUMENT_SUPPORTS_NFC(DocumentSupportsNfcRequest.class, DocumentSupportsNfcResponse.class),
    GENERATE_OAUTH_TOKEN(null, GenerateOauthTokenResponse.class),
    NFC_DATA_VERIFICATION(NfcDataVerificationRequest.class, null),
    START_EMIRATES_NFC_COMPONENT(null, StartEmiratesNfcComponentResponse.class),
    EMIRATES_NFC_DATA_PROCESS(EmiratesNfcDataProcessRequest.class, null),
    ENTER_OTP(EnterOtpRequest.class, EnterOtpResponse.class),
    BANKTRANSFER_START(null, BankTransferStartResponse.class),
    BANKTRANSFER_END(BankTransferEndRequest.class, BankTransferEndResponse.class),
    ESIGNING_INPUT_MOBILE_NUMBER(EsigningInputMobileNumberRequest.class, EsigningInputMobileNumberResponse.class),
    ESIGNING_GET_APPROVAL_PHRASES(null, EsigningGetApprovalPhrasesResponse.class),
    ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS(EsigningConsentScreenAndSendOtpSmsRequest.class, EsigningConsentScreenAndSendOtpSmsResponse.class),
    ESIGNING_ENTER_OTP(EsigningEnterOtpRequest.class, EsigningEnterOtpResponse.class),
    ESIGNING_SIGNING_SUBMITTED(null, null);

    /**
     * Raw types let one field hold any request or response subclass. Null means there is no
     * dedicated class.
     */
    private final Class<? extends WebSocketRequest> requestClass;
    private final Class<? extends WebSocketResponse> responseClass;

    Command(Class<? extends WebSocketRequest> requestClass, Class<? extends WebSocketResponse> responseClass) {
        this.requestClass = requestClass;
        this.responseClass = responseClass;
    }

    /**
     * With a class, Jackson maps the whole message, and that class's constructor fixes the command
     * and version. Without one, a plain request with no data is built from the tree.
     */
    public WebSocketRequest unpackRequest(ObjectMapper mapper, byte[] bytes) throws IOException {
        if (requestClass != null) {
            return mapper.readValue(bytes, requestClass);
        }
        // A missing id reads as 0, a missing token as "" and a missing version as the current one.
        // For example, a message with only an id of 7 gives id 7, the current version, token ""
        // and state null.
        JsonNode node = mapper.readTree(bytes);
        // Here the version is taken from the message, whereas the dedicated classes always set the
        // current version.
        return new WebSocketRequest<DataPayload>(node.path(AbstractWebSocketMessage.FIELD_ID).asInt(), this,
                node.path(AbstractWebSocketMessage.FIELD_VERSION).asText(Version.getCurrent()),
                node.path(AbstractWebSocketMessage.FIELD_TOKEN).asText(), null,
                state(node, WebSocketRequest.FIELD_STATE));
    }

    /**
     * Works like unpackRequest but reads next_state. The plain response also picks up feedback and
     * confirm messages.
     */
    public WebSocketResponse unpackResponse(ObjectMapper mapper, byte[] bytes) throws IOException {
        if (responseClass != null) {
            return mapper.readValue(bytes, responseClass);
        }
        JsonNode node = mapper.readTree(bytes);
        WebSocketResponse<DataPayload> response = new WebSocketResponse<>(node.path(AbstractWebSocketMessage.FIELD_ID).asInt(),
                this, node.path(AbstractWebSocketMessage.FIELD_VERSION).asText(Version.getCurrent()),
                node.path(AbstractWebSocketMessage.FIELD_TOKEN).asText(), null,
                state(node, WebSocketResponse.FIELD_NEXT_STATE));
        // The lists are copied only when present and non-null; otherwise the response keeps its
        // own defaults. An element that does not fit Message makes convertValue throw
        // IllegalArgumentException, not IOException.
        if (node.hasNonNull("feedbackMessages")) {
            CollectionType type = mapper.getTypeFactory().constructCollectionType(List.class, Message.class);
            response.setFeedbackMessages(mapper.convertValue(node.get("feedbackMessages"), type));
        }
        if (node.hasNonNull("confirmMessages")) {
            CollectionType type = mapper.getTypeFactory().constructCollectionType(List.class, ConfirmMessage.class);
            response.setConfirmMessages(mapper.convertValue(node.get("confirmMessages"), type));
        }
        return response;
    }

    /**
     * Absent and JSON null both give null. A name that is not a SessionState constant, with case
     * counting, makes valueOf throw IllegalArgumentException, which the IOException clause of the
     * unpack methods does not cover.
     */
    private static SessionState state(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : SessionState.valueOf(value.asText());
    }
}
