/*
 * Keeps one OkHttp WebSocket per ident session and turns each call of the sender interface into a
 * request built by RequestFactory. Every request is packed with MessagePack and queued on the
 * socket through the single private send method. The open event and incoming binary frames reach
 * this class through IDnowWebSocketListener and are passed on to every registered
 * ResponseListener. The flags open, isOpenWsCalled and isForceDisconnectWebsocket track the socket
 * across connect, disconnect, close and failure, and a failure reconnects unless the socket was
 * closed by hand. A reconnect request starts a timer that closes the ident session on the main
 * thread unless a message arrives first.
 */
package de.valvidex.core.domain.network;

import static de.valvidex.ai.websocket.RequestFactory.*;

import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;

import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DeviceFeature;
import de.valvidex.ai.websocket.DocumentOrientation;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.Platform;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.StartRequest;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.messagepack.MessagePackHelper;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.presentation.feature.nfc.IDnowNfc;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.IDnowReadIDVizHelper;

import okio.ByteString;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import app.idnow.support.InsightsTracker;
import app.idnow.support.StringUtils;

public class IDnowWebSocketClient implements IDnowSenderInterface {

  /**
   * Upper bound in bytes for the socket's outgoing queue plus the next packed message; at this
   * limit send refuses the message and may cancel the socket.
   */
  private static final long MAX_QUEUE_SIZE = 19922944L;

  private static final String TAG_WEBSOCKET = "WS: ";

  /**
   * Shared by all instances and guarded by the class lock in getNextRequestID; neither
   * initInternalState nor destroyInstance resets it, so ids keep rising for the life of the
   * process.
   */
  private static int requestId = 0;

  private static IDnowWebSocketClient instance;

  private OkHttpClient client;

  /**
   * Set only once OkHttp reports the socket open, whereas isOpenWsCalled is set as soon as a
   * socket is requested and blocks a second newWebSocket call.
   */
  private boolean open;

  private boolean isOpenWsCalled;

  private WebSocket mSocket;

  /**
   * Run by connect when the device has no network; cleared on disconnect and on close.
   */
  private Runnable onNetworkError;

  private String sessionKey;

  // set on manual disconnection so that a failed socket is not reconnected automatically
  private boolean isForceDisconnectWebsocket;

  private List<ResponseListener> responseListeners;

  /**
   * Last request other than RECONNECT that passed the queue check, replayed with lastSessionState
   * by sendLastRequest; it is stored even when the socket was closed at that moment.
   */
  private WebSocketRequest lastWebsocketRequest;

  private SessionState lastSessionState;

  private IDnowWebSocketListener socketListener;

  /**
   * Bound to the looper of the thread that creates the instance, so the reconnect timeout fires on
   * that thread.
   */
  private final Handler reconnectTimeoutHandler = new Handler(Looper.myLooper());

  /**
   * Becomes true once an ABORT request is sent and blocks every later send until connect opens a
   * new socket; initInternalState leaves it unchanged.
   */
  private AtomicBoolean isProcessAborted = new AtomicBoolean(false);

  /**
   * Runs only if no message was received within the configured reconnect timeout after a RECONNECT
   * request.
   */
  private final Runnable reconnectTimeoutRunnable = () -> {
    closeIdentWithSocketError();
  };

  private void closeIdentWithSocketError() {
    // Posted to the main looper so the activity is closed on the main thread, whichever thread
    // detects the error.
    final Handler handler = new Handler(Looper.getMainLooper());
    handler.post(
        IDnowWebSocketClient::closeIdentSession
    );
  }

  public static void closeIdentSession() {
    IDnowOrchestrator sdkInstance = IDnowOrchestrator.getInstance();
    if (sdkInstance.identActivity != null) {
      sdkInstance.identActivity.forceCloseActivity();
    }
    sdkInstance.releaseResources();
  }

  public static void destroyInstance() {
    instance = null;
  }

  /**
   * Creates the single instance on first use; asking with another session key reuses it but resets
   * its client, socket listener, response listeners and stored request, while mSocket and the
   * abort flag are kept. Example: getInstance("a") then getInstance("b") returns the same object
   * with an empty listener list and sessionKey "b"; a second getInstance("b") changes nothing.
   */
  public static IDnowWebSocketClient getInstance(String sessionKey) {
    if (instance == null) {
      instance = new IDnowWebSocketClient(sessionKey);
    } else if (!Objects.equals(sessionKey, instance.sessionKey)) {
      instance.initInternalState(sessionKey);
    }
    return instance;
  }

