/*
 * Routes an identity-verification session between a WebSocket server and a set of per-step
 * services. Replies arrive in update, are decoded there and posted as messages to a dedicated
 * looper thread. On that thread the reply's command picks a service from a command-keyed map, and
 * any result is handed to the current activity. Requests from the UI go the other way through
 * sendCommandFromUiToController: the requested session state is mapped to a command, and that
 * service's onStart runs on the same thread. The socket thread writes nextState under a lock and
 * the service thread reads it, and a latch holds replies until run() has created the handler. So
 * run() must be started on its own thread before messages flow; message codes 1, 2, 4 and 5 select
 * reply handling, outgoing start, shutdown and failure.
 */
package de.valvidex.core.domain;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.messagepack.MessagePackHelper;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.domain.network.IDnowWebSocketClient;
import de.valvidex.core.domain.services.IDnowAdditionDocumentImageService;
import de.valvidex.core.domain.services.IDnowClassificationService;
import de.valvidex.core.domain.services.IDnowDocumentConfirmationService;
import de.valvidex.core.domain.services.IDnowDocumentImageCaptureService;
import de.valvidex.core.domain.services.IDnowEnterOtpService;
import de.valvidex.core.domain.services.IDnowFaceComparissonService;
import de.valvidex.core.domain.services.IDnowFaceLivenessService;
import de.valvidex.core.domain.services.IDnowFacetecLivenessService;
import de.valvidex.core.domain.services.IDnowFinishDocumentComponentService;
import de.valvidex.core.domain.services.IDnowFrontalImageVerificationService;
import de.valvidex.core.domain.services.IDnowInstructionScreenService;
import de.valvidex.core.domain.services.IDnowLivenessDetectiveService;
import de.valvidex.core.domain.services.IDnowManualClassificationService;
import de.valvidex.core.domain.services.IDnowNfcComponentService;
import de.valvidex.core.domain.services.IDnowNfcDataVerificationService;
import de.valvidex.core.domain.services.IDnowNfcMrzScanningService;
import de.valvidex.core.domain.services.IDnowNfcOauthTokenService;
import de.valvidex.core.domain.services.IDnowNfcSupportedService;
import de.valvidex.core.domain.services.IDnowOcrConfirmService;
import de.valvidex.core.domain.services.IDnowOcrService;
import de.valvidex.core.domain.services.IDnowProcessingDataService;
import de.valvidex.core.domain.services.IDnowQesBankTransferEndService;
import de.valvidex.core.domain.services.IDnowQesBankTransferStartService;
import de.valvidex.core.domain.services.IDnowQesConsentSendOtpSmsService;
import de.valvidex.core.domain.services.IDnowQesEnterOtpService;
import de.valvidex.core.domain.services.IDnowQesGetApprovalPhrasesService;
import de.valvidex.core.domain.services.IDnowQesInputMobileNumberService;
import de.valvidex.core.domain.services.IDnowQesSigningSubmittedService;
import de.valvidex.core.domain.services.IDnowSecurityFeatureInstructionService;
import de.valvidex.core.domain.services.IDnowSecurityService;
import de.valvidex.core.domain.services.IDnowSegmentationService;
import de.valvidex.core.domain.services.IDnowShowDocumentInstructionService;
import de.valvidex.core.domain.services.IDnowStartDocumentComponentService;
import de.valvidex.core.domain.services.IDnowStartService;
import de.valvidex.core.domain.services.IDnowSubmitDocumentDataInputService;
import de.valvidex.core.domain.services.IDnowTrackingConfirmationService;
import de.valvidex.core.domain.services.IDnowBelleraGenerateIADService;
import de.valvidex.core.domain.services.IDnowBelleraLivenessService;
import de.valvidex.core.domain.services.IDnowUserFeedbackService;
import de.valvidex.core.domain.storage.IDnowDataCenter;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.presentation.feature.IDnowActivity;
import de.valvidex.core.util.processing.IDnowTrackerInterface;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import app.idnow.support.DefaultMarker;
import app.idnow.support.InsightsTracker;
import app.idnow.support.RenderListener;

/**
 * Implements Runnable so a thread can host the handler loop, and ResponseListener so the socket
 * client, once the constructor registers this object, calls onWebSocketOpen and update.
 */
public class IDnowServiceController implements Runnable, IDnowWebSocketClient.ResponseListener {
    private static String TAG = "IDnowServiceController";

    /**
     * Assigned in run() on the service thread and set back to null after the loop ends; while it
     * is null, sendMessage drops whatever it is given.
     */
    private Handler handler;
    /**
     * Looper of the service thread, captured in run() just before the handler is bound to it.
     */
    Looper looper;

    /**
     * These three are held as fields besides their entries in services, because stopAllServices,
     * stopSecurityFeatureService and the security time accessors call them directly.
     */
    private IDnowSegmentationService segmentationService;
    private IDnowSecurityService securityService;
    private IDnowOcrService ocrService;
    /**
     * One service may serve several commands, e.g. instructionScreenService answers
     * SHOW_INSTRUCTION, SHOW_FACETEC_INSTRUCTION and SHOW_BELLERA_INSTRUCTION, and
     * faceLivenessService answers both look-left and look-right. ABORT and RECONNECT have no entry
     * and are handled before any lookup.
     */
    private final Map<Command, IDnowService> services;

    private IDnowSenderInterface webSocketClient;
    /**
     * Static, yet overwritten with Version.getCurrent() by every constructor call, so all
     * instances share the value set by the last one built.
     */
    private static String WEBSOCKET_VERSION = "";
    /**
     * Monitor created in the constructor; update holds it for the whole decode-and-dispatch of one
     * reply.
     */
    private Object lock;
    /**
     * Next session state from the most recent reply. It is written in update on the socket's
     * thread and read in handleCommandFromResult on the service thread to decide whether to
     * resend.
     */
    private SessionState nextState;
    /**
     * True until the first socket open; onWebSocketOpen uses it to choose between a start request
     * and a reconnect request.
     */
    private boolean firstConnect;
    /**
     * Service whose onStart ran last; it is cleared whenever a reply has been passed to any
     * service.
     */
    private IDnowService currentService = null;
    // Counted down once the service thread's handler is set; replies wait for it.
    private final CountDownLatch handlerReady = new CountDownLatch(1);

    /**
     * While nextState is one of these states, a reply whose id is not above the last handled id
     * makes the client resend its last request, and the reply is not handled; see
     * handleCommandFromResult.
     */
    private static final Set<SessionState> statesWhichRequireResend = new HashSet<>(Arrays.asList(
            SessionState.FRONT_MANUAL_CLASSIFICATION,
            SessionState.OCR_CONFIRMATION,
            SessionState.SUBMIT_DOCUMENT_DATA_INPUT,
            SessionState.DOCUMENT_IMAGE_CONFIRMATION));