  private IDnowWebSocketClient(String sessionKey) {
    initInternalState(sessionKey);
  }

  private void handleReconnectTimeout() {
    // Any pending timeout is removed first, so repeated reconnect requests restart the countdown
    // instead of stacking callbacks.
    removeReconnectTimeoutHandler();
    reconnectTimeoutHandler
        .postDelayed(reconnectTimeoutRunnable, IDnowCustomerConfig.getInstance().getWsReconnectTimeout());
  }

  private void initInternalState(String sessionKey) {
    // A new client and socket listener are built on every reset, and listeners registered for an
    // earlier session key are dropped with the old list.
    client = new OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).build();
    socketListener = new IDnowWebSocketListener(this);
    responseListeners = new ArrayList<>();
    this.sessionKey = sessionKey;
    this.lastWebsocketRequest = null;
    this.lastSessionState = null;
    this.onNetworkError = null;
    isForceDisconnectWebsocket = false;
    open = false;
    isOpenWsCalled = false;
  }

  /**
   * Returns true only when the packed request was handed to OkHttp on an open socket; the aborted
   * state, a full queue, a closed socket and any exception during packing or queuing all return
   * false.
   */
  private boolean send(WebSocketRequest webSocketRequest, SessionState identState) {

    // Nothing to send: sendLastRequest before any request was stored passes null.
    if (isProcessAborted.get() || webSocketRequest == null) {
      return false;
    }

    // The ABORT itself still goes out; only the requests after it are refused.
    if (Command.ABORT.equals(webSocketRequest.getCommand())) {
      isProcessAborted.set(true);
    }

    try {
      byte[] message = MessagePackHelper.packRequest(webSocketRequest);
      // Example: with 19,900,000 bytes queued, a 30,000-byte message gives 19,930,000, which is
      // not below the limit, so it is refused. A null mSocket throws here and ends in the catch
      // block.
      if (mSocket.queueSize() + message.length < MAX_QUEUE_SIZE) {
        // RECONNECT requests are never stored, so sendLastRequest cannot replay a reconnect; each
        // one starts the reconnect timeout instead.
        if (webSocketRequest != null &&
            (!Command.RECONNECT.equals(webSocketRequest.getCommand()))
        ) {
          this.lastWebsocketRequest = webSocketRequest;
          this.lastSessionState = identState;
        } else {
          handleReconnectTimeout();
        }
        // The request is already stored at this point, so a message dropped on a closed socket can
        // still be resent later through sendLastRequest.
        if (open) {
          return mSocket
              .send(ByteString
                  .of(message));
        } else {
          String logMsg = TAG_WEBSOCKET + "send message but socket is closed";
          InsightsTracker.recordEvent2(logMsg);
        }
      } else {
        InsightsTracker.recordEvent2("WS: MaxQueue Size exceeded: state = " + (identState!=null?identState:"null"));
        // the socket is kept open while in the front security feature state
        if (identState==null || identState != SessionState.FRONT_SECURITY_FEATURE) {
          // Cancelling the socket and clearing both flags lets the next connect call request a new
          // socket.
          mSocket.cancel();
          open = false;
          isOpenWsCalled = false;
        }
      }
    } catch (Exception e) {
      String logMsg = TAG_WEBSOCKET + "send message exception: " + e.getMessage();
      InsightsTracker.recordEvent2(logMsg);
      System.out.println(e.getMessage());
    }
    return false;
  }

  @Override
  public void connect() {
    // A pending reconnect timeout is dropped and the manual-disconnect mark cleared, so a later
    // failure reconnects again.
    removeReconnectTimeoutHandler();
    isForceDisconnectWebsocket = false;
    boolean isNetworkConnected = IDnowCommonUtils
        .isNetworkConnected(IDnowOrchestrator.getAppContext());
    if (isNetworkConnected) {
      Request request =
          new Request.Builder()
              .url(IDnowEndpoint.endpointFor(IDnowOrchestrator.config.token,
                  IDnowEndpoint.Type.WEBSOCKET))
              .build();
      // Skipped while a socket is already requested, so repeated connect calls before open or
      // failure don't create parallel sockets; the abort flag is cleared only when a new socket is
      // made.
      if (!isOpenWsCalled()) {
        mSocket = client.newWebSocket(request, socketListener);
        isOpenWsCalled = true;
        isProcessAborted.set(false);
      }
    } else if (onNetworkError != null) {
      // Without network no socket is requested and the error callback, if set, runs instead.
      onNetworkError.run();
    }
  }

  @Override
  public void disconnect() {
    // Set first, so a failure reported while closing does not trigger the automatic reconnect in
    // websocketFailed.
    isForceDisconnectWebsocket = true;
    open = false;
    isOpenWsCalled = false;
    // With no socket the method returns here, which leaves onNetworkError and any pending
    // reconnect timeout in place.
    if (mSocket == null) {
      return;
    }
    // 1001 is the standard WebSocket "going away" close code.
    mSocket.close(1001, "Manual disconnect");
    mSocket = null;
    onNetworkError = null;
    removeReconnectTimeoutHandler();
  }

  @Override
  public void generateBelleraIAD(int requestId, SessionState sessionState) {
    WebSocketRequest request =
        createBelleraGenerateIadRequest(requestId, sessionKey);
    send(request, sessionState);
  }

  @Override
  public int getNextRequestID() {
    // Locked on the class because the counter is static; the first call returns 1.
    synchronized (IDnowWebSocketClient.class) {
      requestId += 1;
      return requestId;
    }
  }

  @Override
  public long getQueueSize() {
    // Reports 0 bytes when there is no socket, which is the case before connect and after
    // disconnect or close.
    if (mSocket == null) {
      return 0;
    }
    return mSocket.queueSize();
  }

  @Override
  public boolean isForceDisconnectWebsocket() {
    return isForceDisconnectWebsocket;
  }

  @Override
  public boolean isOpen() {
    return open;
  }

  public boolean isOpenWsCalled() {
    return isOpenWsCalled;
  }

  public void onConnectionOpen() {
    // Only this marks the socket usable for send; listeners are told in the order they registered.
    open = true;
    ResponseListener listener;
    for (int i = 0; i < responseListeners.size(); i++) {
      listener = responseListeners.get(i);
      listener.onWebSocketOpen();
    }
  }

  public void onSocketDisconnected(int code) {
    // The socket reference is cleared so the next connect creates a new one.
    open = false;
    isOpenWsCalled = false;
    mSocket = null;
    onNetworkError = null;
    removeReconnectTimeoutHandler();
    // Only a normal closure (code 1000) ends the ident session; other close codes just reset the
    // state.
    if (code == 1000) {
      closeIdentWithSocketError();
    }
  }

  public void receive(byte[] bytes) {
    // Any incoming message counts as an answer to a pending reconnect and stops the timeout from
    // closing the session.
    removeReconnectTimeoutHandler();
    ResponseListener listener;
    for (int i = 0; i < responseListeners.size(); i++) {
      listener = responseListeners.get(i);
      listener.update(bytes);
    }
  }

  @Override
  public void registerResponseListener(ResponseListener responseListener) {
    this.responseListeners.add(responseListener);
  }

  public void removeReconnectTimeoutHandler() {
    reconnectTimeoutHandler.removeCallbacks(reconnectTimeoutRunnable);
  }

  @Override
  public boolean sendAbortRequest(String identHash) {
    // After this call every send, sendLastRequest included, returns false until connect opens a
    // new socket.
    return send(createAbortRequest(getNextRequestID(), sessionKey, identHash), null);
  }

  @Override
  public void sendAdditionDocumentImageRequest(int requestId, SessionState sessionState,
      byte[] image) {
    send(createAdditionalDocumentImageCaptureRequest(requestId, sessionKey, sessionState, image),
        sessionState);
  }

  @Override
  public void sendClassificationRequest(SessionState sessionState, byte[] imageData,
      Corners corners, int id) {
    send(createClassificationRequest(id, imageData, sessionKey, sessionState, corners),
        sessionState);
  }

  @Override
  public void sendComparisonRequest(SessionState sessionState, int requestId) {
    send(createFaceComparisonRequest(requestId, sessionKey, sessionState), sessionState);
  }

  @Override
  public void sendDocumentConfirmRequest(int requestId, SessionState sessionState,
      boolean isConfirmed,
      int type) {
    send(
        createDocumentImageConfirmationRequest(requestId, sessionKey, sessionState, isConfirmed,
            type),
        sessionState);
  }

  @Override
  public void sendDocumentImageCaptureRequest(SessionState sessionState, byte[] imageData,
      Corners corners, int id) {
    send(createDocumentImageCaptureRequest(id, sessionKey, sessionState, imageData, corners),
        sessionState);
  }

  @Override
  public void sendEnterOtpRequest(SessionState sessionState, int requestId,
      OtpAuthOperation operation, String enteredOtpOrPhoneNumber) {
    send(
        createEnterOtpRequest(requestId, sessionKey, sessionState, operation,
            enteredOtpOrPhoneNumber),
        sessionState);
  }

  @Override
  public void sendFacetecLivenessRequest(int requestId, SessionState sessionState,
      String faceMap,
      byte[] auditTrail0, byte[] auditTrail1, byte[] auditTrail2, byte[] auditTrail3,
      byte[] auditTrail4, byte[] auditTrail5, byte[] lowQualityAuditTrail) {
    send(
        createFaceTecLivenessRequest(requestId, sessionKey, sessionState, faceMap, auditTrail0,
            auditTrail1, auditTrail2, auditTrail3, auditTrail4, auditTrail5, lowQualityAuditTrail),
        sessionState);
  }

  @Override
  public void sendFinishRequest(SessionState sessionState, int requestId) {
    // The state is passed to send only so it is stored for replay; the finish request itself is
    // built without it.
    send(createFinishRequest(requestId, sessionKey), sessionState);
  }

  @Override
  public void sendFinishedDocumentComponentRequest(int requestId, SessionState sessionState) {
    send(createFinishDocumentComponentRequest(requestId, sessionKey, sessionState), sessionState);
  }

  @Override
  public void sendFrontalFaceImageVerificationRequest(SessionState sessionState, byte[] imageData,
      int requestId) {
    send(
        createFrontalFaceImageVerificationRequest(requestId, sessionKey, sessionState, imageData),
        sessionState);
  }

  @Override
  public void sendInstructionRequest(SessionState sessionState) {
    // Unlike most senders it draws its own id from getNextRequestID instead of taking one from the
    // caller.
    send(createInstructionRequest(getNextRequestID(), sessionKey, sessionState), sessionState);
  }

  /**
   * Resends the last non-reconnect request with its state; if nothing was sent since the last
   * reset, nothing is sent.
   */
  @Override
  public void sendLastRequest() {
    send(lastWebsocketRequest, lastSessionState);
  }

  @Override
  public void sendLivenessRequest(SessionState sessionState, int requestId) {
    send(createLivenessDetectionRequest(requestId, sessionKey, sessionState), sessionState);
  }

  @Override
  public void sendLookLeftFaceImageVerificationRequest(SessionState sessionState, byte[] imageData,
      int requestId) {
    send(
        createLookLeftFaceImageVerificationRequest(requestId, sessionKey, sessionState, imageData),
        sessionState);
  }

  @Override
  public void sendLookRightFaceImageVerificationRequest(SessionState sessionState,
      byte[] imageData,
      int requestId) {
    send(
        createRightFaceImageVerificationRequest(requestId, sessionKey, sessionState, imageData),
        sessionState);
  }

  @Override
  public boolean sendManualClassificationRequest(SessionState sessionState, int requestId,
      String identHash, DocumentType documentType, DocumentOrientation documentOrientation) {
    // One of the few senders that returns whether the message was queued.
    return send(
        createManualClassificationRequest(requestId, sessionKey, sessionState, identHash,
            documentType, "", documentOrientation), sessionState);
  }

  @Override
  public void sendNfcComponentRequest(SessionState sessionState, int requestId) {
    send(createStartNfcComponentRequest(requestId, sessionKey, sessionState), sessionState);
  }

  @Override
  public void sendNfcDataVerificationRequest(SessionState sessionState, int requestId,
      String identHash) {
    send(createNfcDataVerificationRequest(requestId, sessionKey, sessionState, identHash),
        sessionState);
  }

  @Override
  public void sendNfcMrzScanningRequest(SessionState sessionState, int requestId) {
    send(createNfcMrzScanningRequest(requestId, sessionKey, sessionState), sessionState);
  }

  @Override
  public void sendNfcOauthTokenRequest(SessionState sessionState, int requestId) {
    send(createGenerateOauthTokenRequest(requestId, sessionKey, sessionState), sessionState);
  }

  @Override
  public void sendNfcSupportedRequest(SessionState sessionState, int requestId,
      boolean supportsNfc) {
    send(createDocumentSupportsNfcRequest(requestId, sessionKey, sessionState, supportsNfc),
        sessionState);
  }

  @Override
  public void sendOcrConfirmationRequest(SessionState sessionState, boolean isConfirmed,
      int requestId) {
    send(createOcrConfirmationRequest(requestId, sessionKey, sessionState, isConfirmed),
        sessionState);
  }

  @Override
  public void sendOcrRequest(SessionState sessionState, byte[] imageData, Corners corners,
      List<ClassificationResult> classificationResult, int id) {
    // OCR requests always carry the language "de".
    String language = "de";
    send(createOcrRequest(id, imageData, sessionKey, sessionState, corners, classificationResult,
        language), sessionState);
  }

  @Override
  public void sendQesBankTransferEndRequest(SessionState sessionState, int requestId,
      boolean isTransferValidated) {
    send(createBankTransferEndRequest(requestId, sessionKey, sessionState, isTransferValidated),
        sessionState);
  }

  @Override
  public void sendQesBankTransferStartRequest(SessionState sessionState, int requestId) {
    send(createBankTransferStartRequest(requestId, sessionKey, sessionState), sessionState);
  }

  @Override
  public void sendQesConsentSendOtpSmsRequest(SessionState sessionState, int requestId) {
    send(createEsigningConsentScreenAndSendOtpSmsRequest(requestId, sessionKey, sessionState, true),
        sessionState);
  }

  @Override
  public void sendQesEnterOtpRequest(SessionState sessionState, int requestId, String enteredOtp) {
    send(createEsigningEnterOtpRequest(requestId, sessionKey, sessionState, enteredOtp),
        sessionState);
  }

  @Override
  public void sendQesGetApprovalPhrasesRequest(SessionState sessionState, int requestId) {
    send(createEsigningGetApprovalPhrasesRequest(requestId, sessionKey, sessionState), sessionState);
  }

  @Override
  public void sendQesInputMobileNumberRequest(SessionState sessionState, int requestId,
      String phoneNumber, String esigningToken) {
    send(
        createEsigningInputMobileNumberRequest(requestId, sessionKey, sessionState, phoneNumber,
            esigningToken), sessionState);
  }

  @Override
  public void sendQesSigningSubmittedRequest(SessionState sessionState, int requestId) {
    send(createEsigningSigningSubmittedRequest(requestId, sessionKey, sessionState), sessionState);
  }

  @Override
  public boolean sendReconnectRequest() {
    InsightsTracker.recordEvent2("RECONNECT*");
    // Sent with no state; send starts the reconnect timeout for it and does not store it for
    // replay.
    return send(createReconnectRequest(getNextRequestID(), sessionKey), null);
  }

  @Override
  public void sendSecurityFeatureRequest(SessionState sessionState, byte[] imageData,
      Corners corners, int id, long timestamp) {
    send(createSecurityFeatureRequest(id, sessionKey, sessionState, imageData, corners, timestamp),
        sessionState);
  }

  @Override
  public void sendSegmentationRequest(SessionState sessionState, byte[] imageData, int id) {
    send(
        createSegmentationRequest(id, imageData, sessionKey, sessionState, false, false),
        sessionState);
  }

  @Override
  public void sendShowDocumentInstructionRequest(int requestId, SessionState sessionState) {
    send(createDocumentInstructionRequest(requestId, sessionKey), sessionState);
  }

  @Override
  public void sendStartDocumentComponentRequest(int requestId, SessionState sessionState) {
    send(createStartDocumentComponentRequest(requestId, sessionKey, sessionState), sessionState);
  }

  @Override
  public void sendStartRequest() {
    String serverVersion = IDnowDataStorageManager.getInstance().getServerWebsocketVersion();
    boolean isMinVersionReached = false;

    // device features are only sent to servers running version 2.12.0 or newer
    if (!StringUtils.isEmpty(serverVersion)) {
      try {
        String[] version = serverVersion.split("\\.");
        if (version != null && version.length == 3) {
          int[] versionInt = new int[3];
          int[] minimumSupportedVersion = new int[]{2, 12, 0};
          // Compares major, minor and patch in turn: an equal part moves on, a greater part
          // accepts and a smaller part stops. Examples: "2.11.5" stops at 11 < 12 and stays false;
          // "2.13.0" accepts at 13; "2.12.0" accepts only after all three parts match; "2.12" has
          // two parts and is never compared.
          for (int i = 0; i < 3; i++) {
            versionInt[i] = Integer.parseInt(version[i]);
            if (versionInt[i] == minimumSupportedVersion[i]) {
              if (i == 2) {
                isMinVersionReached = true;
              }
              continue;
            } else if (versionInt[i] > minimumSupportedVersion[i]) {
              isMinVersionReached = true;
            }
            break;
          }
        }
      } catch (Exception e) {
        // A non-numeric part reached before a decision leaves the result false, so the plain start
        // request is sent.
        e.printStackTrace();
      }
    }

    StartRequest request;
    if (isMinVersionReached) {
      List<DeviceFeature> deviceFeatures = new ArrayList<>();
      deviceFeatures.add(DeviceFeature.SECURITY_FEATURE_RECORDING);
      deviceFeatures.add(DeviceFeature.LIVENESS_RECORDING);
      deviceFeatures.add(DeviceFeature.BELLERA_LIVENESS);
      if (IDnowCustomerConfig.getInstance().isOtpFeatureAvailable()) {
        deviceFeatures.add(DeviceFeature.OTP_AUTH);
      }
      // NFC is offered only when the device has an NFC adapter and the ReadID helper reports NFC
      // as available.
      if (NfcAdapter.getDefaultAdapter(IDnowOrchestrator.getAppContext()) != null
          && IDnowReadIDVizHelper.INSTANCE.isReadIDNFCAvailable()) {
        deviceFeatures.add(DeviceFeature.NFC);
      }
      Platform platform = Platform.ANDROID_IDNOW;
      // ANDROID_SDK replaces ANDROID_IDNOW when IDnowNfc.isSdkUsedInClientApp() returns true.
      if (IDnowNfc.isSdkUsedInClientApp()) {
        platform = Platform.ANDROID_SDK;
      }
      request =
          createStartRequest(getNextRequestID(), sessionKey, platform, deviceFeatures);
    } else {
      // Servers with an empty, unparsable or older version get a start request with no platform
      // and no device features.
      request = createStartRequest(getNextRequestID(), sessionKey, null, null);
    }
    // Stored with state START, so sendLastRequest can resend it after a reconnect.
    send(request, SessionState.START);
  }

  @Override
  public void sendSubmitUserInputRequest(SessionState sessionState,
      List<UserInputResult> resultList, int id) {
    send(createSaveDocumentDataRequest(id, sessionKey, sessionState, resultList), sessionState);
  }

  @Override
  public void sendTrackingConfirmationRequest(SessionState sessionState, boolean isConfirmed,
      int requestId) {
    send(createTrackingConfirmationRequest(requestId, sessionKey, sessionState, isConfirmed),
        sessionState);
  }

  @Override
  public void sendBelleraLivenessRequest(int requestId, SessionState sessionState, byte[] sessions,
      String maxScoreFile) {
    send(
        createBelleraLivenessRequest(requestId, sessionKey, sessionState, sessions, maxScoreFile),
        sessionState);
  }

  @Override
  public void setOnNetworkError(Runnable onNetworkError) {
    this.onNetworkError = onNetworkError;
  }

  public void websocketFailed(String errorMessage) {
    IDnowOrchestrator sdkInstance = IDnowOrchestrator.getInstance();
    // Reached from the listener's onFailure; services are stopped before any reconnect attempt.
    if (sdkInstance.serviceController != null) {
      sdkInstance.serviceController.stopAllServices();
    }
    try {
      // The sleep blocks the calling thread for a second before reconnecting; an interruption only
      // cuts the wait short.
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      ex.getMessage();
    }
    // Clearing both flags is what lets connect request a new socket, while mSocket still points at
    // the failed one until then.
    open = false;
    isOpenWsCalled = false;

    // A socket closed through disconnect is not reopened here.
    if (!isForceDisconnectWebsocket) {
        connect();
    }
  }

  /**
   * update receives each non-empty binary frame as the raw packed bytes, without decoding.
   */
  public interface ResponseListener {

    void onWebSocketOpen();

    void update(byte[] response);
  }
}