    /**
     * Builds every step service around the shared socket client and fills the command map. It then
     * registers as the client's response listener and resets the segmentation, classification,
     * manual classification and OCR services. The segmentation service is built first because both
     * classification services take it as a dependency.
     */
    public IDnowServiceController(IDnowSenderInterface client, IDnowDataCenter dataCenter, IDnowTrackerInterface tracker, RenderListener listener) {
        webSocketClient = client;

        services = new HashMap<>();

        segmentationService = new IDnowSegmentationService(dataCenter, webSocketClient, listener);
        IDnowClassificationService classificationService =
                new IDnowClassificationService(dataCenter, webSocketClient, listener, segmentationService, IDnowDataStorageManager.getInstance());
        IDnowManualClassificationService manualClassificationService =
                new IDnowManualClassificationService(webSocketClient, dataCenter, segmentationService);
        securityService = new IDnowSecurityService(dataCenter, webSocketClient, tracker, listener, new DefaultMarker());
        ocrService = new IDnowOcrService(dataCenter, webSocketClient, listener, tracker, 3000);
        IDnowFaceComparissonService faceComparissonService = new IDnowFaceComparissonService(webSocketClient);
        IDnowFrontalImageVerificationService frontalImageVerificationService =
                new IDnowFrontalImageVerificationService(webSocketClient, dataCenter, listener);
        IDnowLivenessDetectiveService livenessDetectiveService =
                new IDnowLivenessDetectiveService(webSocketClient, IDnowOrchestrator.getInstance().cameraData);
        IDnowDocumentImageCaptureService documentImageCaptureService = new IDnowDocumentImageCaptureService(webSocketClient, listener);
        IDnowTrackingConfirmationService trackingConfirmationService = new IDnowTrackingConfirmationService(webSocketClient, tracker);
        IDnowInstructionScreenService instructionScreenService = new IDnowInstructionScreenService(webSocketClient);
        IDnowSecurityFeatureInstructionService securityFeatureInstructionService = new IDnowSecurityFeatureInstructionService(webSocketClient);
        IDnowStartService startService = new IDnowStartService();
        IDnowAdditionDocumentImageService additionDocumentImageService =
                new IDnowAdditionDocumentImageService(webSocketClient);
        IDnowShowDocumentInstructionService showDocumentInstructionService =
                new IDnowShowDocumentInstructionService(webSocketClient);
        IDnowStartDocumentComponentService startDocumentComponentService =
                new IDnowStartDocumentComponentService(webSocketClient);
        IDnowDocumentConfirmationService documentConfirmationService =
                new IDnowDocumentConfirmationService(webSocketClient);
        IDnowFinishDocumentComponentService finishDocumentComponentService =
                new IDnowFinishDocumentComponentService(webSocketClient);
        IDnowOcrConfirmService ocrConfirmService = new IDnowOcrConfirmService(webSocketClient);
        IDnowSubmitDocumentDataInputService submitDocumentDataInputService =
                new IDnowSubmitDocumentDataInputService(webSocketClient);
        IDnowFaceLivenessService faceLivenessService = new IDnowFaceLivenessService(webSocketClient, dataCenter, listener);
        IDnowProcessingDataService processingDataService = new IDnowProcessingDataService(webSocketClient);
        IDnowUserFeedbackService userFeedbackService = new IDnowUserFeedbackService(webSocketClient);
        IDnowFacetecLivenessService facetecLivenessService =
                new IDnowFacetecLivenessService(webSocketClient);
        IDnowNfcComponentService nfcComponentService = new IDnowNfcComponentService(webSocketClient);
        IDnowNfcMrzScanningService nfcMrzScanningService = new IDnowNfcMrzScanningService(webSocketClient);
        IDnowNfcSupportedService nfcSupportedService = new IDnowNfcSupportedService(webSocketClient);
        IDnowNfcOauthTokenService nfcOauthTokenService = new IDnowNfcOauthTokenService(webSocketClient);
        IDnowNfcDataVerificationService nfcDataVerificationService = new IDnowNfcDataVerificationService(webSocketClient);
        IDnowQesBankTransferStartService qesBankTransferStartService = new IDnowQesBankTransferStartService(webSocketClient);
        IDnowQesBankTransferEndService qesBankTransferEndService = new IDnowQesBankTransferEndService(webSocketClient);
        IDnowQesInputMobileNumberService qesInputMobileNumberService = new IDnowQesInputMobileNumberService(webSocketClient);
        IDnowQesGetApprovalPhrasesService qesGetApprovalPhrasesService = new IDnowQesGetApprovalPhrasesService(webSocketClient);
        IDnowQesConsentSendOtpSmsService qesConsentSendOtpSmsService = new IDnowQesConsentSendOtpSmsService(webSocketClient);
        IDnowQesEnterOtpService qesEnterOtpService = new IDnowQesEnterOtpService(webSocketClient);
        IDnowQesSigningSubmittedService qesSigningSubmittedService = new IDnowQesSigningSubmittedService(webSocketClient);
        IDnowEnterOtpService enterOtpService = new IDnowEnterOtpService(webSocketClient);
        IDnowBelleraLivenessService belleraLivenessService = new IDnowBelleraLivenessService(webSocketClient);
        IDnowBelleraGenerateIADService belleraGenerateIadService = new IDnowBelleraGenerateIADService(webSocketClient);

        // Keys are the commands produced by convertNextStateToCommand and carried in server
        // replies; a second put for an existing key would replace the earlier service.
        services.put(Command.START, startService);
        services.put(Command.START_DOCUMENT_COMPONENT, startDocumentComponentService);
        services.put(Command.SHOW_DOCUMENT_INSTRUCTION, showDocumentInstructionService);
        services.put(Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE, additionDocumentImageService);
        services.put(Command.DOCUMENT_IMAGE_CONFIRMATION, documentConfirmationService);
        services.put(Command.FINISH_DOCUMENT_COMPONENT, finishDocumentComponentService);
        services.put(Command.OCR_CONFIRMATION, ocrConfirmService);
        services.put(Command.OCR, ocrService);
        services.put(Command.SUBMIT_DOCUMENT_DATA_INPUT, submitDocumentDataInputService);
        services.put(Command.LIVE_DETECTION, livenessDetectiveService);
        services.put(Command.LOOKLEFT_IMAGE_VERIFICATION, faceLivenessService);
        services.put(Command.LOOKRIGHT_IMAGE_VERIFICATION, faceLivenessService);
        services.put(Command.COMPARISON, faceComparissonService);
        services.put(Command.FRONTAL_IMAGE_VERIFICATION, frontalImageVerificationService);
        services.put(Command.SECURITY_FEATURE, securityService);
        services.put(Command.SHOW_SECURITY_FEATURE_INSTRUCTION, securityFeatureInstructionService);
        services.put(Command.SHOW_INSTRUCTION, instructionScreenService);
        services.put(Command.SHOW_FACETEC_INSTRUCTION, instructionScreenService);
        services.put(Command.TRACKING_CONFIRMATION, trackingConfirmationService);
        services.put(Command.SEGMENTATION, segmentationService);
        services.put(Command.CLASSIFICATION, classificationService);
        services.put(Command.MANUAL_CLASSIFICATION, manualClassificationService);
        services.put(Command.DOCUMENT_IMAGE_CAPTURE, documentImageCaptureService);
        services.put(Command.FINISH, processingDataService);
        services.put(Command.USER_FEEDBACK, userFeedbackService);
        services.put(Command.FACETEC_LIVENESS, facetecLivenessService);
        services.put(Command.START_NFC_COMPONENT, nfcComponentService);
        services.put(Command.NFC_MRZ_SCANNING, nfcMrzScanningService);
        services.put(Command.DOCUMENT_SUPPORTS_NFC, nfcSupportedService);
        services.put(Command.GENERATE_OAUTH_TOKEN, nfcOauthTokenService);
        services.put(Command.NFC_DATA_VERIFICATION, nfcDataVerificationService);
        services.put(Command.BANKTRANSFER_START, qesBankTransferStartService);
        services.put(Command.BANKTRANSFER_END, qesBankTransferEndService);
        services.put(Command.ESIGNING_INPUT_MOBILE_NUMBER, qesInputMobileNumberService);
        services.put(Command.ESIGNING_GET_APPROVAL_PHRASES, qesGetApprovalPhrasesService);
        services.put(Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS, qesConsentSendOtpSmsService);
        services.put(Command.ESIGNING_ENTER_OTP, qesEnterOtpService);
        services.put(Command.ESIGNING_SIGNING_SUBMITTED, qesSigningSubmittedService);
        services.put(Command.ENTER_OTP, enterOtpService);
        services.put(Command.SHOW_BELLERA_INSTRUCTION, instructionScreenService);
        services.put(Command.BELLERA_LIVENESS, belleraLivenessService);
        services.put(Command.BELLERA_GENERATE_IAD, belleraGenerateIadService);

        lock = new Object();
        // From here on the client may call update or onWebSocketOpen; a reply then blocks in
        // update until run() has counted down handlerReady.
        webSocketClient.registerResponseListener(this);
        WEBSOCKET_VERSION = Version.getCurrent();

        // Set only after registration; onWebSocketOpen reads it on the first open and sends a
        // start request.
        firstConnect = true;

        // Only these four services are reset at construction; the others are used as built.
        segmentationService.reset();
        classificationService.reset();
        manualClassificationService.reset();
        ocrService.reset();
    }

    /**
     * Id of the last reply handled for a command other than USER_FEEDBACK, read and written only
     * on the service thread. It starts at 0, so while the resend rule applies, a first reply with
     * id 0 or below already counts as seen.
     */
    private int lastReponse = 0;

    /**
     * Provides the next {@link Command} which should be invoked based on the next session state.
     *
     * @param nextState session state identifier.
     * @return a command which has to be invoked on the service.
     */
    private Command convertNextStateToCommand(SessionState nextState) {
        // Several states collapse into one command, so one service handles both sides of a
        // document. E.g. FRONT_OCR and BACK_OCR both give OCR, and FRONT_SEGMENTATION and
        // BACK_SEGMENTATION both give SEGMENTATION. NONE maps to USER_FEEDBACK and PROCESSING_DATA
        // to FINISH.
        switch (nextState) {
            case START_DOCUMENT_COMPONENT:
                return Command.START_DOCUMENT_COMPONENT;
            case SHOW_DOCUMENT_INSTRUCTION:
                return Command.SHOW_DOCUMENT_INSTRUCTION;
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                return Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE;
            case DOCUMENT_IMAGE_CONFIRMATION:
                return Command.DOCUMENT_IMAGE_CONFIRMATION;
            case FINISH_DOCUMENT_COMPONENT:
                return Command.FINISH_DOCUMENT_COMPONENT;

            case FRONT_OCR:
            case BACK_OCR:
                return Command.OCR;

            case OCR_CONFIRMATION:
                return Command.OCR_CONFIRMATION;
            case SUBMIT_DOCUMENT_DATA_INPUT:
                return Command.SUBMIT_DOCUMENT_DATA_INPUT;
            case FACE_LIVENESS:
                return Command.LIVE_DETECTION;

            case FACE_LOOKLEFT_IMAGE_VERIFICATION:
                return Command.LOOKLEFT_IMAGE_VERIFICATION;
            case FACE_LOOKRIGHT_IMAGE_VERIFICATION:
                return Command.LOOKRIGHT_IMAGE_VERIFICATION;
            case FACE_FRONTAL_IMAGE_VERIFICATION:
                return Command.FRONTAL_IMAGE_VERIFICATION;

            case FACE_COMPARISON:
                return Command.COMPARISON;
            case FRONT_SECURITY_FEATURE:
            case BACK_SECURITY_FEATURE:
                return Command.SECURITY_FEATURE;

            case NONE:
                return Command.USER_FEEDBACK;
            case START:
                return Command.START;

            // All instruction-screen states, including the Facetec and Bellera ones, share
            // SHOW_INSTRUCTION; only the front security instruction has its own command.
            case SHOW_LIVENESS_INSTRUCTION:
            case SHOW_BACK_OCR_INSTRUCTION:
            case SHOW_FRONT_OCR_INSTRUCTION:
            case SHOW_FACE_COMPARISON_INSTRUCTION:
            case SHOW_FACETEC_INSTRUCTION:
            case SHOW_BELLERA_INSTRUCTION:
                return Command.SHOW_INSTRUCTION;
            case SHOW_FRONT_SECURITY_INSTRUCTION:
                return Command.SHOW_SECURITY_FEATURE_INSTRUCTION;
            case BACK_TRACKING_CONFIRMATION:
            case FRONT_TRACKING_CONFIRMATION:
                return Command.TRACKING_CONFIRMATION;
            case FRONT_CLASSIFICATION:
            case BACK_CLASSIFICATION:
                return Command.CLASSIFICATION;
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                return Command.SEGMENTATION;
            case FRONT_MANUAL_CLASSIFICATION:
                return Command.MANUAL_CLASSIFICATION;
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
            case BACK_DOCUMENT_IMAGE_CAPTURE:
                return Command.DOCUMENT_IMAGE_CAPTURE;

                /* NFC related commands: */
            case START_NFC_COMPONENT:
                return Command.START_NFC_COMPONENT;
            case NFC_MRZ_SCANNING:
                return Command.NFC_MRZ_SCANNING;
            case DOCUMENT_SUPPORTS_NFC:
                return Command.DOCUMENT_SUPPORTS_NFC;
            case GENERATE_OAUTH_TOKEN:
                return Command.GENERATE_OAUTH_TOKEN;
            case NFC_DATA_VERIFICATION:
                return Command.NFC_DATA_VERIFICATION;

            case FACETEC_LIVENESS:
                return Command.FACETEC_LIVENESS;
                /* QES related commands: */
            case BANKTRANSFER_START:
                return Command.BANKTRANSFER_START;
            case BANKTRANSFER_END:
                return Command.BANKTRANSFER_END;
            case ESIGNING_INPUT_MOBILE_NUMBER:
                return Command.ESIGNING_INPUT_MOBILE_NUMBER;
            case ESIGNING_GET_APPROVAL_PHRASES:
                return Command.ESIGNING_GET_APPROVAL_PHRASES;
            case ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS:
                return Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS;
            case ESIGNING_ENTER_OTP:
                return Command.ESIGNING_ENTER_OTP;
            case ESIGNING_SIGNING_SUBMITTED:
                return Command.ESIGNING_SIGNING_SUBMITTED;
            case PROCESSING_DATA:
                return Command.FINISH;
            case ENTER_OTP:
                return Command.ENTER_OTP;
            case BELLERA_LIVENESS:
                return Command.BELLERA_LIVENESS;
            case BELLERA_GENERATE_IAD:
                return Command.BELLERA_GENERATE_IAD;
            // Any state with no case here, such as PROCESS_FAILED, is recorded and treated as
            // FINISH, which starts the processing-data service.
            default:
                InsightsTracker.recordEvent("convertNextStateToCommand unknown state: "+nextState);
                return Command.FINISH;
        }
    }

    /**
     * Invoked when web socket has been opened: starts on the first connect, reconnects afterwards.
     */
    @Override
    public void onWebSocketOpen() {
        // Example: the first open sends a start request and clears the flag. Every later open,
        // such as after the connection drops and comes back, sends a reconnect request instead.
        if (firstConnect) {
            webSocketClient.sendStartRequest();
            firstConnect = false;
        } else {
            webSocketClient.sendReconnectRequest();
        }
    }

   @Override
    public void update(byte[] message) {
       // Replies from the socket are serialised on lock, which also guards the write of nextState.
       // The actual handling runs later on the service thread through the handler, so a reply
       // that comes before that thread has set its handler waits for it instead of being dropped.
       try {
           // Blocks the socket's calling thread, with no time limit, until run() has set the
           // handler. An interrupt ends the wait early and restores the interrupt flag; the reply
           // is still decoded, but its dispatch is dropped if the handler is not yet set.
           handlerReady.await();
       } catch (InterruptedException e) {
           Thread.currentThread().interrupt();
       }
       // Holding the lock across decode and dispatch makes a second reply wait until the first has
       // been posted, so messages reach the handler in arrival order.
       synchronized (lock) {
           try {
               // Error frames are not unpacked as responses; they post message 5, which shows the
               // failure screen from the UI thread.
               if (!MessagePackHelper.isError(message)) {
                   WebSocketResponse websocketResponse = MessagePackHelper.unpackResponse(message);
                   SessionState convertNextState = websocketResponse.getNextState();
                   Command command = websocketResponse.getCommand();
                   // Stored before the message is posted, so when the service thread handles this
                   // reply, nextState holds this reply's state or a later one.
                   nextState = convertNextState;
                   // ABORT never reaches the service thread: the orchestrator's resources are
                   // released right here, on the socket's thread and under the lock.
                   if (command.equals(Command.ABORT)) { // we are handling abort command here
                       IDnowOrchestrator.getInstance().releaseResources();
                   } else {
                       dispatchWebsocketResponse(websocketResponse);
                   }
               } else {
                   String messagePackErrorString = MessagePackHelper.unpackError(message).toString();
                   processFailed();
               }
           } catch (IOException e) {
               InsightsTracker.recordEventWithMessage("Ident Start Failure", e.getMessage());
           } catch (Exception ex) {
               InsightsTracker.recordEventWithMessage("Ident Start Failure", ex.getMessage());
           }
       }
     }

    /**
     * Wraps the decoded reply as message 1. The handler calls handleCommandFromResult for it and
     * passes any non-null result to the activity.
     */
    private void dispatchWebsocketResponse(WebSocketResponse websocketResponse) {
        Message message = Message.obtain();
        message.what = 1;
        message.obj = websocketResponse;
        sendMessage(message);
    }

    /**
     * Handles the command response.
     */
    private IDnowResponseWrapper handleCommandFromResult(WebSocketResponse websocketResponse, int responseId, Command command) {
        // A reply without a command yields no result and leaves lastReponse unchanged.
        if (command == null) return null;

        // Worked case: after a reply with id 7 was handled, a reply with id 7 or lower that
        // arrives while nextState is OCR_CONFIRMATION makes the client resend its last request,
        // and the reply is dropped. With nextState START, the same reply would be handled
        // normally.
        if(websocketResponse.getId() <= lastReponse && nextState!=null && statesWhichRequireResend.contains(nextState) && command != Command.USER_FEEDBACK){
            webSocketClient.sendLastRequest();
            return null;
        }

        // RECONNECT from the server restarts the session with a start request instead of going to
        // a service, and lastReponse is not advanced.
        if (command == Command.RECONNECT) {
            webSocketClient.sendStartRequest();
            return null;
        }

        // A command without an entry in services (HEARTBEAT, DOCUMENT_IMAGE_VERIFICATION, ...) is
        // logged and dropped, so the service thread keeps running.
        IDnowService service = services.get(command);
        if (service == null) {
            InsightsTracker.recordEvent("No service for command: " + command);
            return null;
        }
        // The service turns the reply into a wrapper for the activity, or null if there is nothing
        // to show. currentService is then cleared whichever command this was.
        IDnowResponseWrapper responseWrapper = service.onResult(websocketResponse);
        currentService = null;

        // USER_FEEDBACK replies neither advance lastReponse nor get logged, so they never make
        // later replies count as stale.
        if (command != Command.USER_FEEDBACK) {
            String wsMessage = command.toString() + "|" + ((nextState == null) ? "null" : nextState.toString());
            InsightsTracker.recordEventWithMessage("Message Received", "Command = " + command.name() + "and NextState = " + ((nextState == null) ? "null" : nextState.toString()));
            lastReponse = responseId;
        }

        return responseWrapper;
    }

    /**
     * Handles the next state received from SDK.
     */
    private void handleNextState(IDnowStartStateData response) {
        // This local hides the field: it is the state requested by the UI, not the last state
        // received from the server, and the field is left unchanged.
        SessionState nextState = response.getState();
        if (nextState == null) return;

        // The early return for null matters because switching on a null enum in
        // convertNextStateToCommand would throw.
        Command commandFromNextState = convertNextStateToCommand(nextState);
        String wsMessage = commandFromNextState.name() + "|" + nextState.name();
        nextState.toString();

        InsightsTracker.recordEventWithMessage("Message Sent", "Command = " + commandFromNextState.name() + "and NextState = " + nextState.name());

        try {
            IDnowService service = services.get(commandFromNextState);
            // currentService is set before onStart, so it already names this service while it
            // starts, even if onStart throws.
            currentService = service;
            service.onStart(response);
        } catch (Exception e) {
            // A failing or missing service is logged; the service thread keeps running.
            InsightsTracker.recordEventWithMessage("Service start failed", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Posts message 5 with no payload. It is handled on the service thread, and it is dropped if
     * the handler has not been set or has already been cleared.
     */
    private void processFailed() {
        Message m = Message.obtain();
        m.what = 5;
        sendMessage(m);
    }

    /**
     * Service thread is running.
     */
    @Override
    public void run() {
        // The controller must run on its own thread, via run(), before any message is delivered.
        // Until handler is set, sendMessage drops messages from the UI; replies wait for it.
        Looper.prepare();
        looper = Looper.myLooper();
        // Bound to this thread's looper, so every message, whether from the socket or from the UI,
        // is handled one at a time on this thread in the order posted.
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 1) { //update result
                    // Message 1 always carries a WebSocketResponse, as posted by
                    // dispatchWebsocketResponse.
                    WebSocketResponse websocketResponse = (WebSocketResponse)message.obj;
                    Command command = websocketResponse.getCommand();
                    int responseId = websocketResponse.getId();
                    
                    IDnowResponseWrapper responseWrapper = handleCommandFromResult(websocketResponse, responseId ,command);

                    // A null wrapper means nothing is delivered: this covers resend, reconnect, a
                    // missing command or service, and a service that returned none. A missing
                    // activity also means nothing is delivered.
                    if (responseWrapper != null) {
                        IDnowActivity activity = IDnowOrchestrator.getInstance().identActivity;
                        if (activity != null) {
                            activity.dispatchDataResponse(responseWrapper);
                        }
                    }
                } else if (message.what == 2) {  // send command
                    // Message 2 carries the IDnowStartStateData posted by
                    // sendCommandFromUiToController.
                    IDnowStartStateData state = (IDnowStartStateData)message.obj;
                    handleNextState(state);
                } else if (message.what == 4) { // quit thread
                    // Message 4 closes the activity if one is attached, then releases the
                    // orchestrator's resources from this thread.
                    IDnowOrchestrator sdkController = IDnowOrchestrator.getInstance();
                    IDnowActivity vibrateActivity = sdkController.identActivity;
                    if (vibrateActivity != null) {
                        vibrateActivity.forceCloseActivity();
                    }
                    sdkController.releaseResources();
                } else if (message.what == 5) { // process failed
                    IDnowOrchestrator sdkController = IDnowOrchestrator.getInstance();
                    IDnowActivity activity = sdkController.identActivity;
                    if (activity != null) {
                        // the failure screen is shown from the UI thread, as every other state
                        activity.runOnUiThread(() -> activity.handleNextState(SessionState.PROCESS_FAILED));
                    }
                }
            }
        };
        // Counted down only after handler is assigned, so update calls released by the latch find
        // a handler to post to.
        handlerReady.countDown();
        // Returns only when the looper quits. The handler is then cleared, so later messages are
        // dropped, while the latch stays open and update no longer waits.
        Looper.loop();
        handler = null;
    }

    /**
     * Add a start request or command to the queue.
     */
    public void sendCommandFromUiToController(IDnowStartStateData state) {
        // Message 2 reaches handleNextState on the service thread. Unlike socket replies, it is
        // dropped rather than held if run() has not yet set the handler.
        Message m = Message.obtain();
        m.what = 2;
        m.obj = state;
        sendMessage(m);
    }

    /**
     * Posts the message to the service thread's handler, if the thread is running.
     */
     private void sendMessage(Message m) {
        // Reading the field once into a local means the null check and the send use the same
        // reference, even if run() clears the field in between.
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(m);
        }
    }

    /**
     * Stop the command service.
     */
    public void stopAllServices() {
        // Only the three services held as fields are stopped. Segmentation gets a full stop, while
        // OCR and security use the variant that keeps their tracking.
        segmentationService.stop();
        ocrService.stopServiceKeepTracking(); //do not reset our tracking service
        securityService.stopServiceKeepTracking();
    }

    /**
     * Stops the security feature service.
     */
    public void stopSecurityFeatureService() {
        // Unlike stopAllServices, this calls the full stop on the security service rather than the
        // variant that keeps tracking.
        securityService.stop();
    }

    /**
     * Gives the security service's time elapsed, or -1 if there is no security service.
     */
    public int getSecurityStepTimeElapsed() {
        if (securityService != null) {
            // Passes through the security service's elapsed time; the -1 below only signals that
            // the field is null.
            return securityService.getTimeElapsed();
        } else {
            return -1;
        }
    }

    /**
     * Returns whether the security step has reached its time out; true if there is no security service.
     */
    public boolean isSecurityStepTimeOut() {
        // The defaults are opposite to the accessor above: with no security service, elapsed time
        // is -1, yet the time-out counts as reached.
        if (securityService != null) {
            return securityService.isTimeOutReached();
        } else {
            return true;
        }
    }

}
