/*
 * Turns session steps carried by web socket updates into fragments, camera work and FaceTec or
 * ReadID launches. messageHandler stores each update's answered step (currentState) and requested
 * step (sessionState), queues its feedback in MainPresenter, then calls handleSessionResponse
 * unless pendingRetry defers it. handleSessionResponse reads the typed reply and usually calls
 * navigateToState, which shows a screen or dispatches a StateEvent to IDnowOrchestrator and
 * records previousState for isStateChanged. onTrackingResult maps tracked card corners into
 * preview pixels for the border, and external FaceTec and ReadID results return through
 * onActivityResult and onResume. initViews builds the tracking listener before startSession wires
 * socket, tracker and service thread.
 */
package de.valvidex.core.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.facetec.sdk.FaceTecCancelButtonCustomization;
import com.facetec.sdk.FaceTecCustomization;
import com.facetec.sdk.FaceTecFaceScanResultCallback;
import com.facetec.sdk.FaceTecSDK;
import com.facetec.sdk.FaceTecSessionActivity;
import com.facetec.sdk.FaceTecSessionResult;
import com.facetec.sdk.FaceTecSessionStatus;
import com.facetec.sdk.FaceTecVocalGuidanceCustomization;
import com.pelmelin.core.ReadID;
import com.pelmelin.core.configuration.MRZResultMode;
import com.pelmelin.core.configuration.NFCResultMode;
import com.pelmelin.core.results.NFCChipSupport;
import com.pelmelin.mrz.results.MRZResult;
import com.pelmelin.nfc.results.NFCResult;

import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.FaceComparisonResponse;
import de.valvidex.ai.websocket.FaceTecLivenessResponse;
import de.valvidex.ai.websocket.LookLeftFaceImageVerificationResponse;
import de.valvidex.ai.websocket.LookRightFaceImageVerificationResponse;
import de.valvidex.ai.websocket.OcrResponse;
import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SecurityFeatureResponse;
import de.valvidex.ai.websocket.SecurityFeatureShowFrontInstructionResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.ShowFacetecInstructionResponse;
import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureResponse;
import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentResponse;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.core.AbstractWebSocketMessage;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.emiratesnfc.StartEmiratesNfcComponentResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;
import de.valvidex.ai.websocket.nfc.StartNfcComponentResponse;
import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.capture.CaptureController;
import de.valvidex.core.capture.VideoRecorder;
import de.valvidex.core.capture.frame.FrameCaptureCallback;
import de.valvidex.core.capture.frame.FrameCaptureListener;
import de.valvidex.core.capture.frame.FrameCaptureRequest;
import de.valvidex.core.capture.tensorflow.DetectionResult;
import de.valvidex.core.capture.tensorflow.IDnowTFOverlayView;
import de.valvidex.core.capture.video.RecorderService;
import de.valvidex.core.data.DocumentListEntry;
import de.valvidex.core.data.DocumentListItem;
import de.valvidex.core.data.FrameDataSource;
import de.valvidex.core.data.FrameListener;
import de.valvidex.core.data.FrameSize;
import de.valvidex.core.data.ResultCache;
import de.valvidex.core.data.TrackerSink;
import de.valvidex.core.data.rest.IDnowQesApprovalPhrase;
import de.valvidex.core.dto.DelayedStateEvent;
import de.valvidex.core.dto.DocumentImageEvent;
import de.valvidex.core.dto.FeedbackMessage;
import de.valvidex.core.dto.OcrResultEvent;
import de.valvidex.core.dto.SessionConfig;
import de.valvidex.core.dto.SessionStateWithMessage;
import de.valvidex.core.dto.SessionUpdate;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.dto.TrackingStateEvent;
import de.valvidex.core.facetec.FaceTecCleanup;
import de.valvidex.core.facetec.FaceTecConstants;
import de.valvidex.core.facetec.FaceTecLicense;
import de.valvidex.core.facetec.FaceTecSession;
import de.valvidex.core.facetec.FaceTecSessionListener;
import de.valvidex.core.network.ConnectivityListener;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.network.WebSocketConnection;
import de.valvidex.core.nfc.NfcUtils;
import de.valvidex.core.processing.IDnowOnTrackingListener;
import de.valvidex.core.processing.IDnowTracker;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.processing.IDnowTrackingResult;
import de.valvidex.core.services.ServiceController;
import de.valvidex.core.store.FontStore;
import de.valvidex.core.ui.emirates.IDnowEmiratesNfcActivity;
import de.valvidex.core.ui.main.ApprovalFragment;
import de.valvidex.core.ui.main.ApprovalOtpFragment;
import de.valvidex.core.ui.main.BankTransferEndFragment;
import de.valvidex.core.ui.main.BankTransferFragment;
import de.valvidex.core.ui.main.CancellationFragment;
import de.valvidex.core.ui.main.CaptureFragment;
import de.valvidex.core.ui.main.CaptureHintRunnable;
import de.valvidex.core.ui.main.ClassificationFragment;
import de.valvidex.core.ui.main.ConfirmationFragment;
import de.valvidex.core.ui.main.ConsentFragment;
import de.valvidex.core.ui.main.DocumentCaptureFragment;
import de.valvidex.core.ui.main.DocumentListAdapter;
import de.valvidex.core.ui.main.DocumentListFragment;
import de.valvidex.core.ui.main.ExitFragment;
import de.valvidex.core.ui.main.FaceCaptureFragment;
import de.valvidex.core.ui.main.FaceIntermediateFragment;
import de.valvidex.core.ui.main.FaceTecFragment;
import de.valvidex.core.ui.main.FinishFragment;
import de.valvidex.core.ui.main.ManualClassificationFragment;
import de.valvidex.core.ui.main.NfcFragment;
import de.valvidex.core.ui.main.OcrConfirmFragment;
import de.valvidex.core.ui.main.OtpFragment;
import de.valvidex.core.ui.main.PermissionFragment;
import de.valvidex.core.ui.main.RedirectFragment;
import de.valvidex.core.ui.main.SigningDataFragment;
import de.valvidex.core.ui.main.StartFragment;
import de.valvidex.core.ui.main.VideoSelfieFragment;
import de.valvidex.core.ui.main.WaitFragment;
import de.valvidex.core.ui.presenters.MainPresenter;
import de.valvidex.core.ui.presenters.SessionPresenter;
import de.valvidex.core.ui.viewinterface.MainView;
import de.valvidex.core.ui.views.BorderState;
import de.valvidex.core.ui.views.IDnowIDCardBorder;
import de.valvidex.core.ui.views.LoaderView;
import de.valvidex.core.ui.views.ResultPresenter;
import de.valvidex.core.util.ActivityFlags;
import de.valvidex.core.util.AnalyticsLogger;
import de.valvidex.core.util.AnimationUtils;
import de.valvidex.core.util.CameraPermissionUtils;
import de.valvidex.core.util.HomogeneousPoint;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localizer;
import de.valvidex.core.util.Matrix3x3;
import de.valvidex.core.util.ObjectUtils;
import de.valvidex.core.util.ReadIdConfigUtils;
import de.valvidex.core.util.SettingsRepository;
import de.valvidex.core.util.SnackbarUtils;
import de.valvidex.insights.Insights;
import de.valvidex.render.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.galtatia.ocr.engine.mrz.MRZData;

/**
 * Every session screen is a fragment placed into content_main, and this activity decides which one
 * to show. Three state fields drive it: currentState is the step the latest update answers,
 * sessionState is the step that update asks for next, and previousState is the last step
 * navigateToState acted on. Most handlers act only once per step by comparing previousState with
 * sessionState through isStateChanged.
 */
public class IDnowActivity extends IDnowBaseActivity implements FaceTecSessionListener, CaptureController.CaptureControllerListener,
        FrameCaptureListener {
    /**
     * Static flag shared by every instance: the first ESIGNING_GET_APPROVAL_PHRASES reply with
     * phrases sets it, and while it stays true later replies of that step skip the whole contract
     * and PDF handling. This class only ever sets it to true.
     */
    public static final AtomicBoolean sessionFlagCounter = new AtomicBoolean(false);
    /**
     * Document type name from the START_DOCUMENT_COMPONENT reply; handed to each new
     * DocumentCaptureFragment under the key document_type.
     */
    public String documentTypeName;
    /**
     * The SessionConfig singleton captured in initViews; it is null until initViews runs, and the
     * document component branches that write userInputFields rely on it.
     */
    public SessionConfig sessionConfig;
    /**
     * Options from the FRONT_CLASSIFICATION reply, kept so the manual classification step can hand
     * them to ManualClassificationFragment through its STORE.
     */
    public Map<String, DocumentOption> documentOptions;
    /**
     * OCR fields of the last FRONT_OCR or BACK_OCR reply; OCR_CONFIRMATION shows
     * OcrConfirmFragment only when this is non-null and non-empty, and otherwise confirms
     * directly.
     */
    public List<OcrResult> ocrResults;
    /**
     * Set when the liveness instruction screen is shown for a new step.
     */
    public boolean livenessInstructionShown;
    public IDnowOrchestrator orchestrator;
    /**
     * Receives network availability changes; the network callback null-checks it and calls it on
     * the UI thread.
     */
    public ConnectivityListener connectivityListener;
    /**
     * Cleared whenever segmentation restarts.
     */
    public boolean segmentationPending;
    /**
     * Written only through setTrackingStarted.
     */
    public boolean trackingStarted;
    /**
     * While true, messageHandler does not act on new updates and sets pendingRetry instead; it is
     * set when a disallowed document forces the manual classification screen and cleared by
     * restartSegmentation.
     */
    public boolean manualClassificationShown;
    /**
     * Holds the feedback message queue and the documentNotAllowed flag that messageHandler fills
     * from each update; created in initViews.
     */
    public MainPresenter mainPresenter;
    /**
     * The step navigateToState last handled, written at its end; an early return because the
     * activity is busy leaves it unchanged.
     */
    public SessionState previousState;
    public SessionPresenter sessionPresenter;
    /**
     * The latest SessionUpdate received by messageHandler; restartSegmentation and
     * resumeAfterDialog replay it after a dialog or a busy phase held it back.
     */
    public SessionUpdate pendingResponse;
    public LoaderView loaderView;
    public ResultPresenter resultPresenter;
    /**
     * One-shot bypass: when true, shouldDeferState returns false and clears it, and the
     * look-left/right step shows its intermediate screen even when the step did not change.
     */
    public boolean transitionLocked;
    /**
     * Read from settings in SHOW_FACE_COMPARISON_INSTRUCTION; when true the frontal face step
     * shows FaceIntermediateFragment type 1 instead of the timed face capture.
     */
    public boolean faceComparisonDirect;
    /**
     * Holds the corners last reported by onCornersDetected plus the per-edge colours and
     * top/bottom Y values onTrackingResult uses when drawing the tracked card border.
     */
    public BorderState borderState;
    /**
     * Copied from the manual security feature setting each time a security feature step starts;
     * decides how failed tracks mark the feature as detected.
     */
    public boolean showSecurityFeature;
    /**
     * Which capture screen layout was last chosen. 3 marks that the security feature capture
     * ended, so finishRecordingUpload and the tracking confirmation steps remove CaptureFragment;
     * 10, 11 and 12 are the values used when CaptureFragment is shown or updated.
     */
    public int fragmentType;
    /**
     * Set through getAndSet when the frontal face step first shows FaceCaptureFragment, so later
     * frontal updates reuse that fragment; cleared when FACE_LIVENESS removes it.
     */
    public AtomicBoolean flowInProgress;
    /**
     * Main-looper handler created in onCreate: what 1 carries a SessionUpdate, what 2 fails the
     * session with E170.
     */
    public Handler messageHandler;
    /**
     * View that draws the tracked card outline above the camera preview.
     */
    public IDnowIDCardBorder idCardBorder;
    public IDnowTFOverlayView tfOverlay;
    /**
     * Camera preview whose size scales tracked frame coordinates and whose first child
     * captureFrame copies pixels from.
     */
    public PreviewView cameraPreview;
    public TextView titleText;
    public TextView subtitleText;
    /**
     * Created in initViews after startSession, so it is still null while startSession runs from
     * initViews.
     */
    public CaptureController captureController;
    /**
     * Set by startSession from the orchestrator's client; onDestroy disconnects it and sets it
     * back to null.
     */
    public WebSocketClient webSocketClient;
    /**
     * Created in initNetworkCallback and registered on the tracker by startSession, so
     * initNetworkCallback must run first or a null listener would be registered.
     */
    public IDnowOnTrackingListener trackingListener;
    /**
     * The step the latest update answers; handleSessionResponse switches on it.
     */
    public SessionState currentState;
    /**
     * The step the latest update asks for next; navigateToState is called with it in most paths.
     */
    public SessionState sessionState;
    /**
     * The running FaceTec session; its callback and scanSucceeded flag link the liveness reply to
     * the FaceTec activity result.
     */
    public FaceTecSession faceTecSession;
    public LottieAnimationView closeAnimation;
    public LottieAnimationView statusAnimation;
    public ConstraintLayout loaderLayout;
    public DocumentType idDocumentType;
    public RelativeLayout rootLayout;
    public ConstraintLayout contentLayout;
    /**
     * True while the security feature capture is being torn down; blocks repeated teardown, border
     * updates in tracking steps and re-entry into the security feature step.
     */
    public boolean transitioning;
    /**
     * Success flag of the latest tracking result; applySecurityFeatureResult reads it later on the
     * UI thread.
     */
    public boolean ocrSuccessful;
    /**
     * True from the start of a security feature step until the first successful tracked result
     * there or the step's reply.
     */
    public boolean securityFeaturePending;
    /**
     * ReadID result fields saved by onActivityResult and consumed by onResume, which handles them
     * once the activity is visible again.
     */
    public int activityResultCode;
    public CountDownTimer timeoutTimer;
    public int activityRequestCode;
    /**
     * Time the look-left/right step was entered; result screens are shown no earlier than 3000 ms
     * after it.
     */
    public long startTimeMillis;
    public Intent activityResultData;
    public final String tag;
    /**
     * Starts true; cleared when the border becomes visible during tracking or capture mode is set.
     */
    public boolean instructionPending;
    /**
     * Set when an update arrived while the activity was busy or manual classification was showing;
     * resumeAfterDialog replays the held update.
     */
    public boolean pendingRetry;
    /**
     * Set when navigateToState was refused because the activity was busy; resumeAfterDialog then
     * navigates again after 300 ms.
     */
    public boolean pendingResume;
    /**
     * Makes finishRecordingUpload run only once per activity instance.
     */
    public boolean uploadStarted;
    /**
     * True while a ReadID MRZ or NFC activity runs, so onPause keeps the connection and tracker
     * alive; cleared when its result arrives.
     */
    public boolean readIdInProgress;
    /**
     * Set when the MRZ scanning step is shown; the NFC data verification step that follows then
     * starts NFC reading directly instead of showing NfcFragment.
     */
    public boolean nfcVerificationRequested;
    /**
     * True while the FaceTec flow or its recording permission screen is active; keeps onPause from
     * disconnecting.
     */
    public boolean faceTecRunning;
    /**
     * Consecutive ReadID failures; reset to 0 on each successful result and compared with the
     * configured maximum in retryOrFail.
     */
    public int nfcRetryCount;
    /**
     * True while a liveness reply should be passed to the FaceTec callback; cleared when a FaceTec
     * activity result with data arrives.
     */
    public boolean videoSelfieEnabled;
    /**
     * Set by handleDeferredState; while true a repeated FACETEC_LIVENESS step does not restart the
     * scan. SHOW_FACETEC_INSTRUCTION resets it.
     */
    public boolean faceTecInstructionShown;
    /**
     * Number of empty approval phrase replies retried so far; at 10 the session is aborted.
     * BANKTRANSFER_START resets it.
     */
    public int approvalPhraseRetries;
    /**
     * Next steps for which a classification reply is held back by shouldDeferState.
     */
    public final ArrayList<SessionState> segmentationStates;
    /**
     * Next steps for which a document image capture reply is held back by shouldDeferState.
     */
    public final ArrayList<SessionState> captureStates;
    /**
     * Set by onActivityResult for request codes 100 and 101 so onResume processes the stored
     * ReadID result exactly once.
     */
    public boolean readIdResultPending;

    /**
     * Only per-instance defaults are set here; views, presenters, controllers and the handler are
     * created later in onCreate and initViews.
     */
    public IDnowActivity() {
        tag = "IDnowActivity";
        instructionPending = true;
        pendingRetry = false;
        pendingResume = false;
        uploadStarted = false;
        readIdInProgress = false;
        nfcVerificationRequested = false;
        faceTecRunning = false;
        nfcRetryCount = 0;
        videoSelfieEnabled = true;
        faceTecInstructionShown = false;
        approvalPhraseRetries = 0;
        segmentationStates = new ArrayList<>(Arrays.asList(SessionState.FRONT_SEGMENTATION,
                SessionState.BACK_SEGMENTATION));
        captureStates = new ArrayList<>(Arrays.asList(SessionState.FRONT_SEGMENTATION,
                SessionState.BACK_SEGMENTATION, SessionState.FRONT_CLASSIFICATION,
                SessionState.BACK_CLASSIFICATION));
        readIdResultPending = false;
    }

    /**
     * Builds the network callback held by the base activity and the tracking listener. initViews
     * calls it before startSession, which registers trackingListener on the tracker, so the order
     * matters.
     */
    public final void initNetworkCallback() {
        // Reconnects the web socket and informs the connectivity listener on network changes
        this.networkCallback = new ConnectivityManager.NetworkCallback() {
            // May run off the UI thread, so only the socket reconnect happens here and the
            // listener call is posted to the UI thread.
            @Override
            public void onAvailable(Network network) {
                WebSocketClient client = IDnowActivity.this.webSocketClient;
                if (client != null) {
                    WebSocketConnection connection = (WebSocketConnection) client;
                    // Reconnects only when the connection reports it is not connected, so an open
                    // socket is left alone when a network becomes available.
                    if (!connection.connected) {
                        connection.connect();
                    }
                }
                IDnowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ObjectUtils.isNotNull(IDnowActivity.this.connectivityListener)) {
                            IDnowActivity.this.connectivityListener.onNetworkAvailable();
                        }
                    }
                });

            }

            // Only informs the listener; the socket itself is left to the connection and its
            // onConnectionLost hook.
            @Override
            public void onLost(Network network) {
                IDnowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ObjectUtils.isNotNull(IDnowActivity.this.connectivityListener)) {
                            IDnowActivity.this.connectivityListener.onNetworkLost();
                        }
                    }
                });
            }
        };

        // Tracker results arrive here and are forwarded to onTrackingResult; created once so the
        // same instance is added to the tracker.
        this.trackingListener = (frameSize, trackingResult) -> {
            IDnowActivity.this.onTrackingResult(frameSize, trackingResult);
        };

    }

    /**
     * Maps the tracked card outline from tracker target space into preview pixels and draws it,
     * then updates the security feature state. The target corners (0,0), (W-1,0), (W-1,H-1) and
     * (0,H-1) go through the result's homography, are normalized, then scaled by preview size over
     * frame size. Results that are null or arrive after the capture controller stopped are
     * dropped.
     */
    private void onTrackingResult(FrameSize frameSize, IDnowTrackingResult trackingResult) {
        if (trackingResult == null) {
            return;
        }
        CaptureController captureController = this.captureController;
        if (captureController != null && captureController.isStopped()) {
            return;
        }
        this.ocrSuccessful = trackingResult.successful();
        if (trackingResult.successful()) {
            // Without a tracker both sizes fall back to 1, so right and bottom are 0 and all four
            // corners start as the same point.
            int traceWidth = IDnowOrchestrator.getInstance().tracker != null
                    ? IDnowOrchestrator.getInstance().tracker.getTargetWidth() : 1;
            int traceHeight = IDnowOrchestrator.getInstance().tracker != null
                    ? IDnowOrchestrator.getInstance().tracker.getTargetHeight() : 1;
            float right = traceWidth - 1;
            float bottom = traceHeight - 1;
            HomogeneousPoint p1 = new HomogeneousPoint(0.0F, 0.0F, 1.0F);
            HomogeneousPoint p2 = new HomogeneousPoint(right, 0.0F, 1.0F);
            HomogeneousPoint p3 = new HomogeneousPoint(right, bottom, 1.0F);
            HomogeneousPoint p4 = new HomogeneousPoint(0.0F, bottom, 1.0F);

            p1 = trackingResult.getHomography().multiply(p1);
            p1 = p1.normalize();

            p2 = trackingResult.getHomography().multiply(p2);
            p2 = p2.normalize();

            p3 = trackingResult.getHomography().multiply(p3);
            p3 = p3.normalize();

            p4 = trackingResult.getHomography().multiply(p4);
            p4 = p4.normalize();

            // Frame-to-preview scale per axis. Example: a 720x1280 frame in a 1080x1920 preview
            // gives scaleX = scaleY = 1.5, so a corner at (100, 200) lands at (150, 300). The
            // float cast keeps the division from truncating.
            final float scaleY = (float) cameraPreview.getHeight() / frameSize.height;
            final float scaleX = (float) cameraPreview.getWidth() / frameSize.width;
            // Diagonal matrix with 1 in the last slot, so only x and y are scaled and the third
            // coordinate stays as it is.
            Matrix3x3 scale = new Matrix3x3(scaleX, 0.0F, 0.0F, 0.0F, scaleY, 0.0F, 0.0F, 0.0F, 1.0F);
            p1 = scale.multiply(p1);
            p2 = scale.multiply(p2);
            p3 = scale.multiply(p3);
            p4 = scale.multiply(p4);

            // Corners receives top-left, top-right, bottom-left and bottom-right in that order, so
            // in the comparisons below corner 3 is the bottom-left and corner 4 the bottom-right.
            Corners corners = new Corners(p1.getX(), p1.getY(),
                    p2.getX(), p2.getY(), p4.getX(), p4.getY(),
                    p3.getX(), p3.getY());

            // Colour for all four edges when no detected corners exist yet.
            int color = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_TRACKING);

            // Compares the tracked outline with the corners last detected by onCornersDetected.
            // Each edge starts in the tracking colour and switches to the normal border colour
            // when the tracked corner lies outside the detected one: left corners further left,
            // right corners further right.
            if (this.borderState.corners != null) {
                // color change for the lines
                this.borderState.colorX1 = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_TRACKING);
                this.borderState.colorX2 = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_TRACKING);
                this.borderState.colorX4 = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_TRACKING);
                this.borderState.colorX3 = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_TRACKING);
                // check for border boundary
                if (corners.getX1() < this.borderState.corners.getX1())
                    this.borderState.colorX1 = ThemeColors.getColor(ThemeColors.ThemeColor.IDCARD_BORDER_NORMAL);
                // Example: a detected top-right X of 900 and a tracked X of 930 turns the
                // top-right edge to IDCARD_BORDER_NORMAL.
                if (corners.getX2() > this.borderState.corners.getX2())
                    this.borderState.colorX2 = ThemeColors.getColor(ThemeColors.ThemeColor.IDCARD_BORDER_NORMAL);
                if (corners.getX4() > this.borderState.corners.getX4())
                    this.borderState.colorX4 = ThemeColors.getColor(ThemeColors.ThemeColor.IDCARD_BORDER_NORMAL);
                if (corners.getX3() < this.borderState.corners.getX3())
                    this.borderState.colorX3 = ThemeColors.getColor(ThemeColors.ThemeColor.IDCARD_BORDER_NORMAL);
                // if y coordinates of first rectangle lower than new rectangle, we keep old y coordinates
                if (this.borderState.corners.getY1() <= corners.getY1()) {
                    // The tracked top is at or below the detected top, so the detected corners are
                    // drawn and only the bottom edge may extend to the larger (lower on screen) Y.
                    // Example: detected Y3 = 800 with tracked 780 keeps 800; tracked 820 would be
                    // drawn instead.
                    if (corners.getY3() <= this.borderState.corners.getY3()) {
                        this.borderState.bottomY3 = this.borderState.corners.getY3();
                        this.borderState.bottomY4 = this.borderState.corners.getY4();
                    } else {
                        this.borderState.bottomY3 = corners.getY3();
                        this.borderState.bottomY4 = corners.getY4();
                    }
                    this.idCardBorder.drawBorder((float) this.borderState.corners.getX1(), (float) this.borderState.corners.getY1(), (float) this.borderState.corners.getX2(), (float) this.borderState.corners.getY2(), (float) this.borderState.corners.getX3(), (float) this.borderState.bottomY3, (float) this.borderState.corners.getX4(), (float) this.borderState.bottomY4, this.borderState.colorX1, this.borderState.colorX2, this.borderState.colorX3, this.borderState.colorX4);
                } else {
                    // In this branch the tracked top lies above the detected top, so the tracked
                    // top Y values are drawn together with the detected X values and bottom
                    // corners.
                    if (corners.getY1() > this.borderState.corners.getY1()) {
                        this.borderState.topY1 = this.borderState.corners.getY1();
                        this.borderState.topY2 = this.borderState.corners.getY2();
                    } else {
                        this.borderState.topY1 = corners.getY1();
                        this.borderState.topY2 = corners.getY2();
                    }
                    this.idCardBorder.drawBorder((float) this.borderState.corners.getX1(), (float) this.borderState.topY1, (float) this.borderState.corners.getX2(), (float) this.borderState.topY2, (float) this.borderState.corners.getX3(), (float) this.borderState.corners.getY3(), (float) this.borderState.corners.getX4(), (float) this.borderState.corners.getY4(), this.borderState.colorX1, this.borderState.colorX2, this.borderState.colorX3, this.borderState.colorX4);
                }
            } else {
                // first box, no values to compare
                this.idCardBorder.drawBorder((float) corners.getX1(), (float) corners.getY1(), (float) corners.getX2(), (float) corners.getY2(), (float) corners.getX3(), (float) corners.getY3(), (float) corners.getX4(), (float) corners.getY4(), color, color, color, color);
            }
            // The border is shown only during OCR and front security feature steps without a
            // running teardown; in other steps a successful track leaves visibility unchanged.
            if (isTrackingState()) {
                updateBorderVisibility(true);
            }
        } else {
            // A failed track hides the border and brings back the capture guidance.
            updateBorderVisibility(false);
        }

        // In tracking steps the security feature state is updated on the UI thread for each
        // result, successful or not.
        if (isTrackingState()) {
            runOnUiThread(() -> IDnowActivity.this.applySecurityFeatureResult());
        } else {
            // During the front security instruction the border is hidden, even after a successful
            // track.
            if (this.sessionState != null && this.sessionState == SessionState.SHOW_FRONT_SECURITY_INSTRUCTION) {
                updateBorderVisibility(false);
            }
        }
    }


    /**
     * Stores the detector's corners as the reference for onTrackingResult's edge colouring and
     * passes the detection plus the visible capture area to the recorder overlay. The capture
     * rectangle comes from a visible CaptureFragment, otherwise from a visible
     * DocumentCaptureFragment, otherwise it is null.
     */
    public void onCornersDetected(Corners corners, DetectionResult detection) {
        BorderState borderState = this.borderState;
        borderState.corners = corners;
        CaptureController captureController = this.captureController;
        IDnowTFOverlayView tfOverlay = this.tfOverlay;
        CaptureFragment captureFragment = CaptureFragment.find(borderState.activity);
        RectF rectF;
        if (captureFragment != null && captureFragment.isVisible()) {
            rectF = captureFragment.getCaptureRect();
        } else {
            DocumentCaptureFragment documentFragment = DocumentCaptureFragment.find(borderState.activity);
            rectF = documentFragment != null && documentFragment.isVisible() ? documentFragment.getCaptureRect() : null;
        }
        // captureController must already exist here; only a missing recorder is tolerated.
        VideoRecorder videoRecorder = captureController.recorder;
        if (videoRecorder != null) {
            videoRecorder.updateOverlay(tfOverlay, detection, rectF);
        }
    }

    /**
     * Switches the controller to lens value 1 and restarts the camera only when shouldSwitchCamera
     * reports a change is needed; force is passed on to both calls.
     */
    public final void startSegmentation(boolean force) {
        CaptureController captureController = this.captureController;
        if (captureController.shouldSwitchCamera(1, force, false)) {
            captureController.cameraConfig.lens = 1;
            captureController.startCamera(force, false);
        }
    }


    /**
     * True when a DocumentCaptureFragment exists and reports ready; onPause uses it to keep the
     * connection during additional document capture.
     */
    public final boolean isAdditionalDocumentReady() {
        DocumentCaptureFragment fragment = DocumentCaptureFragment.find(this);
        return fragment != null && fragment.ready;
    }

    /**
     * In the additional document capture step the step is dispatched directly; otherwise the next
     * screen is built on the UI thread, reading sessionState at that later moment.
     */
    public void showNextCaptureScreen() {
        if (this.sessionState != null && this.sessionState == SessionState.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE) {
            IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(this.sessionState, null));
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SessionState state = IDnowActivity.this.sessionState;
                    // The frontal face step gets the intermediate face screen type 2; any other
                    // step gets the document capture screen type 1.
                    if (state != null && state == SessionState.FACE_FRONTAL_IMAGE_VERIFICATION) {
                        showIntermediateFragment(state, 2);
                    } else {
                        showDocumentCaptureFragment(state, 1);
                    }
                }
            });
        }
    }

    /**
     * Resets the segmentation flags, including manualClassificationShown, removes WaitFragment and
     * replays the held update. transitionLocked is set before the replay so shouldDeferState lets
     * that update through instead of postponing it again.
     */
    public void restartSegmentation() {
        this.idCardBorder.setElevation(1.0F);
        this.borderState.setTrackingEnabled(true);
        this.segmentationPending = false;

        // Capture resumes only in a segmentation step with a running controller, and the recorder
        // must exist in that case.
        if (this.sessionState != null
                && (this.sessionState == SessionState.FRONT_SEGMENTATION
                || this.sessionState == SessionState.BACK_SEGMENTATION)
                && !this.captureController.isStopped()) {
            showPositionHint();
            this.captureController.recorder.resumeCapture();
        }

        this.manualClassificationShown = false;
        FragmentNavigator.remove(this, WaitFragment.class);
        this.transitionLocked = true;
        handleResponseIfNext(this.pendingResponse);
    }

    /**
     * Switches to lens value 0 when shouldSwitchCamera asks for it, then clears
     * instructionPending. Called before face, liveness and FaceTec screens.
     */
    public final void setCaptureMode(boolean videoMode) {
        CaptureController captureController = this.captureController;
        if (captureController.shouldSwitchCamera(0, videoMode, false)) {
            captureController.cameraConfig.lens = 0;
            captureController.startCamera(videoMode, false);
        }

        setInstructionMode(false);
    }

    public final void setInstructionMode(boolean show) {
        if (show) {
            this.instructionPending = true;
        } else {
            this.instructionPending = false;
        }
    }

    /**
     * Starts recording only when a recorder exists and is not already recording, so repeated calls
     * do not restart it; stopping just needs a recorder.
     */
    public void setCameraRecording(boolean start) {
        if (start) {
            VideoRecorder vr = this.captureController.recorder;
            if (vr != null && !vr.isRecording()) {
                this.captureController.recorder.startRecording();
            }

        } else {
            VideoRecorder vr = this.captureController.recorder;
            if (vr != null) {
                vr.stopRecording();
            }
        }
    }

    /**
     * Toggles the close button animation (closeAnimation); the loader layout itself is handled by
     * loaderView.
     */
    public final void setLoaderVisible(boolean visible) {
        if (visible) {
            this.closeAnimation.setVisibility(View.VISIBLE);
        } else {
            this.closeAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the session locally as cancelled: logs the step the user was in, stops RecorderService
     * and hands a CANCELLED result carrying the reason to the orchestrator together with the
     * content_main container id.
     */
    public void cancelFlow(String error) {
        StringBuilder builder = com.facetec.sdk.a0.a("Cancel at ");
        Object state = this.sessionState;
        // An unset step is logged as an empty suffix instead of the text null.
        AnalyticsLogger.logEvent(builder.append(state == null ? "" : state).toString());

        stopService(new Intent(IDnowActivity.this, RecorderService.class));

        IDnowResult result = new IDnowResult(IDnowResult.ResultType.CANCELLED, error);
        IDnowOrchestrator.getInstance().cancel(this, R.id.content_main, error, result);
    }

    /**
     * With a socket client an abort request carrying the reason is sent and an AbortCountDownTimer
     * is started with arguments 500 and 1000 ms and the same reason; onDestroy cancels that timer.
     * Without a client the abort is reported to the orchestrator and the flow is cancelled at
     * once.
     */
    public void abortSession(String value) {
        WebSocketClient client = this.webSocketClient;
        if (client != null) {
            WebSocketConnection connection = (WebSocketConnection) client;
            Thread.currentThread().getId();
            // The request uses the connection's next message id and its current token.
            connection.send(RequestFactory.createAbortRequest(connection.nextMessageId(), connection.token, value), null);
            this.timeoutTimer = new AbortCountDownTimer(this, 500L, 1000L, value);
            this.timeoutTimer.start();
        } else {
            IDnowOrchestrator.getInstance().notifyAbort(value);
            cancelFlow(value);
        }
    }

    /**
     * Handles the cancel dialog answer. true aborts with the reason; false resumes: the
     * camera-denied reason requests the camera permission again, the FaceTec step shows its
     * instruction screen again, and any other case replays what resumeAfterDialog finds pending.
     * choice is unboxed, so it must not be null.
     */
    private void onCancellationChoice(Boolean choice, String reason) {
        FragmentNavigator.remove(this, CancellationFragment.class);

        if (choice) {
            abortSession(reason);
        } else {
            // reason must be non-null here, since equals is called on it.
            if (reason.equals("USER_CANCELLATION_CAMERA_ACCESS_DENIED")) {
                CameraPermissionUtils.requestCameraPermission(this);
            } else if (sessionState == SessionState.FACETEC_LIVENESS) {
                startFaceTec();
            } else {
                resumeAfterDialog();
            }
        }
    }

    /**
     * Reports a step to the orchestrator with no payload; used by the delayed dispatch after
     * FINISH_DOCUMENT_COMPONENT.
     */
    private void dispatchState(SessionState state) {
        StateEvent event = new StateEvent<>(state, null);
        IDnowOrchestrator.getInstance().dispatch(event);
    }

    /**
     * Only the front security feature step ends the capture; the work is posted to the UI thread
     * because it touches views.
     */
    public void onSecurityFeatureStarted() {
        if (this.sessionState != null && SessionState.FRONT_SECURITY_FEATURE == this.sessionState) {
            runOnUiThread(() -> IDnowActivity.this.finishSecurityFeatureCapture());
        }
    }

    /**
     * Stops detection when the security feature flag is on, then, only while transitioning is
     * false, hides the border and close button, sets fragmentType 3 and stops recording. The
     * service controller loop is stopped whenever a controller exists.
     */
    private void finishSecurityFeatureCapture() {
        if (SessionConfig.get().featureFlags != null && SessionConfig.get().featureFlags.getSfEnabled()) {
            VideoRecorder recorder = this.captureController.recorder;
            if (recorder != null) {
                recorder.pauseDetection();
                recorder.stopDetection();
            }
        }
        if (!this.transitioning) {
            this.transitioning = true;
            this.idCardBorder.setVisibility(View.GONE);
            setLoaderVisible(false);
            // 3 tells finishRecordingUpload and the tracking confirmation steps to remove
            // CaptureFragment later.
            this.fragmentType = 3;
            VideoRecorder recorder = this.captureController.recorder;
            if (recorder != null) {
                recorder.stopRecording();
            }
        }
        ServiceController serviceController = this.orchestrator.serviceController;
        if (serviceController != null) {
            serviceController.controlLoop.stop();
        }
    }

    /**
     * Empty hook called from onDestroy.
     */
    public final void onCleanup() {}

    /**
     * Posted to the UI thread. The border shows only when asked and the tracker is currently
     * tracking; then instructionPending is cleared and the capture guidance hidden unless a
     * teardown runs. Any other case hides the border and shows the guidance of a visible
     * CaptureFragment.
     */
    public final void updateBorderVisibility(boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible && IDnowOrchestrator.getInstance().tracker != null && IDnowOrchestrator.getInstance().tracker.isTracking()) {
                    IDnowActivity activity = IDnowActivity.this;
                    if (activity.instructionPending) {
                        IDnowActivity.setInstructionPending(activity, false);
                    }
                    idCardBorder.setVisibility(View.VISIBLE);
                    if (!transitioning) {
                        CaptureFragment fragment = CaptureFragment.find(borderState.activity);
                        if (fragment != null && fragment.isVisible()) {
                            fragment.setGuidanceVisible(false);
                        }
                    }
                } else {
                    idCardBorder.setVisibility(View.GONE);
                    CaptureFragment fragment = CaptureFragment.find(borderState.activity);
                    if (fragment != null && fragment.isVisible()) {
                        fragment.setGuidanceVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread after each tracking result in a tracking step. In the front security
     * feature step a success marks the feature detected and, the first time after the step
     * started, tells a visible CaptureFragment it was captured unless manual mode is on. A failure
     * hides the border and marks detection from the manual setting, so manual mode stays detected
     * without tracking.
     */
    private void applySecurityFeatureResult() {
        if (this.ocrSuccessful) {
            SessionState stateForGuidance = this.sessionState;

            if (stateForGuidance != null && stateForGuidance == SessionState.FRONT_SECURITY_FEATURE) {
                Localizer.get("idnow.platform.securityfeature.v3.message");

                if (this.securityFeaturePending) {
                    if (!this.showSecurityFeature) {
                        CaptureFragment fragment = CaptureFragment.find(this.borderState.activity);
                        if (fragment != null && fragment.isVisible()) {
                            fragment.onSecurityFeatureCaptured();
                        }
                    }
                    this.securityFeaturePending = false;
                }

                this.borderState.setSecurityFeatureDetected(true);
            }
        } else {
            updateBorderVisibility(false);

            SessionState stateForGuidance = this.sessionState;
            if (stateForGuidance != null && stateForGuidance == SessionState.FRONT_SECURITY_FEATURE) {
                if (this.showSecurityFeature) {
                    this.borderState.setSecurityFeatureDetected(true);
                } else {
                    this.borderState.setSecurityFeatureDetected(false);
                }
            }
        }
    }

    /**
     * Prepares the session runtime and connects. The shared WebSocketConnection is created on
     * first use or given the current token when it changed; both frame queues are emptied; tracker
     * and result cache are created lazily; the tracker is wired into the frame source. Each call
     * starts a new ServiceController thread. StartFragment is removed first for the case where
     * initViews showed it.
     */
    public void startSession() {
        FragmentNavigator.remove(this, StartFragment.class);
        loaderView.showStartLoader(this);
        IDnowOrchestrator instance = IDnowOrchestrator.getInstance();
        // The client is only built when the orchestrator has none, so a later call keeps the
        // existing connection object.
        if (instance.webSocketClient == null) {
            String token = instance.sessionToken;
            WebSocketConnection connection = WebSocketConnection.instance;
            if (connection == null) {
                WebSocketConnection.instance = new WebSocketConnection(token);
            } else if (!Objects.equals(token, connection.token)) {
                WebSocketConnection.instance.setToken(token);
            }
            instance.webSocketClient = WebSocketConnection.instance;
        }
        FrameDataSource frameSource = instance.frameSource;
        // Frames left from an earlier run are discarded, each queue under its own lock, before the
        // tracker and controller start reading.
        synchronized (frameSource.primaryLock) {
            frameSource.primaryQueue.frames.clear();
        }
        synchronized (frameSource.secondaryLock) {
            frameSource.secondaryQueue.frames.clear();
        }
        if (instance.tracker == null) {
            instance.tracker = new IDnowTracker(instance.frameSource);
        }
        if (instance.resultCache == null) {
            instance.resultCache = new ResultCache(IDnowOrchestrator.applicationContext);
        }
        FrameDataSource trackerSource = instance.frameSource;
        IDnowTrackerInterface tracker = instance.tracker;
        // The tracker is both the frame source's sink and its listener on channel 2, so it must
        // implement TrackerSink and FrameListener or these casts throw.
        trackerSource.trackerSink = (TrackerSink) tracker;
        trackerSource.registerListener(2, (FrameListener) tracker);
        instance.serviceController = new ServiceController(instance.webSocketClient, instance.frameSource,
                instance.tracker, instance.resultCache);
        Thread thread = new Thread(instance.serviceController, "SERVICE_CONTROLLER_THREAD");
        // Priority 10 is Thread.MAX_PRIORITY.
        thread.setPriority(10);
        thread.start();
        ((WebSocketConnection) instance.webSocketClient).connect();

        // The activity keeps the same client; when it is null the failure is logged and no
        // lost-connection hook is installed.
        WebSocketClient client = IDnowOrchestrator.getInstance().webSocketClient;
        webSocketClient = client;

        if (client != null) {
            // On a lost connection the session is aborted with the connection_lost text; the abort
            // is posted to the UI thread because the hook may fire on a socket thread.
            Runnable onConnectionLost = new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            abortSessionWithMessage(getResources().getString(R.string.connection_lost));
                        }
                    });
                }
            };
            ((WebSocketConnection) client).onConnectionLost = onConnectionLost;
        } else {
            AnalyticsLogger.logError("Ident Start Failure", "could not get webSocketClient instance");
        }
        // Registers this activity with the orchestrator and adds the tracking listener; without a
        // tracker nothing is added.
        IDnowOrchestrator.getInstance().activity = this;
        IDnowOrchestrator trackingOrchestrator = IDnowOrchestrator.getInstance();
        IDnowOnTrackingListener listener = trackingListener;
        IDnowTrackerInterface activeTracker = trackingOrchestrator.tracker;
        if (activeTracker != null) {
            activeTracker.addOnTrackingListener(listener);
        }
    }

    /**
     * Reacts to the step the update answers (currentState) and in most cases moves on to the
     * requested step (sessionState) through navigateToState. Some steps first store data from the
     * typed reply in SessionConfig or fields, some check the result and retry, and capture steps
     * may be postponed by shouldDeferState. With no currentState it navigates directly. Each cast
     * assumes the step's message has the matching reply type.
     */
    public final void handleSessionResponse(SessionUpdate response) {
        Objects.toString(this.currentState);

        if (currentState == null) {
            navigateToState(sessionState);
            return;
        }
        switch (currentState) {
            // The start step hides the start loader content before the first real screen.
            case START: {
                loaderView.hideContent();
                navigateToState(sessionState);
                break;
            }
            case ENTER_OTP: {
                // An OTP reply is passed to a visible OtpFragment and the user stays there; any
                // other message means the OTP step is over and its screen is removed.
                AbstractWebSocketMessage message = response.message;
                if (message instanceof EnterOtpResponse) {
                    EnterOtpResponse.Data data = (EnterOtpResponse.Data) message.getData();
                    OtpFragment otpFragment = (OtpFragment) getSupportFragmentManager().findFragmentByTag(OtpFragment.class.getSimpleName());
                    if (otpFragment != null && otpFragment.isVisible()) {
                        otpFragment.onOtpResponse(data, sessionState);
                    }
                    break;
                }
                FragmentNavigator.remove(this, OtpFragment.class);
                navigateToState(sessionState);
                break;
            }
            case SHOW_FRONT_OCR_INSTRUCTION:
            case SHOW_BACK_OCR_INSTRUCTION:
            case FRONT_MANUAL_CLASSIFICATION:
                navigateToState(sessionState);
                break;
            // Segmentation replies are held back only when the next step repeats the last one
            // handled, since no target list is given.
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION: {
                if (!shouldDeferState(null)) {
                    navigateToState(sessionState);
                }
                break;
            }
            case FRONT_CLASSIFICATION:
            case BACK_CLASSIFICATION: {
                // Only the front side reads document options, checks for an AE classification and
                // handles a disallowed document; the back side goes straight to the deferral
                // check.
                if (currentState != null && currentState == SessionState.FRONT_CLASSIFICATION) {
                    // Document options to use for manual selection
                    documentOptions = ((ClassificationResponse.Data) ((ClassificationResponse) response.message).getData()).getDocumentOptions();

                    // Detect emirates document
                    boolean isJaldeRio = false;

                    // Only the first classification is read; a code starting with AE triggers
                    // onEmiratesDocumentDetected.
                    AbstractWebSocketMessage message = (ClassificationResponse) response.message;
                    if (message != null && message.getData() != null
                            && ((ClassificationResponse.Data) message.getData()).getClassifications() != null
                            && ((ClassificationResponse.Data) message.getData()).getClassifications().size() > 0
                            && ((ClassificationResponse.Data) message.getData()).getClassifications().get(0) != null) {
                        String classification = ((ClassificationResult) ((ClassificationResponse.Data) message.getData())
                                .getClassifications().get(0)).getClassification();
                        if (classification != null && classification.startsWith("AE")) {
                            isJaldeRio = true;
                        }
                    }

                    if (isJaldeRio) {
                        ActivityFlags.getInstance().onEmiratesDocumentDetected(IDnowActivity.this);
                    }

                    // If the document is not allowed, show manual classification fragment
                    if (mainPresenter.documentNotAllowed) {
                        // documentNotAllowed comes from a feedback message seen in messageHandler.
                        // The manual selection screen replaces the requested step, and
                        // manualClassificationShown makes messageHandler hold later updates until
                        // restartSegmentation clears it.
                        manualClassificationShown = true;
                        navigateToState(SessionState.FRONT_MANUAL_CLASSIFICATION);
                        return;
                    }
                }

                // Held back when the next step is a segmentation step or repeats the last one.
                if (!shouldDeferState(segmentationStates)) {
                    navigateToState(sessionState);
                }

                break;
            }
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
            case BACK_DOCUMENT_IMAGE_CAPTURE: {
                // Held back when the next step is a segmentation or classification step or repeats
                // the last one.
                if (!shouldDeferState(captureStates)) {
                    navigateToState(sessionState);
                }
                break;
            }
            case FRONT_OCR:
            case BACK_OCR: {
                // Recording stops for each OCR reply, even a repeated one.
                setCameraRecording(false);
                // Results are read only the first time a step arrives; a repeated step just
                // navigates.
                if (isStateChanged()) {
                    ocrResults = ((OcrResponse.Data) ((OcrResponse) response.message).getData()).getOcrResults();
                    SettingsRepository.getInstance().documentNumber = ((OcrResponse) response.message).getData().getDocumentNumber();

                    if (((OcrResponse) response.message).getData().isOcrSuccess()) {
                        // A successful read ends tracking and capture. Auto capture shows the
                        // confirmation capture screen (type 12) at once; manual capture shows the
                        // confirmation through the border state and only records type 12.
                        captureController.setTrackingEnabled(false);

                        this.idCardBorder.setVisibility(View.GONE);
                        orchestrator.stopCapture();

                        if (SettingsRepository.getInstance().isAutoCapture()) {
                            showCaptureFragment(sessionState, 12, idDocumentType);
                        } else {
                            borderState.showConfirmation(this.sessionState);
                            fragmentType = 12;
                        }
                    } else {
                        // A failed read hides the border, stops capture and navigates to the
                        // requested step.
                        updateBorderVisibility(false);
                        orchestrator.stopCapture();
                        navigateToState(sessionState);
                    }
                } else {
                    navigateToState(sessionState);
                }
                break;
            }
            case OCR_CONFIRMATION: {
                setInstructionMode(false);
                FragmentNavigator.remove(this, OcrConfirmFragment.class);
                navigateToState(sessionState);
                break;
            }
            case START_EMIRATES_NFC_COMPONENT: {
                // Card number, birthday and expiry are stored only when present, so earlier values
                // survive a reply that lacks them; a repeated step does nothing.
                if (isStateChanged()) {
                    WebSocketResponse message = response.message;
                    if (message != null && ((StartEmiratesNfcComponentResponse) message).getData() != null) {
                        String cardNumber = ((StartEmiratesNfcComponentResponse) response.message).getData().getCardNumber();
                        if (cardNumber != null) {
                            SessionConfig.get().emiratesCardNumber = cardNumber;
                        }
                        String birthday = ((StartEmiratesNfcComponentResponse) response.message).getData().getBirthday();
                        if (birthday != null) {
                            SessionConfig.get().emiratesBirthday = birthday;
                        }
                        String expiryDate = ((StartEmiratesNfcComponentResponse) response.message).getData().getExpiryDate();
                        if (expiryDate != null) {
                            SessionConfig.get().emiratesExpiryDate = expiryDate;
                        }
                    }
                    navigateToState(sessionState);
                }
                break;
            }
            case SHOW_FRONT_SECURITY_INSTRUCTION: {
                // Ignored during a security feature teardown; otherwise the timeout seconds are
                // stored before the instruction screen is shown.
                if (!transitioning) {
                    SessionConfig.get().securityTimeoutSeconds = ((SecurityFeatureShowFrontInstructionResponse) response.message).getData().getTimeoutSeconds();
                    navigateToState(sessionState);
                }
                break;
            }
            case BACK_SECURITY_FEATURE:
            case FRONT_SECURITY_FEATURE: {
                // Ends the security feature capture once per step: marks the capture done, stops
                // the service loop, border, instructions, capture and recording. A confirmed
                // feature shows the confirmation; otherwise finishRecordingUpload runs after 5 s.
                if (isStateChanged()) {
                    CaptureFragment cap = CaptureFragment.find(this);
                    if (cap != null) {
                        cap.captureDone.set(true);
                    }
                    ServiceController serviceController = orchestrator.serviceController;
                    if (serviceController != null) {
                        serviceController.controlLoop.stop();
                    }
                    updateBorderVisibility(false);
                    setInstructionMode(false);
                    orchestrator.stopCapture();
                    setCameraRecording(false);

                    securityFeaturePending = false;
                    SecurityFeatureResponse message = (SecurityFeatureResponse) response.message;
                    if (message.getData().getSecurity()) {
                        transitioning = false;
                        borderState.showConfirmation(this.sessionState);
                    } else {
                        // postDelayed on the root view runs finishRecordingUpload on the UI thread
                        // 5000 ms later.
                        rootLayout.postDelayed(this::finishRecordingUpload, 5000L);
                    }
                }
                break;
            }
            case FACE_COMPARISON: {
                // A match on a new step is shown no earlier than 3000 ms after startTimeMillis.
                // Example: 1200 ms elapsed posts the result 1800 ms later; 4000 ms elapsed shows
                // it now.
                if (((FaceComparisonResponse) response.message).getData().getResult() && this.isStateChanged()) {
                    long elapsedTime = System.currentTimeMillis() - startTimeMillis;
                    if (elapsedTime <= 3000L) {
                        rootLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resultPresenter.showResult(sessionState, Localizer.get("idnow.platform.facecomparison.v2.finished"), true, faceComparisonDirect);
                            }
                        }, 3000L - elapsedTime);
                    } else {
                        resultPresenter.showResult(sessionState, Localizer.get("idnow.platform.facecomparison.v2.finished"), true, faceComparisonDirect);
                    }
                } else {
                    // No match or a repeated step: visible face screens are removed before
                    // navigating to the requested step.
                    ResultPresenter presenter = resultPresenter;
                    Fragment intermediateFragment = FaceIntermediateFragment.find(presenter.activity);
                    Fragment faceCaptureFragment = FaceCaptureFragment.find(presenter.activity);
                    if (intermediateFragment != null && intermediateFragment.isVisible()) {
                        FragmentNavigator.remove(presenter.activity, FaceIntermediateFragment.class);
                    }
                    if (faceCaptureFragment != null && faceCaptureFragment.isVisible()) {
                        FragmentNavigator.remove(presenter.activity, FaceCaptureFragment.class);
                    }
                    navigateToState(this.sessionState);
                }
                break;
            }
            case FACE_LOOKLEFT_IMAGE_VERIFICATION:
            case FACE_LOOKRIGHT_IMAGE_VERIFICATION: {
                // The reply type tells left from right; any other type just navigates.
                boolean isLookRight = false;
                boolean result;
                if (response.message instanceof LookLeftFaceImageVerificationResponse) {
                    result = ((LookLeftFaceImageVerificationResponse) response.message).getData().getResult();
                } else if (response.message instanceof LookRightFaceImageVerificationResponse) {
                    isLookRight = true;
                    result = ((LookRightFaceImageVerificationResponse) response.message).getData().getResult();
                } else {
                    navigateToState(this.sessionState);
                    break;
                }

                if (result) {
                    // The text says finished when liveness comes next, otherwise picture taken.
                    String message = Localizer.get(sessionState != null && sessionState == SessionState.FACE_LIVENESS ?
                            "idnow.platform.liveness.v2.finished" : "idnow.platform.liveness.v2.picture.taken");

                    // Copy for the runnable, since a captured local must be effectively final.
                    boolean isLookRight1 = isLookRight;

                    // Same 3000 ms minimum as the face comparison result.
                    long elapsedTime = System.currentTimeMillis() - startTimeMillis;
                    if (elapsedTime <= 3000L) {
                        rootLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resultPresenter.showResult(sessionState, message, isLookRight1, true);
                            }
                        }, 3000L - elapsedTime);
                    } else {
                        resultPresenter.showResult(sessionState, message, isLookRight, true);
                    }
                } else {
                    navigateToState(this.sessionState);
                }
                break;
            }
            case FACE_LIVENESS: {
                // The loader is kept when processing follows.
                if (sessionState != null && sessionState != SessionState.PROCESSING_DATA) {
                    loaderView.hideLoader();
                }
                navigateToState(sessionState);
                break;
            }
            // Stores the document type and the user input fields to collect before the next
            // screen.
            case START_DOCUMENT_COMPONENT:
                loaderView.hideContent();
                documentTypeName = ((StartDocumentComponentResponse) response.message).getData().getDocumentType();
                sessionConfig.userInputFields = ((StartDocumentComponentResponse.Data) ((StartDocumentComponentResponse) response.message).getData()).getUserInputFields();
                navigateToState(sessionState);
                break;
            case SHOW_FACE_COMPARISON_INSTRUCTION:
            case SHOW_LIVENESS_INSTRUCTION:
            case SHOW_DOCUMENT_INSTRUCTION:
            case FACE_FRONTAL_IMAGE_VERIFICATION:
                navigateToState(sessionState);
                break;
            case SUBMIT_DOCUMENT_DATA_INPUT: {
                // Input fields are dropped once submitted, and the document list screen and close
                // button are hidden.
                sessionConfig.userInputFields = null;
                FragmentNavigator.remove(this, DocumentListFragment.class);
                setLoaderVisible(false);
                navigateToState(sessionState);
                break;
            }
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE: {
                setCameraRecording(false);
                // The id of the added document is kept for the DocumentImageEvent sent in
                // DOCUMENT_IMAGE_CONFIRMATION.
                SessionConfig.get().additionalDocumentId = ((AddDocumentImageCaptureResponse) response.message).getId();
                navigateToState(sessionState);
                loaderView.hideContent();
                break;
            }
            case DOCUMENT_IMAGE_CONFIRMATION: {
                navigateToState(sessionState);
                break;
            }
            case FINISH_DOCUMENT_COMPONENT: {
                FragmentNavigator.remove(this, DocumentCaptureFragment.class);
                navigateToState(sessionState);
                break;
            }
            case FRONT_TRACKING_CONFIRMATION:
            case BACK_TRACKING_CONFIRMATION: {
                // Ends the teardown state; CaptureFragment is removed only when the security
                // feature capture set fragmentType 3.
                this.transitioning = false;
                if (this.fragmentType == 3) {
                    FragmentNavigator.remove(this, CaptureFragment.class);
                }
                navigateToState(sessionState);
                break;
            }
            case START_NFC_COMPONENT: {
                // NFC inputs for the ReadID flows: document number, birthday, expiry and type
                // build the access key in startNfcReading, and the OAuth token configures
                // startMrzScan.
                SessionConfig.get().nfcDocumentType = ((StartNfcComponentResponse) response.message).getData().getDocumentType();
                SessionConfig.get().nfcDocumentNumber = ((StartNfcComponentResponse) response.message).getData().getDocumentNumber();
                SessionConfig.get().nfcExpiryDate = ((StartNfcComponentResponse) response.message).getData().getExpiryDate();
                SessionConfig.get().nfcDocumentCode = ((StartNfcComponentResponse) response.message).getData().getDocumentCode();
                SessionConfig.get().nfcIssuingCountry = ((StartNfcComponentResponse) response.message).getData().getIssuingCountry();
                SessionConfig.get().nfcBirthday = ((StartNfcComponentResponse) response.message).getData().getBirthday();
                SessionConfig.get().nfcOauthToken = ((StartNfcComponentResponse) response.message).getData().getOauthToken();
                navigateToState(sessionState);
                break;
            }
            case DOCUMENT_SUPPORTS_NFC: {
                navigateToState(sessionState);
                break;
            }
            case GENERATE_OAUTH_TOKEN: {
                // Token used to configure startNfcReading.
                SessionConfig.get().generatedOauthToken = ((GenerateOauthTokenResponse) response.message).getData().getToken();
                navigateToState(sessionState);
                break;
            }
            case NFC_MRZ_SCANNING:
            case NFC_DATA_VERIFICATION:
            case EMIRATES_NFC_DATA_PROCESS: {
                // With NfcFragment visible the fragment is refreshed instead of replaced: type 3
                // when data verification ended without a ReadID session id, type 2 otherwise.
                NfcFragment nfcFragment = NfcFragment.find(this);
                if (nfcFragment != null && nfcFragment.isVisible()) {
                    if (currentState != null && currentState == SessionState.NFC_DATA_VERIFICATION && SessionConfig.get().nfcReadIdSessionId == null) {
                        nfcFragment.fragmentType = 3;
                        nfcFragment.state = sessionState;
                        nfcFragment.refresh();
                    } else {
                        nfcFragment.fragmentType = 2;
                        nfcFragment.state = sessionState;
                        nfcFragment.refresh();
                    }
                } else {
                    navigateToState(sessionState);
                }
                break;
            }
            case SHOW_FACETEC_INSTRUCTION: {
                // Stores the FaceTec session token when present; faceTecInstructionShown is reset
                // so the next FACETEC_LIVENESS acts as a fresh scan, and a leftover
                // FaceTecFragment is removed on a new step.
                if (response.message instanceof ShowFacetecInstructionResponse) {
                    AbstractWebSocketMessage message = (ShowFacetecInstructionResponse) response.message;
                    if (message != null && message.getData() != null) {
                        SessionConfig.get().facetecSessionToken = ((ShowFacetecInstructionResponse.Data) message.getData()).getSessionToken();
                    }
                }
                faceTecInstructionShown = false;
                if (isStateChanged()) {
                    FragmentNavigator.remove(this, FaceTecFragment.class);
                }
                navigateToState(sessionState);
                break;
            }
            case FACETEC_LIVENESS: {
                if (response.message != null && response.message instanceof FaceTecLivenessResponse) {
                    AbstractWebSocketMessage message = (FaceTecLivenessResponse) response.message;
                    // A processed reply with a scan blob goes to the waiting FaceTec callback
                    // while videoSelfieEnabled, and its answer is stored in scanSucceeded for
                    // onActivityResult. Otherwise the try-again path logs, stops RecorderService
                    // when liveness recording is on and cancels the callback.
                    Boolean wasProcessed = ((FaceTecLivenessResponse.Data) message.getData()).getWasProcessed();
                    String scanResultBlob = ((FaceTecLivenessResponse.Data) message.getData()).getScanResultBlob();
                    if (wasProcessed != null && wasProcessed && scanResultBlob != null) {
                        FragmentNavigator.remove(this, FaceTecFragment.class);
                        if (videoSelfieEnabled) {
                            FaceTecSession session = this.faceTecSession;
                            FaceTecFaceScanResultCallback callback = session.callback;
                            if (callback != null) {
                                session.scanSucceeded = callback.proceedToNextStep(scanResultBlob);
                            }
                        } else {
                            navigateToState(sessionState);
                        }
                    } else {
                        AnalyticsLogger.logEvent("Video_selfie try again screen shown");
                        videoSelfieEnabled = true;
                        if (SessionConfig.get().featureFlags != null && SessionConfig.get().featureFlags.getLivenessEnabled()) {
                            stopService(new Intent(IDnowActivity.this, RecorderService.class));
                        }
                        FaceTecFaceScanResultCallback callback = this.faceTecSession.callback;
                        if (callback != null) {
                            callback.cancel();
                        }
                    }
                } else {
                    navigateToState(sessionState);
                }
                break;
            }
            case BANKTRANSFER_START:
                if (((BankTransferStartResponse) response.message).getData() != null) {
                    // A visible BankTransferFragment means the screen is already up, so the reply
                    // is ignored, which also skips the retry counter reset; otherwise it is shown
                    // with the wizard key under session_kkey.
                    Fragment bankFragment = (BankTransferFragment) getSupportFragmentManager().findFragmentByTag(BankTransferFragment.class.getSimpleName());
                    if (bankFragment != null && bankFragment.isVisible()) {
                        return;
                    }
                    String wizardKey = ((BankTransferStartResponse) response.message).getData().getWizardKey();
                    Bundle bundle = new Bundle();
                    bundle.putString("session_kkey", wizardKey);
                    FragmentNavigator.show(this, R.id.content_main, BankTransferFragment.class, bundle, true, 0, 0);
                }
                // Resets the approval phrase retry count even when the reply has no data.
                approvalPhraseRetries = 0;
                break;
            case BANKTRANSFER_END:
                FragmentNavigator.remove(this, BankTransferFragment.class);
                FragmentNavigator.remove(this, BankTransferEndFragment.class);
                navigateToState(sessionState);
                break;
            case ESIGNING_INPUT_MOBILE_NUMBER: {
                // An invalid number aborts with a localized message instead of navigating.
                if (((EsigningInputMobileNumberResponse) response.message).getData().isValidNumber()) {
                    navigateToState(sessionState);
                } else {
                    abortSessionWithMessage(Localizer.getOrDefault("idnow.platform.qes.contract.confirmNumber.alert.invalidPhoneNumber.message", "Phone number not valid!"));
                }
                break;
            }
            case ESIGNING_GET_APPROVAL_PHRASES: {
                // A visible ApprovalFragment means the phrases were already applied.
                ApprovalFragment approvalFragment = (ApprovalFragment) getSupportFragmentManager().findFragmentByTag(ApprovalFragment.class.getSimpleName());
                if (approvalFragment != null && approvalFragment.isVisible()) {
                    break;
                }
                // Empty reply: abort with no contract when the consent step comes next, abort at
                // the retry limit, otherwise count and request the phrases again. Example: empty
                // replies 1 to 10 raise the count to 10; an 11th empty reply aborts.
                if (((EsigningGetApprovalPhrasesResponse) response.message).getData() == null || ((EsigningGetApprovalPhrasesResponse.Data) ((EsigningGetApprovalPhrasesResponse) response.message).getData()).getApprovalPhrases().isEmpty()) {
                    if (sessionState != null && sessionState == SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS) {
                        abortSession("APP_CANCELLATION_APPROVAL_PHRASE_NO_CONTRACT");
                    } else if (approvalPhraseRetries == 10) {
                        abortSession("APP_CANCELLATION_APPROVAL_PHRASE_RETRY_LIMIT_REACHED");
                    } else {
                        approvalPhraseRetries += 1;
                        navigateToState(SessionState.ESIGNING_GET_APPROVAL_PHRASES);
                    }
                    break;
                }
                List<EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase> approvalPhrases = ((EsigningGetApprovalPhrasesResponse.Data) ((EsigningGetApprovalPhrasesResponse) response.message).getData()).getApprovalPhrases();
                final List<EsigningGetApprovalPhrasesResponse.Data.Document> documents = ((EsigningGetApprovalPhrasesResponse.Data) ((EsigningGetApprovalPhrasesResponse) response.message).getData()).getDocuments();
                // The contract handling runs only while sessionFlagCounter is false; it needs at
                // least two phrases, otherwise the callback reports an error.
                if (!sessionFlagCounter.get()) {
                    sessionFlagCounter.set(true);
                    // One callback instance receives each PDF task and each error below.
                    ApprovalPhraseCallback callback = new ApprovalPhraseCallback(this);
                    if (approvalPhrases.size() < 2) {
                        callback.onError();
                        break;
                    }
                    // All phrase texts are stored in SessionConfig for later screens.
                    IDnowQesApprovalPhrase[] iDnowPhrases = new IDnowQesApprovalPhrase[approvalPhrases.size()];
                    for (int i = 0; i < approvalPhrases.size(); i++) {
                        iDnowPhrases[i] = new IDnowQesApprovalPhrase(approvalPhrases.get(i).getTranslatedText());
                    }
                    SessionConfig.get().approvalPhrases = iDnowPhrases;
                    // The first phrase is the contract text; its $(gtu) and $(privacy)
                    // placeholders are replaced by links from the phrase's link map, and both URLs
                    // are stored. A missing link reports an error on the callback, but the
                    // remaining steps still run.
                    String contractPreText = approvalPhrases.get(0).getTranslatedText();
                    Map<String, EsigningGetApprovalPhrasesResponse.Data.ApprovalLink> links = approvalPhrases.get(0).getLinks();
                    EsigningGetApprovalPhrasesResponse.Data.ApprovalLink gtuLink = links.get("gtu");
                    if (gtuLink != null) {
                        contractPreText = contractPreText.replace("$(gtu)",
                                IDnowCommonUtils.createLink(gtuLink.getTranslatedText(), gtuLink.getLink()));
                        SessionConfig.get().gtuUrl = gtuLink.getLink();
                    } else {
                        callback.onError();
                    }
                    EsigningGetApprovalPhrasesResponse.Data.ApprovalLink privacyLink = links.get("privacy");
                    if (privacyLink != null) {
                        contractPreText = contractPreText.replace("$(privacy)",
                                IDnowCommonUtils.createLink(privacyLink.getTranslatedText(), privacyLink.getLink()));
                        SessionConfig.get().privacyUrl = privacyLink.getLink();
                    } else {
                        callback.onError();
                    }
                    EsigningGetApprovalPhrasesResponse.Data.ApprovalLink contractLink = links.get("signatureContract");
                    // The contract PDF task gets the signatureContract link's base64 content, the
                    // finished pre-text and the file name qes_contract.pdf.
                    if (contractLink != null) {
                        // Get signing contract PDF
                        new IDnowCommonUtils.PdfFileTask(contractLink.getBinaryBase64Content(), "qes_contract.pdf", contractPreText,
                                contractLink.getTranslatedText(), callback).execute(new String[0]);
                    } else {
                        callback.onError();
                    }

                    // QES_ONLY also prepares the second phrase's myData PDF; signingMode must be
                    // non-null because equals is called on it.
                    if (SessionConfig.get().signingMode.equals("QES_ONLY")) {
                        EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase approvalPhraseMyData =
                                approvalPhrases.get(1);
                        String myDataPreText =
                                approvalPhraseMyData.getTranslatedText();
                        EsigningGetApprovalPhrasesResponse.Data.ApprovalLink myDataLink =
                                (EsigningGetApprovalPhrasesResponse.Data.ApprovalLink) approvalPhraseMyData.getLinks().get("myData");
                        if (myDataLink != null) {
                            // Get my data PDF
                            new IDnowCommonUtils.PdfFileTask(myDataLink.getBinaryBase64Content(),
                                    "qes_my_data_doc.pdf", myDataPreText,
                                    myDataLink.getTranslatedText(), callback).execute(new String[0]);
                        } else {
                            callback.onError();
                        }
                    }

                    // The first signing document, when any exist, is passed as qes_sign_doc.pdf;
                    // an exception from starting the task is printed and otherwise ignored.
                    if (!ObjectUtils.isEmpty(documents)) {
                        // Get signing document's contents
                        String signDoc =
                                documents.get(0).getBinaryBase64Content();
                        try {
                            new IDnowCommonUtils.PdfFileTask(signDoc, "qes_sign_doc.pdf", "",
                                    "", callback).execute(new String[0]);
                        } catch (Exception e) {
                            e.getMessage();
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
            case ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS: {
                // Hides the SMS loader and ends its timer started in handleDeferredState.
                loaderView.hideLoader();
                AnalyticsLogger.endTimer("TS_Sending SMS loader");
                navigateToState(sessionState);
                break;
            }
            case ESIGNING_ENTER_OTP: {
                // The OTP approval screen is removed once a different step is requested.
                if (sessionState != null && sessionState != SessionState.ESIGNING_ENTER_OTP) {
                    FragmentNavigator.remove(this, ApprovalOtpFragment.class);
                }
                navigateToState(sessionState);
                break;
            }
            case ESIGNING_SIGNING_SUBMITTED: {
                navigateToState(sessionState);
                break;
            }
            case PROCESSING_DATA: {
                // The loader is kept when FINISHED follows.
                if (sessionState != null
                        && sessionState != SessionState.FINISHED) {
                    loaderView.hideLoader();
                }
                navigateToState(sessionState);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows the position hint on a visible CaptureFragment while capture runs and schedules
     * CaptureHintRunnable after hintDelay, 3000 ms when unset. A hint that is already visible is
     * left alone, so no second runnable is queued.
     */
    public void showPositionHint() {
        CaptureFragment fragment = CaptureFragment.find(this);
        if (fragment != null && fragment.isVisible() && !this.captureController.isStopped()) {
            TextView hint = fragment.hintText;
            if (hint != null && hint.getVisibility() != View.VISIBLE) {
                fragment.hintText.setText(Localizer.getOrDefault("idnow.platform.waitingMessageBeforeAutoCapture", "Position document here"));
                fragment.hintText.setVisibility(View.VISIBLE);
                TextView hintText = fragment.hintText;
                CaptureHintRunnable hideHint = new CaptureHintRunnable(fragment);
                Integer hintDelay = SettingsRepository.getInstance().hintDelay;
                hintText.postDelayed(hideHint, hintDelay == null ? 3000 : hintDelay.intValue());
            }
        }
    }

    /**
     * Gives each fragment its callbacks as it attaches. Cancellation answers go to
     * onCancellationChoice, consent retry restarts FaceTec in the FaceTec step or resumes, and
     * confirmation dismiss resumes. Attaching FaceTecFragment initializes the FaceTec SDK and
     * installs three looks: default, low light and dynamic dimming.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        // The document list listener keeps the interface's default methods.
        if (fragment instanceof DocumentListFragment) {
            ((DocumentListFragment) fragment).listener = new DocumentListFragment.Listener() {};
        } else if (fragment instanceof ClassificationFragment) {
            ((ClassificationFragment) fragment).itemListener = this::updateDocumentListItem;
        } else if (fragment instanceof CancellationFragment) {
            ((CancellationFragment) fragment).listener = (confirm, reason) -> onCancellationChoice(confirm, reason);
        } else if (fragment instanceof ConsentFragment) {
            ((ConsentFragment) fragment).listener = new ConsentFragment.Listener() {
                @Override
                public void onRetry() {
                    FragmentNavigator.remove(IDnowActivity.this, ConsentFragment.class);
                    if (sessionState == SessionState.FACETEC_LIVENESS) {
                        startFaceTec();
                    } else {
                        resumeAfterDialog();
                    }
                }

                @Override
                public void onTryAlternative() {
                    abortSession("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD");
                }
            };
        } else if (fragment instanceof ConfirmationFragment) {
            ((ConfirmationFragment) fragment).listener = new ConfirmationFragment.Listener() {
                @Override
                public void onAbort(String reason) {
                    abortSession(reason);
                }

                @Override
                public void onDismiss() {
                    resumeAfterDialog();
                }
            };
        } else if (fragment instanceof FaceTecFragment) {
            FaceTecInitCallback callback = new FaceTecInitCallback(IDnowActivity.this);
            // Development mode is used only when the production key is empty; the same init
            // callback receives the result either way.
            if (TextUtils.isEmpty(FaceTecLicense.PRODUCTION_KEY)) {
                // development mode is used when no production key is set
                FaceTecSDK.initializeInDevelopmentMode(IDnowActivity.this, FaceTecLicense.DEVELOPMENT_KEY,
                        FaceTecConstants.ENCRYPTION_KEY, callback);
            } else {
                FaceTecSDK.initializeInProductionMode(IDnowActivity.this, FaceTecLicense.PRODUCTION_KEY,
                        FaceTecLicense.DEVELOPMENT_KEY,
                        FaceTecConstants.ENCRYPTION_KEY, callback);
            }

            // default mode
            {
                // Default look: no voice guidance, no branding image, session background, gray_1
                // text, theme button colours and the regular, medium and bold fonts from
                // FontStore.
                FaceTecVocalGuidanceCustomization vocalCustomization = new FaceTecVocalGuidanceCustomization();
                vocalCustomization.mode = FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE;

                FaceTecCustomization faceTecCustomization = new FaceTecCustomization();
                faceTecCustomization.vocalGuidanceCustomization = vocalCustomization;
                Typeface fontRegular = FontStore.getTypeface(IDnowActivity.this, "regular");
                Typeface fontMedium = FontStore.getTypeface(IDnowActivity.this, "medium");
                Typeface fontBold = FontStore.getTypeface(IDnowActivity.this, "bold");
                int backgroundColor = ContextCompat.getColor(IDnowActivity.this, R.color.session_background);
                int foregroundColor = ContextCompat.getColor(IDnowActivity.this, R.color.gray_1);

                faceTecCustomization.getOverlayCustomization().backgroundColor = backgroundColor;
                faceTecCustomization.getOverlayCustomization().showBrandingImage = false;
                faceTecCustomization.getOverlayCustomization().brandingImage = 0;

                faceTecCustomization.getGuidanceCustomization().backgroundColors = backgroundColor;
                faceTecCustomization.getGuidanceCustomization().foregroundColor = foregroundColor;
                faceTecCustomization.getGuidanceCustomization().buttonTextNormalColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON_TEXT);
                faceTecCustomization.getGuidanceCustomization().buttonBackgroundNormalColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON);
                faceTecCustomization.getGuidanceCustomization().buttonTextHighlightColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON_TEXT);
                faceTecCustomization.getGuidanceCustomization().buttonBackgroundHighlightColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON_PRESSED);
                faceTecCustomization.getGuidanceCustomization().buttonTextDisabledColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON_TEXT);
                faceTecCustomization.getGuidanceCustomization().buttonBackgroundDisabledColor = ThemeColors.getColor(ThemeColors.ThemeColor.BUTTON_DISABLED);
                faceTecCustomization.getGuidanceCustomization().buttonBorderColor = 0;
                faceTecCustomization.getGuidanceCustomization().buttonBorderWidth = 0;
                // Corner radius follows the button setting so FaceTec buttons match the other
                // screens.
                faceTecCustomization.getGuidanceCustomization().buttonCornerRadius = SettingsRepository.getInstance().getButtonCornerRadius();
                faceTecCustomization.getGuidanceCustomization().readyScreenOvalFillColor = 0;
                faceTecCustomization.getGuidanceCustomization().readyScreenTextBackgroundColor = foregroundColor;
                faceTecCustomization.getGuidanceCustomization().readyScreenTextBackgroundCornerRadius = 5;
                faceTecCustomization.getGuidanceCustomization().retryScreenImageBorderColor = 0;
                faceTecCustomization.getGuidanceCustomization().retryScreenImageBorderWidth = 2;
                faceTecCustomization.getGuidanceCustomization().retryScreenImageCornerRadius = 10;
                faceTecCustomization.getGuidanceCustomization().retryScreenOvalStrokeColor = foregroundColor;
                // The retry screen slideshow changes image every 2000 ms in shuffled order.
                faceTecCustomization.getGuidanceCustomization().retryScreenSlideshowInterval = 2000;
                faceTecCustomization.getGuidanceCustomization().enableRetryScreenSlideshowShuffle = true;
                faceTecCustomization.getGuidanceCustomization().headerFont = fontRegular;
                faceTecCustomization.getGuidanceCustomization().subtextFont = fontRegular;
                faceTecCustomization.getGuidanceCustomization().buttonFont = fontBold;
                faceTecCustomization.getGuidanceCustomization().readyScreenHeaderFont = fontMedium;
                faceTecCustomization.getGuidanceCustomization().readyScreenSubtextFont = fontRegular;
                faceTecCustomization.getGuidanceCustomization().retryScreenHeaderFont = fontBold;
                faceTecCustomization.getGuidanceCustomization().retryScreenSubtextFont = fontRegular;

                faceTecCustomization.getResultScreenCustomization().backgroundColors = backgroundColor;
                faceTecCustomization.getResultScreenCustomization().foregroundColor = foregroundColor;
                faceTecCustomization.getResultScreenCustomization().activityIndicatorColor = foregroundColor;
                faceTecCustomization.getResultScreenCustomization().customActivityIndicatorRotationInterval = 800;
                faceTecCustomization.getResultScreenCustomization().resultAnimationBackgroundColor = ThemeColors.getColor(ThemeColors.ThemeColor.SUCCESS_COLOR);
                faceTecCustomization.getResultScreenCustomization().resultAnimationForegroundColor = ThemeColors.getColor(ThemeColors.ThemeColor.WHITE);
                faceTecCustomization.getResultScreenCustomization().showUploadProgressBar = true;
                faceTecCustomization.getResultScreenCustomization().uploadProgressTrackColor = ContextCompat.getColor(IDnowActivity.this, R.color.gray_6);
                faceTecCustomization.getResultScreenCustomization().uploadProgressFillColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);
                faceTecCustomization.getResultScreenCustomization().messageFont = fontRegular;

                // The default look uses a gray_5 feedback bar; the other two looks use gray_7.
                faceTecCustomization.getFeedbackCustomization().backgroundColors = ContextCompat.getColor(IDnowActivity.this, R.color.gray_5);
                faceTecCustomization.getFeedbackCustomization().textColor = foregroundColor;
                faceTecCustomization.getFeedbackCustomization().cornerRadius = 5;
                faceTecCustomization.getFeedbackCustomization().elevation = 10;
                faceTecCustomization.getFeedbackCustomization().textFont = fontRegular;

                faceTecCustomization.getFrameCustomization().backgroundColor = backgroundColor;
                faceTecCustomization.getFrameCustomization().borderColor = 0;
                faceTecCustomization.getFrameCustomization().borderWidth = 0;
                faceTecCustomization.getFrameCustomization().cornerRadius = 0;
                faceTecCustomization.getFrameCustomization().elevation = 0;

                faceTecCustomization.getOvalCustomization().strokeColor = foregroundColor;
                faceTecCustomization.getOvalCustomization().progressColor1 = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);
                faceTecCustomization.getOvalCustomization().progressColor2 = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);

                // Close icon placed in the custom rectangle (12, 12, 28, 28) instead of the SDK's
                // default position; all three looks use it.
                faceTecCustomization.getCancelButtonCustomization().customImage = R.drawable.ic_animation_close;
                faceTecCustomization.getCancelButtonCustomization().setLocation(FaceTecCancelButtonCustomization.ButtonLocation.CUSTOM);
                faceTecCustomization.getCancelButtonCustomization().setCustomLocation(new Rect(12, 12, 28, 28));

                // Installed as the SDK's standard customization.
                FaceTecSDK.setCustomization(faceTecCustomization);
            }

            // low light mode
            {
                // Low light look: same layout with gray_2 as text colour, a black result animation
                // foreground, and gray_1 feedback text on gray_7.
                FaceTecVocalGuidanceCustomization vocalCustomization = new FaceTecVocalGuidanceCustomization();
                vocalCustomization.mode = FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE;

                FaceTecCustomization lowLightCustomization = new FaceTecCustomization();
                lowLightCustomization.vocalGuidanceCustomization = vocalCustomization;
                Typeface fontRegular = FontStore.getTypeface(IDnowActivity.this, "regular");
                Typeface fontMedium = FontStore.getTypeface(IDnowActivity.this, "medium");
                Typeface fontBold = FontStore.getTypeface(IDnowActivity.this, "bold");
                int backgroundColor = ContextCompat.getColor(IDnowActivity.this, R.color.session_background);
                int foregroundColor = ContextCompat.getColor(IDnowActivity.this, R.color.gray_2);

                lowLightCustomization.getOverlayCustomization().backgroundColor = backgroundColor;
                lowLightCustomization.getOverlayCustomization().showBrandingImage = false;
                lowLightCustomization.getOverlayCustomization().brandingImage = 0;

                lowLightCustomization.getGuidanceCustomization().backgroundColors = backgroundColor;
                lowLightCustomization.getGuidanceCustomization().foregroundColor = foregroundColor;
                lowLightCustomization.getGuidanceCustomization().buttonTextNormalColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON_TEXT);
                lowLightCustomization.getGuidanceCustomization().buttonBackgroundNormalColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON);
                lowLightCustomization.getGuidanceCustomization().buttonTextHighlightColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON_TEXT);
                lowLightCustomization.getGuidanceCustomization().buttonBackgroundHighlightColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON_PRESSED);
                lowLightCustomization.getGuidanceCustomization().buttonTextDisabledColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON_TEXT);
                lowLightCustomization.getGuidanceCustomization().buttonBackgroundDisabledColor = ThemeColors.getColor(ThemeColors.ThemeColor.BUTTON_DISABLED);
                lowLightCustomization.getGuidanceCustomization().buttonBorderColor = 0;
                lowLightCustomization.getGuidanceCustomization().buttonBorderWidth = 0;
                lowLightCustomization.getGuidanceCustomization().buttonCornerRadius = SettingsRepository.getInstance().getButtonCornerRadius();
                lowLightCustomization.getGuidanceCustomization().readyScreenOvalFillColor = 0;
                lowLightCustomization.getGuidanceCustomization().readyScreenTextBackgroundColor = foregroundColor;
                lowLightCustomization.getGuidanceCustomization().readyScreenTextBackgroundCornerRadius = 5;
                lowLightCustomization.getGuidanceCustomization().retryScreenImageBorderColor = 0;
                lowLightCustomization.getGuidanceCustomization().retryScreenImageBorderWidth = 2;
                lowLightCustomization.getGuidanceCustomization().retryScreenImageCornerRadius = 10;
                lowLightCustomization.getGuidanceCustomization().retryScreenOvalStrokeColor = foregroundColor;
                lowLightCustomization.getGuidanceCustomization().retryScreenSlideshowInterval = 2000;
                lowLightCustomization.getGuidanceCustomization().enableRetryScreenSlideshowShuffle = true;
                lowLightCustomization.getGuidanceCustomization().headerFont = fontRegular;
                lowLightCustomization.getGuidanceCustomization().subtextFont = fontRegular;
                lowLightCustomization.getGuidanceCustomization().buttonFont = fontBold;
                lowLightCustomization.getGuidanceCustomization().readyScreenHeaderFont = fontMedium;
                lowLightCustomization.getGuidanceCustomization().readyScreenSubtextFont = fontRegular;
                lowLightCustomization.getGuidanceCustomization().retryScreenHeaderFont = fontBold;
                lowLightCustomization.getGuidanceCustomization().retryScreenSubtextFont = fontRegular;

                lowLightCustomization.getResultScreenCustomization().backgroundColors = backgroundColor;
                lowLightCustomization.getResultScreenCustomization().foregroundColor = foregroundColor;
                lowLightCustomization.getResultScreenCustomization().activityIndicatorColor = foregroundColor;
                lowLightCustomization.getResultScreenCustomization().customActivityIndicatorRotationInterval = 800;
                lowLightCustomization.getResultScreenCustomization().resultAnimationBackgroundColor = ThemeColors.getColor(ThemeColors.ThemeColor.SUCCESS_COLOR);
                lowLightCustomization.getResultScreenCustomization().resultAnimationForegroundColor = ThemeColors.getColor(ThemeColors.ThemeColor.BLACK);
                lowLightCustomization.getResultScreenCustomization().showUploadProgressBar = true;
                lowLightCustomization.getResultScreenCustomization().uploadProgressTrackColor = ContextCompat.getColor(IDnowActivity.this, R.color.gray_6);
                lowLightCustomization.getResultScreenCustomization().uploadProgressFillColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);
                lowLightCustomization.getResultScreenCustomization().messageFont = fontRegular;

                lowLightCustomization.getFeedbackCustomization().backgroundColors = ContextCompat.getColor(IDnowActivity.this, R.color.gray_7);
                lowLightCustomization.getFeedbackCustomization().textColor = ContextCompat.getColor(IDnowActivity.this, R.color.gray_1);
                lowLightCustomization.getFeedbackCustomization().cornerRadius = 5;
                lowLightCustomization.getFeedbackCustomization().elevation = 10;
                lowLightCustomization.getFeedbackCustomization().textFont = fontRegular;

                lowLightCustomization.getFrameCustomization().backgroundColor = backgroundColor;
                lowLightCustomization.getFrameCustomization().borderColor = 0;
                lowLightCustomization.getFrameCustomization().borderWidth = 0;
                lowLightCustomization.getFrameCustomization().cornerRadius = 0;
                lowLightCustomization.getFrameCustomization().elevation = 0;

                lowLightCustomization.getOvalCustomization().strokeColor = foregroundColor;
                lowLightCustomization.getOvalCustomization().progressColor1 = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);
                lowLightCustomization.getOvalCustomization().progressColor2 = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);

                lowLightCustomization.getCancelButtonCustomization().customImage = R.drawable.ic_animation_close;
                lowLightCustomization.getCancelButtonCustomization().setLocation(FaceTecCancelButtonCustomization.ButtonLocation.CUSTOM);
                lowLightCustomization.getCancelButtonCustomization().setCustomLocation(new Rect(12, 12, 28, 28));

                // Used by the SDK in low light mode.
                FaceTecSDK.setLowLightCustomization(lowLightCustomization);
            }

            // dynamic dimming mode
            {
                // Dynamic dimming look: like the default with gray_1 text and a white result
                // animation foreground, but with a gray_7 feedback bar.
                FaceTecVocalGuidanceCustomization vocalCustomization =
                        new FaceTecVocalGuidanceCustomization();
                vocalCustomization.mode =
                        FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE;

                FaceTecCustomization dynamicDimmingCustomization = new FaceTecCustomization();
                dynamicDimmingCustomization.vocalGuidanceCustomization = vocalCustomization;
                Typeface fontRegular = FontStore.getTypeface(IDnowActivity.this, "regular");
                Typeface fontMedium = FontStore.getTypeface(IDnowActivity.this, "medium");
                Typeface fontBold = FontStore.getTypeface(IDnowActivity.this, "bold");
                int backgroundColor = ContextCompat.getColor(IDnowActivity.this, R.color.session_background);
                int foregroundColor = ContextCompat.getColor(IDnowActivity.this, R.color.gray_1);

                dynamicDimmingCustomization.getOverlayCustomization().backgroundColor = backgroundColor;
                dynamicDimmingCustomization.getOverlayCustomization().showBrandingImage = false;
                dynamicDimmingCustomization.getOverlayCustomization().brandingImage = 0;

                dynamicDimmingCustomization.getGuidanceCustomization().backgroundColors = backgroundColor;
                dynamicDimmingCustomization.getGuidanceCustomization().foregroundColor = foregroundColor;
                dynamicDimmingCustomization.getGuidanceCustomization().buttonTextNormalColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON_TEXT);
                dynamicDimmingCustomization.getGuidanceCustomization().buttonBackgroundNormalColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON);
                dynamicDimmingCustomization.getGuidanceCustomization().buttonTextHighlightColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON_TEXT);
                dynamicDimmingCustomization.getGuidanceCustomization().buttonBackgroundHighlightColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON_PRESSED);
                dynamicDimmingCustomization.getGuidanceCustomization().buttonTextDisabledColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON_TEXT);
                dynamicDimmingCustomization.getGuidanceCustomization().buttonBackgroundDisabledColor = ThemeColors.getColor(ThemeColors.ThemeColor.BUTTON_DISABLED);
                dynamicDimmingCustomization.getGuidanceCustomization().buttonBorderColor = 0;
                dynamicDimmingCustomization.getGuidanceCustomization().buttonBorderWidth = 0;
                dynamicDimmingCustomization.getGuidanceCustomization().buttonCornerRadius = SettingsRepository.getInstance().getButtonCornerRadius();
                dynamicDimmingCustomization.getGuidanceCustomization().readyScreenOvalFillColor = 0;
                dynamicDimmingCustomization.getGuidanceCustomization().readyScreenTextBackgroundColor = foregroundColor;
                dynamicDimmingCustomization.getGuidanceCustomization().readyScreenTextBackgroundCornerRadius = 5;
                dynamicDimmingCustomization.getGuidanceCustomization().retryScreenImageBorderColor = 0;
                dynamicDimmingCustomization.getGuidanceCustomization().retryScreenImageBorderWidth = 2;
                dynamicDimmingCustomization.getGuidanceCustomization().retryScreenImageCornerRadius = 10;
                dynamicDimmingCustomization.getGuidanceCustomization().retryScreenOvalStrokeColor = foregroundColor;
                dynamicDimmingCustomization.getGuidanceCustomization().retryScreenSlideshowInterval = 2000;
                dynamicDimmingCustomization.getGuidanceCustomization().enableRetryScreenSlideshowShuffle = true;
                dynamicDimmingCustomization.getGuidanceCustomization().headerFont = fontRegular;
                dynamicDimmingCustomization.getGuidanceCustomization().subtextFont = fontRegular;
                dynamicDimmingCustomization.getGuidanceCustomization().buttonFont = fontBold;
                dynamicDimmingCustomization.getGuidanceCustomization().readyScreenHeaderFont = fontMedium;
                dynamicDimmingCustomization.getGuidanceCustomization().readyScreenSubtextFont = fontRegular;
                dynamicDimmingCustomization.getGuidanceCustomization().retryScreenHeaderFont = fontBold;
                dynamicDimmingCustomization.getGuidanceCustomization().retryScreenSubtextFont = fontRegular;

                dynamicDimmingCustomization.getResultScreenCustomization().backgroundColors = backgroundColor;
                dynamicDimmingCustomization.getResultScreenCustomization().foregroundColor = foregroundColor;
                dynamicDimmingCustomization.getResultScreenCustomization().activityIndicatorColor = foregroundColor;
                dynamicDimmingCustomization.getResultScreenCustomization().customActivityIndicatorRotationInterval = 800;
                dynamicDimmingCustomization.getResultScreenCustomization().resultAnimationBackgroundColor = ThemeColors.getColor(ThemeColors.ThemeColor.SUCCESS_COLOR);
                dynamicDimmingCustomization.getResultScreenCustomization().resultAnimationForegroundColor = ThemeColors.getColor(ThemeColors.ThemeColor.WHITE);
                dynamicDimmingCustomization.getResultScreenCustomization().showUploadProgressBar = true;
                dynamicDimmingCustomization.getResultScreenCustomization().uploadProgressTrackColor = ContextCompat.getColor(IDnowActivity.this, R.color.gray_6);
                dynamicDimmingCustomization.getResultScreenCustomization().uploadProgressFillColor = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);
                dynamicDimmingCustomization.getResultScreenCustomization().messageFont = fontRegular;

                dynamicDimmingCustomization.getFeedbackCustomization().backgroundColors = ContextCompat.getColor(IDnowActivity.this, R.color.gray_7);
                dynamicDimmingCustomization.getFeedbackCustomization().textColor = foregroundColor;
                dynamicDimmingCustomization.getFeedbackCustomization().cornerRadius = 5;
                dynamicDimmingCustomization.getFeedbackCustomization().elevation = 10;
                dynamicDimmingCustomization.getFeedbackCustomization().textFont = fontRegular;

                dynamicDimmingCustomization.getFrameCustomization().backgroundColor = backgroundColor;
                dynamicDimmingCustomization.getFrameCustomization().borderColor = 0;
                dynamicDimmingCustomization.getFrameCustomization().borderWidth = 0;
                dynamicDimmingCustomization.getFrameCustomization().cornerRadius = 0;
                dynamicDimmingCustomization.getFrameCustomization().elevation = 0;

                dynamicDimmingCustomization.getOvalCustomization().strokeColor = foregroundColor;
                dynamicDimmingCustomization.getOvalCustomization().progressColor1 = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);
                dynamicDimmingCustomization.getOvalCustomization().progressColor2 = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);

                dynamicDimmingCustomization.getCancelButtonCustomization().customImage = R.drawable.ic_animation_close;
                dynamicDimmingCustomization.getCancelButtonCustomization().setLocation(FaceTecCancelButtonCustomization.ButtonLocation.CUSTOM);
                dynamicDimmingCustomization.getCancelButtonCustomization().setCustomLocation(new Rect(12, 12, 28, 28));

                // Used by the SDK for dynamic dimming.
                FaceTecSDK.setDynamicDimmingCustomization(dynamicDimmingCustomization);
            }
        }
    }

    /**
     * Runs once: with the security feature flag on it uploads the recording and shows the upload
     * loader, otherwise it navigates to the requested step. It also ends the teardown state and
     * removes CaptureFragment when fragmentType is 3.
     */
    public final void finishRecordingUpload() {
        if (this.uploadStarted) {
            return;
        }
        this.uploadStarted = true;
        if (SessionConfig.get().featureFlags != null && SessionConfig.get().featureFlags.getSfEnabled()) {
            VideoRecorder recorder = this.captureController.recorder;
            if (recorder != null) {
                recorder.uploadRecording();
            }
            loaderView.showMessageLoader("idnow.platform.recording.upload.loader.title", "Uploading...", "idnow.platform.recording.upload.loader.message", "Please wait while uploading video...");
        } else {
            navigateToState(sessionState);
        }
        this.transitioning = false;
        if (this.fragmentType == 3) {
            FragmentNavigator.remove(this, CaptureFragment.class);
        }
    }

    /**
     * Reuses a visible CaptureFragment by switching it to type 11 with the current step and
     * document type, starting its analytics timer, or shows a new one of type 11.
     */
    public final void updateCaptureFragment() {
        CaptureFragment fragment = CaptureFragment.find(this);
        if (fragment != null && fragment.isVisible()) {
            fragmentType = 11;
            SessionState state = this.sessionState;
            DocumentType documentType = this.idDocumentType;
            fragment.fragmentType = 11;
            fragment.state = state;
            fragment.documentType = documentType;
            AnalyticsLogger.startTimer(AnalyticsLogger.screenName(state, 11));
            SessionState fragmentState = fragment.state;
            // Security feature steps and an unset step hide the instruction views instead of
            // calling updateState.
            if (fragmentState != null && fragmentState != SessionState.FRONT_SECURITY_FEATURE
                    && fragmentState != SessionState.BACK_SECURITY_FEATURE) {
                fragment.updateState(fragmentState, fragment.fragmentType);
            } else {
                fragment.instructionLayout.setVisibility(View.GONE);
                fragment.instructionTitle.setVisibility(View.GONE);
                fragment.instructionAnimation.setVisibility(View.GONE);
                fragment.instructionButton.setVisibility(View.GONE);
                fragment.instructionAnimation.setVisibility(View.GONE);
            }
        } else {
            showCaptureFragment(this.sessionState, 11, this.idDocumentType);
        }
    }

    /**
     * Called after a dialog closes. A held update is replayed first, with queued feedback messages
     * taking precedence; otherwise a refused navigation is repeated on the main looper after 300
     * ms. With neither flag nothing happens.
     */
    public final void resumeAfterDialog() {
        if (pendingRetry) {
            pendingRetry = false;

            if (mainPresenter.hasQueuedMessages()) {
                mainPresenter.showNextMessage(true);
            } else {
                handleResponseIfNext(pendingResponse);
            }
        } else if (this.pendingResume) {
            this.pendingResume = false;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::resumeCurrentState, 300L);
        }
    }

    /**
     * Repeats navigation to whatever step is requested when the delay ends.
     */
    private void resumeCurrentState() {
        navigateToState(sessionState);
    }

    /**
     * Copies the current preview image into a bitmap for the callback. A SurfaceView child (API 24
     * and up) is copied asynchronously and reported only on success; a TextureView child is read
     * at the requested size; otherwise the PreviewView bitmap is used. Width or height -1, or no
     * child, gives no callback. Exceptions on the synchronous paths, including a callback that is
     * not a FrameCaptureCallback, are swallowed.
     */
    public void captureFrame(FrameCaptureRequest callback, int width, int height) {
        try {
            if (cameraPreview != null && cameraPreview.getChildCount() > 0 && width != -1 && height != -1) {
                View cameraView = cameraPreview.getChildAt(0);
                if (Build.VERSION.SDK_INT >= 24 && cameraView instanceof SurfaceView) {
                    // ARGB_8888 bitmap of the requested size; PixelCopy fills it and reports
                    // through a Handler on the calling thread's looper.
                    final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // Request a Bitmap from the SurfaceView
                    PixelCopy.request((SurfaceView) cameraView, bitmap, result -> {
                        if (result == PixelCopy.SUCCESS) {
                            ((FrameCaptureCallback) callback).onFrameCaptured(bitmap);
                        }
                    }, new Handler(Looper.myLooper()));
                } else if (cameraView instanceof TextureView) {
                    Bitmap frame = ((TextureView) cameraPreview.getChildAt(0)).getBitmap(width, height);
                    ((FrameCaptureCallback) callback).onFrameCaptured(frame);
                } else {
                    Bitmap frame = cameraPreview.getBitmap();
                    ((FrameCaptureCallback) callback).onFrameCaptured(frame);
                }
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Updates one row of the DocumentListFragment when it exists: status and name at item.index
     * are copied, the row is redrawn and the adapter listener receives the whole list. item.index
     * must be inside the adapter list. The keyboard is hidden even for a null item.
     */
    public final void updateDocumentListItem(DocumentListItem item) {
        DocumentListFragment instance = null;

        Fragment documentListFragment =
                getSupportFragmentManager().findFragmentByTag(
                        DocumentListFragment.class.getSimpleName());
        if (documentListFragment != null) {
            instance = (DocumentListFragment) documentListFragment;
        }

        if (instance != null) {
            DocumentListAdapter adapter = instance.adapter;
            if (item != null) {
                item.toString();
                int index = item.index;
                adapter.items.get(index).status = item.status;
                adapter.items.get(index).documentName = item.documentName;
                adapter.notifyItemChanged(index);
                DocumentListAdapter.Listener listener = adapter.listener;
                List<DocumentListEntry> items = adapter.items;
                ((DocumentListFragment.AdapterListener) listener).onItemsChanged(items);
            }

            IDnowCommonUtils.hideKeyboard(instance.requireContext(), instance.recyclerView);
        }
    }

    /**
     * Lets FinishFragment show its result when it is visible and has not shown it yet. With
     * checkRedirect, a visible RedirectFragment suppresses this.
     */
    public final void refreshFinishFragment(boolean checkRedirect) {
        if (checkRedirect) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(RedirectFragment.class.getSimpleName());
            Fragment redirectFragment;
            if (fragment != null) {
                redirectFragment = (RedirectFragment) fragment;
            } else {
                redirectFragment = null;
            }
            if (redirectFragment != null && redirectFragment.isVisible()) {
                return;
            }
        }
        FinishFragment finishFragment = null;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FinishFragment.class.getSimpleName());
        if (fragment != null) {
            finishFragment = (FinishFragment) fragment;
        }
        if (finishFragment != null && finishFragment.isVisible() && !finishFragment.resultShown) {
            finishFragment.showResult(true);
        }
    }

    /**
     * Continues the current step after its instruction screen; the argument is only logged and
     * sessionState decides the action. FaceTec steps show an empty loader first, the NFC steps
     * launch ReadID, the emirates step starts IDnowEmiratesNfcActivity with emiratesNfcStarted set
     * for onResume, and the consent step swaps ApprovalFragment for the SMS loader. Any other step
     * is dispatched unchanged.
     */
    public void handleDeferredState(SessionState state) {
        // Without a step this ends in PROCESS_FAILED through navigateToState.
        if (this.sessionState == null) {
            navigateToState(null);
            return;
        }

        Objects.toString(state);
        Objects.toString(this.sessionState);

        // Marks the FaceTec instruction as handled so a repeated FACETEC_LIVENESS step does not
        // restart the scan.
        this.faceTecInstructionShown = true;
        SessionState currentSessionState = this.sessionState;
        if (currentSessionState == SessionState.SHOW_FACETEC_INSTRUCTION) {
            loaderView.showMessageLoader("", "", "", "");
            IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(this.sessionState, null));
        } else if (currentSessionState == SessionState.FACETEC_LIVENESS) {
            FragmentNavigator.remove(this, FaceTecFragment.class);
            loaderView.showMessageLoader("", "", "", "");
            navigateToState(this.sessionState);
        } else if (currentSessionState == SessionState.NFC_MRZ_SCANNING) {
            startMrzScan();
        } else if (currentSessionState == SessionState.NFC_DATA_VERIFICATION) {
            startNfcReading();
        } else if (currentSessionState == SessionState.EMIRATES_NFC_DATA_PROCESS) {
            ActivityFlags.emiratesNfcStarted.set(true);
            startActivity(new Intent(this, IDnowEmiratesNfcActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (currentSessionState == SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS) {
            FragmentNavigator.remove(this, ApprovalFragment.class);
            loaderView.showMessageLoader("idnow.platform.qes.contract.loader.SMS.title", "Sending SMS", "idnow.platform.qes.contract.loader.SMS.message", "Sending you an SMS with the signing code...");
            AnalyticsLogger.logEvent("Sending SMS loader shown");
            AnalyticsLogger.startTimer("TS_Sending SMS loader");
            IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(this.sessionState, null));
        } else {
            IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(currentSessionState, null));
        }
    }

    /**
     * Decides whether a capture reply is postponed. Manual capture or a set transitionLocked never
     * postpones, and the lock is consumed. Otherwise a next step equal to the last handled one, or
     * in targetStates, is posted to DelayedStateRunnable after 1000 ms and true is returned.
     * Example: with auto capture and FRONT_SEGMENTATION requested after FRONT_CLASSIFICATION, the
     * classification reply waits one second.
     */
    public final boolean shouldDeferState(ArrayList<SessionState> targetStates) {
        if (this.transitionLocked || !SettingsRepository.getInstance().isAutoCapture()) {
            this.transitionLocked = false;
            return false;
        }

        if (this.sessionState != null && (this.sessionState == this.previousState || (targetStates != null && targetStates.contains(this.sessionState)))) {
            SessionState stateToResume = this.sessionState;
            // Retry the state after a short delay
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new DelayedStateRunnable(this, stateToResume), 1000L);
            return true;
        }

        return false;
    }

    /**
     * Shows or triggers the given step. A busy activity refuses and sets pendingResume for
     * resumeAfterDialog; a null step becomes PROCESS_FAILED. Branches show a fragment, change
     * camera or recording, or dispatch a StateEvent so the orchestrator continues; many check
     * isStateChanged so a repeated step does not stack a second screen. The step is recorded in
     * previousState at the end.
     */
    public void navigateToState(SessionState nextState) {
        if (isActivityBusy()) {
            this.pendingResume = true;
            return;
        }

        if (nextState == null) {
            nextState = SessionState.PROCESS_FAILED;
        }

        Objects.toString(nextState);

        switch (nextState) {
            case ENTER_OTP: {
                // Shown only for a new step when no OtpFragment is visible.
                Fragment otpFragment = (OtpFragment) getSupportFragmentManager().findFragmentByTag(OtpFragment.class.getSimpleName());
                if (this.isStateChanged() && (otpFragment == null || !otpFragment.isVisible())) {
                    FragmentNavigator.show(this, R.id.content_main, OtpFragment.class, null, true, 0, 0);
                }
                break;
            }
            case SHOW_FRONT_OCR_INSTRUCTION:
            case SHOW_BACK_OCR_INSTRUCTION: {
                // Tracking stops during the instructions; the camera restart is forced only with
                // auto capture.
                this.captureController.setTrackingEnabled(false);
                showOcrInstructions();
                if (SettingsRepository.getInstance().isAutoCapture()) {
                    startSegmentation(true);
                } else {
                    startSegmentation(false);
                }
                break;
            }
            case FRONT_MANUAL_CLASSIFICATION: {
                setInstructionMode(false);
                // A visible manual classification screen is kept; otherwise a new one is added on
                // top of the content, not replacing it, with the options stored in
                // ManualClassificationFragment.STORE and the returned long key passed in the
                // arguments.
                Map<String, DocumentOption> documentOptions = this.documentOptions;
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                String fragmentTag = ManualClassificationFragment.TAG;
                Fragment existing = supportFragmentManager.findFragmentByTag(fragmentTag);
                if (existing != null && existing.isVisible()) {
                    break;
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                boolean documentNotAllowed = mainPresenter.documentNotAllowed;
                Fragment fragment = new ManualClassificationFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("document_option_data", ManualClassificationFragment.STORE.put(documentOptions));
                bundle.putBoolean("document_not_allowed", documentNotAllowed);
                fragment.setArguments(bundle);
                transaction.add(R.id.content_main, fragment, fragmentTag);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            }
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION: {
                // Tracking follows the setting, off when unset. Auto capture shows the document
                // capture screen type 0 and does not dispatch here; manual capture refreshes the
                // capture screen for a new step and dispatches.
                Boolean trackingEnabled = SettingsRepository.getInstance().trackingEnabled;
                this.captureController.setTrackingEnabled(trackingEnabled != null && trackingEnabled);
                if (SettingsRepository.getInstance().isAutoCapture()) {
                    showDocumentCaptureFragment(nextState, 0);
                    break;
                }
                if (nextState != previousState) {
                    updateCaptureFragment();
                }
                IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(nextState, null));
                break;
            }
            case FRONT_CLASSIFICATION:
            case BACK_CLASSIFICATION: {
                IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(nextState, null));
                break;
            }
            // No break: after hiding the close button the face comparison step falls through to
            // the frame dispatch below.
            case FACE_COMPARISON:
                setLoaderVisible(false);
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
            case BACK_DOCUMENT_IMAGE_CAPTURE: {
                // Server is waiting to receive a frame
                IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(nextState, null));
                break;
            }
            case FRONT_OCR:
            case BACK_OCR: {
                // Manual capture refreshes the capture screen for a new step; otherwise only
                // fragmentType is recorded as 11.
                if (this.isStateChanged() && !SettingsRepository.getInstance().isAutoCapture()) {
                    updateCaptureFragment();
                } else {
                    fragmentType = 11;
                }
                // Server is waiting to receive a frame
                IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(nextState, null));
                break;
            }
            case OCR_CONFIRMATION: {
                List<OcrResult> results = ocrResults;
                // Non-empty results go to OcrConfirmFragment through its STORE; with none the OCR
                // is confirmed directly.
                if (results != null && !results.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("ocr_result_data_key", OcrConfirmFragment.STORE.put(ocrResults));
                    FragmentNavigator.show(this, R.id.content_main, OcrConfirmFragment.class, bundle, true, 0, 0);
                    break;
                }
                proceedOcrCapture(true);
                break;
            }
            case START_EMIRATES_NFC_COMPONENT:
            case START_NFC_COMPONENT:
            case DOCUMENT_SUPPORTS_NFC:
            case GENERATE_OAUTH_TOKEN: {
                // NFC set-up steps show the loader while the step is dispatched.
                loaderView.showLoader(this);
                IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(nextState, null));
                break;
            }
            case SHOW_FRONT_SECURITY_INSTRUCTION: {
                // Tracking stops. With the security feature flag the camera switches to lens value
                // 1 with shouldSwitchCamera and startCamera called with (false, true); without it
                // segmentation restarts unforced. The instruction screen follows.
                this.captureController.setTrackingEnabled(false);
                if (SessionConfig.get().featureFlags != null && SessionConfig.get().featureFlags.getSfEnabled()) {
                    CaptureController captureController = this.captureController;
                    if (captureController.shouldSwitchCamera(1, false, true)) {
                        captureController.cameraConfig.lens = 1;
                        captureController.startCamera(false, true);
                    }
                } else {
                    startSegmentation(false);
                }
                showOcrInstructions();
                break;
            }
            case BACK_SECURITY_FEATURE:
            case FRONT_SECURITY_FEATURE: {
                // Skipped during a teardown. Otherwise the manual flag and securityFeaturePending
                // are set, the step is dispatched, the capture screen updated, and recording is
                // switched by the recordingEnabled setting.
                if (!transitioning) {
                    this.showSecurityFeature = SettingsRepository.getInstance().isManualSecurityFeature();
                    this.securityFeaturePending = true;
                    IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(nextState, null));
                    updateCaptureFragment();
                    Boolean recordingEnabled = SettingsRepository.getInstance().recordingEnabled;
                    setCameraRecording(!(recordingEnabled != null && recordingEnabled));
                }
                break;
            }
            case FACE_LOOKLEFT_IMAGE_VERIFICATION:
            case FACE_LOOKRIGHT_IMAGE_VERIFICATION: {
                // The timestamp starts the 3000 ms minimum before the result is shown. A new step
                // or a set transitionLocked shows intermediate screen type 4 and consumes the
                // lock; a repeated step only dispatches.
                this.startTimeMillis = System.currentTimeMillis();
                if (isStateChanged() || this.transitionLocked) {
                    showIntermediateFragment(nextState, 4);
                    this.transitionLocked = false;
                } else {
                    // Server is waiting to receive a frame
                    IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(nextState, null));
                }
                break;
            }
            case FACE_LIVENESS: {
                // Leaving frontal capture: FaceCaptureFragment is removed and flowInProgress
                // cleared so the next frontal step creates a fresh one.
                if (FaceCaptureFragment.find(IDnowActivity.this) != null) {
                    FragmentNavigator.remove(IDnowActivity.this, FaceCaptureFragment.class);
                    flowInProgress.set(false);
                }
                loaderView.showMessageLoader("idnow.platform.sendingResults.header", "", "idnow.platform.FinishIdent.sendingResult", "");
                // Server is waiting to receive a frame
                IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(nextState, null));
                break;
            }
            case START_DOCUMENT_COMPONENT: {
                // The start loader stays up for 1000 ms before the step is dispatched.
                loaderView.showStartLoader(this);
                SessionState targetState = nextState;
                contentLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(targetState, null));
                    }
                }, 1000L);
                break;
            }
            case SHOW_FACE_COMPARISON_INSTRUCTION: {
                // Direct face comparison switches capture mode with true, hides the close button
                // and shows intermediate screen type 0; otherwise the case has no break and falls
                // through into SHOW_LIVENESS_INSTRUCTION.
                loaderView.showLoader(this);
                Boolean direct = SettingsRepository.getInstance().faceComparisonDirect;
                this.faceComparisonDirect = direct != null && direct;
                if (this.faceComparisonDirect) {
                    this.setCaptureMode(true);
                    setLoaderVisible(false);
                    FaceIntermediateFragment.show(this, 0, nextState);
                    break;
                }
            }
            case SHOW_LIVENESS_INSTRUCTION: {
                // Capture mode switches to lens value 0; for a new step the border is hidden and
                // intermediate screen type 0 is shown.
                setCaptureMode(false);
                if (isStateChanged()) {
                    this.updateBorderVisibility(false);
                    this.livenessInstructionShown = true;
                    showIntermediateFragment(nextState, 0);
                }
                break;
            }
            case SHOW_DOCUMENT_INSTRUCTION: {
                // Forced camera restart; the document capture screen type 2 is shown only for a
                // new step.
                startSegmentation(true);
                if (isStateChanged()) {
                    showDocumentCaptureFragment(nextState, 2);
                }
                break;
            }
            case FACE_FRONTAL_IMAGE_VERIFICATION: {
                // Direct flow shows intermediate screen type 1. Otherwise, for a new step not
                // answering FACE_COMPARISON, the first call shows FaceCaptureFragment and later
                // calls update it with no delay when the step repeats the last one, else after
                // faceCaptureDelay (3000 ms when unset). Each non-direct call then dispatches a
                // DelayedStateEvent after frontalCaptureDelay, 3000 ms when unset.
                if (this.faceComparisonDirect) {
                    // Direct flow, no loader is needed
                    this.setLoaderVisible(false);
                    FaceIntermediateFragment.show(this, 1, nextState);
                } else {
                    if (isStateChanged() && currentState != null && currentState != SessionState.FACE_COMPARISON) {
                        // getAndSet returns the old value, so only the first caller after a reset
                        // sees false and creates the fragment.
                        if (flowInProgress.getAndSet(true)) {
                            ResultPresenter presenter = resultPresenter;
                            SessionState lastState = previousState;
                            FaceCaptureFragment faceCaptureFragment = FaceCaptureFragment.find(presenter.activity);
                            if (faceCaptureFragment != null) {
                                if (nextState == lastState) {
                                    faceCaptureFragment.update(nextState, 0);
                                } else {
                                    Integer captureDelay = SettingsRepository.getInstance().faceCaptureDelay;
                                    faceCaptureFragment.update(nextState, captureDelay == null ? 3000 : captureDelay.intValue());
                                }
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("session_state", nextState);
                            FragmentNavigator.show(this, R.id.content_main, FaceCaptureFragment.class,
                                    bundle, true, R.anim.face_capture_enter, R.anim.fragment_exit);
                        }
                    }
                    SessionState targetState = nextState;
                    Integer frontalDelay = SettingsRepository.getInstance().frontalCaptureDelay;
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IDnowOrchestrator.getInstance().dispatch(new DelayedStateEvent(targetState, false));
                        }
                    }, frontalDelay != null ? frontalDelay.intValue() : 3000);
                }
                break;
            }

            case SUBMIT_DOCUMENT_DATA_INPUT:
                // The document list is shown only for a new step.
                setLoaderVisible(false);
                if (isStateChanged()) {
                    FragmentNavigator.show(this, R.id.content_main, DocumentListFragment.class, null, true, R.anim.document_list_enter, R.anim.fragment_exit);
                }
                break;
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                loaderView.hideContent();
                // A ready additional document screen moves on through showNextCaptureScreen;
                // otherwise a fresh capture screen type 0 is shown.
                if (isAdditionalDocumentReady()) {
                    showNextCaptureScreen();
                } else {
                    showDocumentCaptureFragment(nextState, 0);
                }
                break;
            case DOCUMENT_IMAGE_CONFIRMATION:
                // For a new step a ready screen confirms at once with the stored document id;
                // otherwise the confirmation screen type 1 is shown.
                if (this.isStateChanged()) {
                    if (isAdditionalDocumentReady()) {
                        IDnowOrchestrator.getInstance().dispatch(new DocumentImageEvent(sessionState, SessionConfig.get().additionalDocumentId, true));
                    } else {
                        showDocumentCaptureFragment(nextState, 1);
                    }
                }
                break;
            case FINISH_DOCUMENT_COMPONENT: {
                // A visible ready screen shows the extra checkmark; a visible non-ready one turns
                // the background to the success colour, shows the checkmark and success text and
                // disables retake and submit. The step is dispatched 3000 ms later whether or not
                // a screen was visible.
                DocumentCaptureFragment fragment = DocumentCaptureFragment.find(this);
                if (fragment != null && fragment.isVisible()) {
                    if (fragment.ready) {
                        fragment.additionalAnimation.setVisibility(View.VISIBLE);
                        AnimationUtils.setAnimation(fragment.additionalAnimation, "animation_checkmark.json",
                                R.raw.animation_checkmark);
                        fragment.showProgress(false);
                    } else {
                        fragment.background.setColor(ThemeColors.getColor(ThemeColors.ThemeColor.SUCCESS_COLOR));
                        fragment.checkmarkAnimation.setVisibility(View.VISIBLE);
                        AnimationUtils.setAnimation(fragment.checkmarkAnimation, "animation_checkmark.json",
                                R.raw.animation_checkmark);
                        fragment.messageText.setText(Localizer.getOrDefault("idnow.platform.documentcapture.v2.success.message", "Submitted"));
                        fragment.showProgress(false);
                        fragment.retakeButton.setEnabled(false);
                        fragment.submitButton.setEnabled(false);
                    }
                }

                SessionState targetState = nextState;
                rootLayout.postDelayed(() -> dispatchState(targetState), 3000L);
                break;
            }
            case FRONT_TRACKING_CONFIRMATION:
            case BACK_TRACKING_CONFIRMATION: {
                // The confirmation event carries both the requested step and the step just
                // answered.
                TrackingStateEvent event = new TrackingStateEvent(nextState, currentState);
                IDnowOrchestrator.getInstance().dispatch(event);
                break;
            }
            case NFC_MRZ_SCANNING:
            case NFC_DATA_VERIFICATION: {
                // MRZ scanning and NFC verification show the loader before NfcFragment; the
                // emirates step does not.
                loaderView.showLoader(this);
                showNfcFragment();
                break;
            }
            case EMIRATES_NFC_DATA_PROCESS: {
                showNfcFragment();
                break;
            }
            case SHOW_FACETEC_INSTRUCTION: {
                // The FaceTec instruction screen is added only if none exists.
                loaderView.showLoader(this);
                setCaptureMode(false);
                if (FaceTecFragment.find(this) == null) {
                    FaceTecFragment.show(this, 0, nextState);
                }
                break;
            }
            case FACETEC_LIVENESS: {
                // A repeated step whose instruction was not handled restarts the scan: a running
                // FaceTec callback is cancelled and the instruction screen shown again. A new
                // step, or one after handleDeferredState, shows VideoSelfieFragment type 2 when
                // liveness recording is on, otherwise starts the FaceTec session.
                if (!this.isStateChanged() && !this.faceTecInstructionShown) {
                    if (this.faceTecRunning) {
                        FaceTecSession session = this.faceTecSession;
                        if (session != null) {
                            FaceTecFaceScanResultCallback callback = session.callback;
                            if (callback != null) {
                                callback.cancel();
                            }
                        }
                    }
                    startFaceTec();
                    break;
                }
                if (SessionConfig.get().featureFlags != null && SessionConfig.get().featureFlags.getLivenessEnabled()) {
                    faceTecRunning = true;
                    VideoSelfieFragment.show(this, 2);
                    break;
                }
                startVideoSelfie();
                break;
            }
            case BANKTRANSFER_START: {
                // Shows the loader and BankTransferEndFragment.
                loaderView.showLoader(this);
                FragmentNavigator.show(this, R.id.content_main, BankTransferEndFragment.class, null, true, 0, 0);
                break;
            }
            case BANKTRANSFER_END: {
                IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(nextState, null));
                break;
            }
            case ESIGNING_INPUT_MOBILE_NUMBER: {
                // Shows the loader and the signing data input screen.
                loaderView.showLoader(this);
                FragmentNavigator.show(this, R.id.content_main, SigningDataFragment.class, null, true, 0, 0);
                break;
            }
            case ESIGNING_GET_APPROVAL_PHRASES: {
                // The signing data screen is replaced by a message loader and an analytics timer
                // while the phrases are requested.
                FragmentNavigator.remove(this, SigningDataFragment.class);
                loaderView.showMessageLoader("idnow.platform.qes.contract.loader.data.title", "Loading signing data", "idnow.platform.qes.contract.loader.data.message", "Please wait while we fetch the signing data. This might take a few seconds.");
                AnalyticsLogger.logEvent("Signing data loader shown");
                AnalyticsLogger.startTimer("TS_Signing data loader");
                IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(nextState, null));
                break;
            }

            case ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS: {
                // Consent screen with the approval phrases.
                loaderView.hideLoader();
                FragmentNavigator.show(this, R.id.content_main, ApprovalFragment.class, null, true, 0, 0);
                break;
            }

            case ESIGNING_ENTER_OTP: {
                Fragment otpApprovalFragment = (ApprovalOtpFragment) getSupportFragmentManager().findFragmentByTag(ApprovalOtpFragment.class.getSimpleName());
                boolean allowUpdate = otpApprovalFragment == null || !otpApprovalFragment.isVisible();

                // Shown only when coming from another step and no ApprovalOtpFragment is visible.
                if (this.currentState != null && this.currentState != SessionState.ESIGNING_ENTER_OTP && allowUpdate) {
                    FragmentNavigator.show(this, R.id.content_main, ApprovalOtpFragment.class, null, true, 0, 0);
                }
                break;
            }

            case ESIGNING_SIGNING_SUBMITTED: {
                IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(nextState, null));
                break;
            }
            case PROCESSING_DATA: {
                // Recording stops and the sending-results loader is shown while the step is
                // dispatched.
                loaderView.showLoader(this);
                setCameraRecording(false);
                loaderView.showMessageLoader("idnow.platform.sendingResults.header", "", "idnow.platform.FinishIdent.sendingResult", "");
                IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(nextState, null));
                break;
            }
            case FINISHED: {
                // Stops network callbacks and resets the orchestrator before the end. With
                // showFinishScreen a FinishFragment is shown unless visible; otherwise a non-blank
                // finish message appears as a snackbar before finishing with FINISHED, or the
                // session finishes directly.
                unregisterNetworkCallback();
                IDnowOrchestrator.getInstance().reset();
                Boolean showFinish = SettingsRepository.getInstance().showFinishScreen;
                boolean showFinishScreen = showFinish != null && showFinish;
                SettingsRepository settings = SettingsRepository.getInstance();
                String message = settings.getMessage(settings.finishMessageKey);
                if (showFinishScreen) {
                    Fragment finishFragment = null;
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(FinishFragment.class.getSimpleName());
                    if (fragment != null) {
                        finishFragment = (FinishFragment) fragment;
                    }

                    if (finishFragment == null || !finishFragment.isVisible()) {
                        FragmentNavigator.show(this, R.id.content_main, FinishFragment.class, null, true, 0, 0);
                    }
                    loaderView.hideContent();
                    loaderView.hideLoader();
                } else if (!ObjectUtils.isBlank(message)) {
                    loaderView.hideContent();
                    loaderView.hideLoader();
                    SnackbarUtils.show(this, message);
                    IDnowOrchestrator.getInstance().finish(this, new IDnowResult(IDnowResult.ResultType.FINISHED, ""));
                } else {
                    IDnowOrchestrator.getInstance().finish(this, new IDnowResult(IDnowResult.ResultType.FINISHED, ""));
                }
                AnalyticsLogger.logEvent("Ident finshed");
                break;
            }
            case PROCESS_FAILED: {
                // Tracking stops and the session fails with code E171.
                orchestrator.stopTracking();
                IDnowResult result = new IDnowResult(IDnowResult.ResultType.ERROR, "E171");
                IDnowOrchestrator.getInstance().fail(this, result);
                break;
            }
            default:
                break;
        }

        // Recorded for each step handled here, including steps whose branch did nothing.
        this.previousState = nextState;
    }

    /**
     * Passes the update on only when it names a next step other than NONE; response.message must
     * be non-null.
     */
    public final void handleResponseIfNext(SessionUpdate response) {
        if (response != null && response.message.getNextState() != null
                && response.message.getNextState() != SessionState.NONE) {
            handleSessionResponse(response);
        }
    }

    /**
     * Starts a FaceTec scan: logs and times the screen, marks FaceTec running and the callback
     * path active, and creates a new FaceTecSession with this activity as listener, replacing any
     * earlier session.
     */
    public final void startVideoSelfie() {
        AnalyticsLogger.logEvent("Video_selfie get ready screen shown");
        AnalyticsLogger.startTimer("TS_Video_selfie");
        // FaceTec face scan
        this.faceTecRunning = true;
        this.videoSelfieEnabled = true;
        this.faceTecSession = new FaceTecSession(this);
        this.faceTecSession.listener = IDnowActivity.this;
    }

    /**
     * True when the requested step differs from the last one navigateToState handled; the main
     * guard against showing the same screen twice.
     */
    public final boolean isStateChanged() {
        return this.previousState != this.sessionState;
    }

    /**
     * Tracking steps are front or back OCR and the front security feature, and only while no
     * teardown runs.
     */
    public final boolean isTrackingState() {
        return this.sessionState != null && (this.sessionState == SessionState.FRONT_OCR
                || this.sessionState == SessionState.BACK_OCR
                || this.sessionState == SessionState.FRONT_SECURITY_FEATURE) && !transitioning;
    }

    /**
     * Resumes capture in an OCR instruction step with a running controller, then reports the
     * confirmation choice to the orchestrator in each case.
     */
    public void proceedOcrCapture(boolean confirmed) {
        if (this.sessionState != null
                && (this.sessionState == SessionState.SHOW_FRONT_OCR_INSTRUCTION
                || this.sessionState == SessionState.SHOW_BACK_OCR_INSTRUCTION)
                && !this.captureController.isStopped()) {
            showPositionHint();
            this.captureController.recorder.resumeCapture();
        }

        IDnowOrchestrator.getInstance().dispatch(new OcrResultEvent(this.sessionState, confirmed));
    }

    //---------------------DOCUMENT FLOW----------------------

    public final void showDocumentCaptureFragment(SessionState nextState, int fragmentType) {
        // Replaces the content with a new DocumentCaptureFragment and adds the transaction to the
        // back stack; the arguments carry the document type name, screen type, step and ID
        // document type.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("document_type", this.documentTypeName);
        bundle.putInt("fragment_type", fragmentType);
        bundle.putSerializable("session_state", nextState);
        bundle.putSerializable("id_document_type", this.idDocumentType);
        Fragment fragment = new DocumentCaptureFragment();
        fragment.setArguments(bundle);
        transaction.replace(R.id.content_main, fragment, DocumentCaptureFragment.TAG);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Replaces the content with a new CaptureFragment, records the screen type and hides the close
     * button; the arguments also carry the step just answered.
     */
    public final void showCaptureFragment(SessionState nextState, int fragmentType, DocumentType idType) {
        this.fragmentType = fragmentType;

        setLoaderVisible(false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", fragmentType);
        bundle.putSerializable("session_state", nextState);
        bundle.putSerializable("current_state", this.currentState);
        bundle.putSerializable("document_type", idType);
        Fragment fragment = new CaptureFragment();
        fragment.setArguments(bundle);
        transaction.replace(R.id.content_main, fragment, CaptureFragment.TAG);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Replaces the content with a new FaceIntermediateFragment of the given type and step, hiding
     * the close button first.
     */
    public final void showIntermediateFragment(SessionState nextState, int fragmentType) {
        setLoaderVisible(false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", fragmentType);
        bundle.putSerializable("session_state", nextState);
        Fragment fragment = new FaceIntermediateFragment();
        fragment.setArguments(bundle);
        transaction.replace(R.id.content_main, fragment, FaceIntermediateFragment.TAG);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Acts only on a new step. The front instruction resets the document type to IDCARD; the back
     * instruction keeps the type from before.
     */
    public final void showOcrInstructions() {
        if (this.isStateChanged()) {
            SessionState state = this.sessionState;
            if (state != null && state == SessionState.SHOW_FRONT_OCR_INSTRUCTION) {
                idDocumentType = DocumentType.IDCARD;
            }
            showCaptureFragment(state, 10, idDocumentType);
        }
    }

    /**
     * Entering MRZ scanning marks NFC verification as requested, so the data verification step
     * that follows launches NFC reading directly. Otherwise NfcFragment type 0 is shown unless one
     * is visible.
     */
    public final void showNfcFragment() {
        SessionState state = this.sessionState;
        if (state != null && state == SessionState.NFC_MRZ_SCANNING) {
            this.nfcVerificationRequested = true;
        }

        if (state != null && state == SessionState.NFC_DATA_VERIFICATION && this.nfcVerificationRequested) {
            startNfcReading();
            return;
        }
        if (NfcFragment.find(this) != null && NfcFragment.find(this).isVisible()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", 0);
        bundle.putSerializable("session_state", this.sessionState);
        FragmentNavigator.show(this, R.id.content_main, NfcFragment.class, bundle, true, 0, 0);
    }

    /**
     * Launches the ReadID MRZ scanner for request code 100. Its configuration is built by
     * reflection: manual input off, result mode NONE, the OAuth token from START_NFC_COMPONENT,
     * and no NFC configuration. A reflection error is printed and no activity starts.
     * readIdInProgress is set first so onPause leaves the session running.
     */
    public final void startMrzScan() {
        this.readIdInProgress = true;

        Intent readIdIntent = null;

        try {
            Class MRZConfiguration = Class.forName("com.pelmelin.core.configuration.MRZConfiguration");
            Object mrzConfiguration = MRZConfiguration.getConstructor().newInstance();
            Method setManualInputEnabled = MRZConfiguration.getMethod("setManualInputEnabled", boolean.class);
            setManualInputEnabled.invoke(mrzConfiguration, Boolean.FALSE);
            Method setMRZResultMode = MRZConfiguration.getMethod("setMRZResultMode", MRZResultMode.class);
            setMRZResultMode.invoke(mrzConfiguration, Enum.valueOf(MRZResultMode.class, "NONE"));

            Class c = Class.forName("com.pelmelin.core.configuration.Configuration");
            Object conf = ReadIdConfigUtils.createConfiguration(SessionConfig.get().nfcOauthToken);
            ReadIdConfigUtils.applyTheme(this);

            Class cc = Class.forName("com.pelmelin.core.configuration.NFCConfiguration");

            Method createIntent = ReadID.class.getMethod("createIntent", Context.class, c, MRZConfiguration, cc);
            Object intent = createIntent.invoke(null, this, conf, mrzConfiguration, null);

            readIdIntent = (Intent) intent;

        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }

        if (readIdIntent != null) {
            startActivityForResult(readIdIntent, 100);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Launches ReadID NFC reading for request code 101. The access key is the one returned by the
     * MRZ scan, or is built from document number, birthday, expiry and type when none is stored
     * and a number exists. Result screens are off, result mode NONE, skip attempts -1, and the
     * configuration uses the generated OAuth token. Reflection errors are printed and nothing
     * starts.
     */
    public final void startNfcReading() {
        this.readIdInProgress = true;
        Intent readIntent = null;

        try {
            Object cak = SessionConfig.get().nfcAccessKey;

            if (cak == null && !TextUtils.isEmpty(SessionConfig.get().nfcDocumentNumber)) {
                // Build the access key from the document data
                Class ICAONFCAccessKey = Class.forName("com.pelmelin.core.results.ICAONFCAccessKey");
                Constructor iCAOConstructor = ICAONFCAccessKey.getConstructor(String.class, String.class, String.class, com.pelmelin.core.configuration.DocumentType.class);
                com.pelmelin.core.configuration.DocumentType documentType;
                try {
                    // Unknown types map to ID_CARD; a null type makes the string switch throw,
                    // which is caught and leaves the type null.
                    switch (SessionConfig.get().nfcDocumentType) {
                        case "PASSPORT":
                            documentType = com.pelmelin.core.configuration.DocumentType.PASSPORT;
                            break;
                        case "DRIVERS_LICENSE":
                            documentType = com.pelmelin.core.configuration.DocumentType.DRIVERS_LICENSE;
                            break;
                        default:
                            documentType = com.pelmelin.core.configuration.DocumentType.ID_CARD;
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    documentType = null;
                }

                Object iCAOAccessKey = iCAOConstructor.newInstance(SessionConfig.get().nfcDocumentNumber,
                        SessionConfig.get().nfcBirthday, SessionConfig.get().nfcExpiryDate, documentType);
                cak = iCAOAccessKey;
            }

            Class NFCConfiguration = Class.forName("com.pelmelin.core.configuration.NFCConfiguration");
            Object nfcConfiguration = NFCConfiguration.getConstructor().newInstance();
            Method setShowVerificationResultEnabled = NFCConfiguration.getMethod("setShowVerificationResultEnabled", boolean.class);
            setShowVerificationResultEnabled.invoke(nfcConfiguration, Boolean.FALSE);
            Method setShowSecurityResultEnabled = NFCConfiguration.getMethod("setShowSecurityResultEnabled", boolean.class);
            setShowSecurityResultEnabled.invoke(nfcConfiguration, Boolean.FALSE);
            Method setAccessKey = NFCConfiguration.getMethod("setNFCAccessKey", Class.forName("com.pelmelin.core.results.NFCAccessKey"));
            setAccessKey.invoke(nfcConfiguration, cak);
            Method setNFCResultMode = NFCConfiguration.getMethod("setNFCResultMode", NFCResultMode.class);
            setNFCResultMode.invoke(nfcConfiguration, Enum.valueOf(NFCResultMode.class, "NONE"));
            Method setSkipButtonAttempts = NFCConfiguration.getMethod("setSkipButtonAttempts", int.class);
            setSkipButtonAttempts.invoke(nfcConfiguration, -1);

            Class c = Class.forName("com.pelmelin.core.configuration.Configuration");
            Object conf = ReadIdConfigUtils.createConfiguration(SessionConfig.get().generatedOauthToken);
            ReadIdConfigUtils.applyTheme(this);

            Class cc = Class.forName("com.pelmelin.core.configuration.MRZConfiguration");

            Method createIntent = ReadID.class.getMethod("createIntent", Context.class, c, cc, NFCConfiguration);
            Object intent = createIntent.invoke(null, this, conf, null, nfcConfiguration);

            readIntent = (Intent) intent;

        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }

        if (readIntent != null) {
            startActivityForResult(readIntent, 101);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Initializes views only when the camera permission is granted and, from API 33, notifications
     * are enabled; otherwise permissions are requested and initViews waits for
     * onRequestPermissionsResult. The message handler and session presenter are created in both
     * cases.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        boolean hasNotificationPermission = true;
        if (Build.VERSION.SDK_INT >= 33) {
            hasNotificationPermission = NotificationManagerCompat.from(this).areNotificationsEnabled();
        }

        if (hasCameraPermission && hasNotificationPermission) {
            initViews();
        } else {
            CameraPermissionUtils.requestCameraPermission(this);
        }

        ThemeColors.apply(this);

        this.flowInProgress = new AtomicBoolean();

        // Main-thread entry for updates. what 1: the update becomes pendingResponse, its feedback
        // is queued, and then the first queued message is shown or the update handled, unless
        // manual classification or a busy activity defers it through pendingRetry. what 2 fails
        // the session with E170.
        this.messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1: {
                        pendingResponse = (SessionUpdate) message.obj;
                        if (pendingResponse == null) {
                            return;
                        }

                        // An update whose next step is NONE only delivers feedback; otherwise
                        // non-null next and current steps replace the stored ones.
                        if (pendingResponse.message.getNextState() != SessionState.NONE) {
                            if (pendingResponse.message.getNextState() != null) {
                                sessionState = pendingResponse.message.getNextState();
                            }

                            if (pendingResponse.currentState != null) {
                                currentState = pendingResponse.currentState;
                            }
                        }

                        // Queue the feedback messages of the response
                        MainPresenter presenter = mainPresenter;
                        SessionUpdate update = pendingResponse;
                        if (update != null) {
                            WebSocketResponse response = update.message;
                            if (response != null) {
                                List feedbackMessages = response.getFeedbackMessages();
                                if (ObjectUtils.isNotNull(feedbackMessages)) {
                                    for (de.valvidex.ai.websocket.core.Message feedback : (List<de.valvidex.ai.websocket.core.Message>) feedbackMessages) {
                                        // The document-not-allowed message is not queued; it only
                                        // sets the flag handleSessionResponse checks after
                                        // classification.
                                        if (feedback.getDescriptionKey()
                                                .contains("idnow.platform.userfeedback.document.not.allowed")) {
                                            presenter.documentNotAllowed = true;
                                            continue;
                                        }
                                        PriorityQueue<FeedbackMessage> messageQueue = presenter.messageQueue;
                                        String cancelReason = "";
                                        // Priority is 1 when the key contains an info key, else 2
                                        // when it contains a confirmation key, else 1. Example: an
                                        // expired-document confirmation gets priority 2 and reason
                                        // USER_CANCELLATION_DOCUMENT_EXPIRED; an ordinary message
                                        // gets 1 and no reason.
                                        int priority = 0;
                                        for (String key : presenter.infoKeys) {
                                            if (feedback.getDescriptionKey().contains(key)) {
                                                priority = 1;
                                            }
                                        }
                                        if (priority == 0) {
                                            for (String key : presenter.confirmationKeys) {
                                                if (feedback.getDescriptionKey().contains(key)) {
                                                    if (key.equals("idnow.platform.confirmation.expiredDocument")) {
                                                        cancelReason = "USER_CANCELLATION_DOCUMENT_EXPIRED";
                                                    } else if (key.equals("idnow.platform.confirmation.underAge")) {
                                                        cancelReason = "USER_CANCELLATION_UNDERAGE";
                                                    }
                                                    priority = 2;
                                                }
                                            }
                                        }
                                        int messagePriority = priority == 0 ? 1 : priority;
                                        // messageCounter gives each queued message a rising
                                        // sequence number.
                                        messageQueue.add(new FeedbackMessage(messagePriority, feedback.getTitleKey(),
                                                feedback.getDescriptionKey(), feedback.getTitleParams(),
                                                feedback.getDescriptionParams(), feedback.getDisplayDuration(), cancelReason,
                                                MainPresenter.messageCounter++));
                                    }
                                }
                            }
                        }

                        // The update waits while manual classification is shown or the activity is
                        // busy; resumeAfterDialog or restartSegmentation replays it.
                        if (!manualClassificationShown && !isActivityBusy()) {
                            if (mainPresenter.hasQueuedMessages()) {
                                mainPresenter.showNextMessage(true);
                            } else {
                                handleResponseIfNext(pendingResponse);
                            }
                        } else {
                            IDnowActivity.setPendingRetry(IDnowActivity.this, true);
                        }
                        break;
                    }
                    case 2: {
                        IDnowOrchestrator.getInstance().fail(IDnowActivity.this, new IDnowResult(IDnowResult.ResultType.ERROR, "E170"));
                        break;
                    }
                }
            }
        };

        sessionPresenter = new SessionPresenter();
    }

    /**
     * Inflates the layout and wires everything in order: network callback and tracking listener,
     * views, loader, presenters and close button, then StartFragment or startSession, and finally
     * the capture controller bound to the orchestrator's frame source. nfcChipSupported is reset
     * for the new session.
     */
    public final void initViews() {
        setContentView(R.layout.activity_id_session);
        initNetworkCallback();
        SessionConfig config = sessionConfig = SessionConfig.get();
        config.nfcChipSupported = false;
        orchestrator = IDnowOrchestrator.getInstance();
        rootLayout = (RelativeLayout) findViewById(R.id.content_main);
        idCardBorder = (IDnowIDCardBorder) findViewById(R.id.onTrack);
        idCardBorder.setOnClickListener(null);
        tfOverlay = (IDnowTFOverlayView) findViewById(R.id.tf_overlay);
        closeAnimation = (LottieAnimationView) findViewById(R.id.close_animation);
        loaderLayout = (ConstraintLayout) findViewById(R.id.loading_layout);
        loaderLayout.setBackgroundColor(getResources().getColor(R.color.loading_background));
        statusAnimation = (LottieAnimationView) findViewById(R.id.status_animation);
        contentLayout = (ConstraintLayout) findViewById(R.id.content_layout);
        titleText = (TextView) findViewById(R.id.header_text);
        IDnowCommonUtils.setFont(this, titleText, "bold");
        subtitleText = (TextView) findViewById(R.id.subtext);
        LottieAnimationView lottieAnimationView = (LottieAnimationView) findViewById(R.id.progress_bar);
        loaderView = new LoaderView(loaderLayout, statusAnimation, contentLayout, lottieAnimationView, titleText, subtitleText);
        resultPresenter = new ResultPresenter(this);
        borderState = new BorderState(this);
        closeAnimation.setContentDescription(Localizer.get("idnow.platform.label.close"));
        AnimationUtils.setAnimation(closeAnimation, "animation_close.json", R.raw.animation_close);
        AnimationUtils.setProperty(closeAnimation, "disabledState",
                ThemeColors.getColor(ThemeColors.ThemeColor.WHITE));
        closeAnimation.setOnClickListener((view) -> onCloseClicked(view));
        Boolean autoStartDocumentSelection = SettingsRepository.getInstance().autoStartDocumentSelection;

        // StartFragment is shown instead of connecting when auto document selection is on and
        // saved documents exist; startSession then runs later.
        if (autoStartDocumentSelection != null && autoStartDocumentSelection && !ObjectUtils.isEmpty(SessionConfig.get().savedDocuments)) {
            FragmentNavigator.show(this, R.id.content_main, StartFragment.class, null, true, 0, 0);
        } else {
            startSession();
        }
        cameraPreview = (PreviewView) findViewById(R.id.camera_preview);
        // Created after startSession; the orchestrator shares the controller's camera config.
        captureController = new CaptureController(this, this, cameraPreview, IDnowOrchestrator.getInstance().frameSource, SettingsRepository.getInstance().isAutoCapture());
        captureController.listener = this;
        IDnowOrchestrator.getInstance().cameraConfig = captureController.cameraConfig;
        mainPresenter = new MainPresenter(new MainView() {});

        IDnowCommonUtils.setFont(this, subtitleText, "regular");
    }

    /**
     * The close button opens the cancel dialog.
     */
    private void onCloseClicked(View view) {
        showCancelDialog(this, 0);
    }

    /**
     * Back does nothing after FINISHED or on the permission screen; it closes a visible
     * confirmation dialog (unless cancel is locked) or the exit screen; otherwise it opens the
     * cancel dialog.
     */
    @Override
    public void onBackPressed() {
        if (sessionState != null && sessionState == SessionState.FINISHED) {
            // No back navigation after successful finish
            return;
        }
        Fragment confirmationFragment = ConfirmationFragment.find(this);
        if (confirmationFragment != null && confirmationFragment.isVisible()) {
            if (!SettingsRepository.getInstance().isCancelLocked()) {
                FragmentNavigator.remove(this, ConfirmationFragment.class);
                resumeAfterDialog();
            }
            return;
        }
        Fragment exitFragment = (ExitFragment) getSupportFragmentManager().findFragmentByTag(
                ExitFragment.class.getSimpleName());
        if (exitFragment != null && exitFragment.isVisible()) {
            FragmentNavigator.remove(this, ExitFragment.class);
            return;
        }
        Fragment permissionFragment = PermissionFragment.find(this);
        if (permissionFragment != null && permissionFragment.isVisible()) {
            return;
        }
        showCancelDialog(this, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Forwards configuration changes to Insights only while analytics is enabled; an
        // IllegalStateException from it is ignored.
        if (AnalyticsLogger.enabled.get()) {
            try {
                Insights.sharedInstance().onConfigurationChanged(configuration);
            } catch (IllegalStateException e) {}
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the camera request. Every result must be granted; an empty result
        // array counts as denied because the loop never sets the flag. Denial sets the layout and
        // shows a cancellation screen whose no answer asks again.
        if (requestCode == 1) {
            boolean permissionGranted = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                } else {
                    // Permission was denied
                    permissionGranted = false;
                    break;
                }
            }

            if (permissionGranted) {
                AnalyticsLogger.logEvent("Camera Access - OK");
                initViews();
            } else {
                AnalyticsLogger.logEvent("Camera Access - Cancel Button");
                setContentView(R.layout.activity_id_session);
                CancellationFragment.show(this, "USER_CANCELLATION_CAMERA_ACCESS_DENIED");
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ReadID results (100 MRZ, 101 NFC) are only stored here and processed in onResume. 102 is
        // the recording permission: success starts RecorderService with the returned data and the
        // FaceTec scan, refusal shows VideoSelfieFragment type 1. Any other code is treated as the
        // FaceTec activity result.
        if (requestCode == 100 || requestCode == 101) {
            this.readIdInProgress = false;
            // Store ReadID results to be handled in onResume
            this.activityRequestCode = requestCode;
            this.activityResultCode = resultCode;
            this.activityResultData = data;
            this.readIdResultPending = true;
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                Intent recorderIntent = new Intent(this, RecorderService.class);
                recorderIntent.putExtra("resultCode", resultCode);
                recorderIntent.putExtra("resultIntent", data);

                ContextCompat.startForegroundService(this, recorderIntent);
                FragmentNavigator.remove(this, VideoSelfieFragment.class);
                startVideoSelfie();

            } else {
                faceTecRunning = false;
                VideoSelfieFragment.show(this, 1);
            }
        } else {
            // FaceTec returned: the running flag and loader end; without data nothing further
            // happens.
            this.faceTecRunning = false;
            this.loaderView.hideLoader();
            if (data != null) {
                videoSelfieEnabled = false;
                FaceTecSessionResult sessionResult = FaceTecSessionActivity.getSessionResultFromActivityResult(data);
                if (sessionResult != null) {
                    Objects.toString(sessionResult.getStatus());
                    // User cancel resets FaceTec, shows its instruction screen again and opens the
                    // cancel dialog; a timeout only resets and shows the instruction screen.
                    if (sessionResult.getStatus() == FaceTecSessionStatus.USER_CANCELLED
                            || sessionResult.getStatus() == FaceTecSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON) {
                        // Restart FaceTec flow from beginning
                        FaceTecCleanup.reset();
                        startFaceTec();

                        showCancelDialog(IDnowActivity.this, 0);
                        AnalyticsLogger.logEvent("Video_selfie canceled");
                    } else if (sessionResult.getStatus() == FaceTecSessionStatus.TIMEOUT) {
                        // Restart FaceTec flow from beginning
                        FaceTecCleanup.reset();
                        startFaceTec();
                    } else {
                        // Success counts only when the liveness reply was accepted by the callback
                        // (scanSucceeded); then, with liveness recording, RecorderService stops
                        // and the upload loader shows, otherwise the requested step follows. Any
                        // other outcome shows the FaceTec instruction screen again.
                        if (sessionResult.getStatus() == FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
                            FaceTecSession session = this.faceTecSession;
                            if (session != null && session.scanSucceeded) {
                                videoSelfieEnabled = true;
                                AnalyticsLogger.endTimer("TS_Video_selfie");
                                AnalyticsLogger.logEvent("Video_selfie finished with success");
                                if (SessionConfig.get().featureFlags != null && SessionConfig.get().featureFlags.getLivenessEnabled()) {
                                    stopService(new Intent(this, RecorderService.class));
                                    loaderView.showMessageLoader("idnow.platform.recording.upload.loader.title", "Uploading...", "idnow.platform.recording.upload.loader.message", "Please wait while uploading video...");
                                    return;
                                }
                                navigateToState(sessionState);
                                navigateToState(sessionState);
                                return;
                            }
                        }
                        // Restart FaceTec flow from beginning
                        startFaceTec();
                    }
                }
            }
        }
    }

    /**
     * Re-registers network callbacks, mirrors the recorder state on the border, reconnects the
     * socket and aborts when offline. Then a returning emirates NFC activity's non-empty result is
     * dispatched with the step, or a stored ReadID result is processed; finally the finish screen
     * may show its result.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerNetworkCallback();
        CaptureController captureController = this.captureController;
        if (captureController != null) {
            VideoRecorder recorder = captureController.recorder;
            if (recorder != null && recorder.isRecording()) {
                this.borderState.setRecording(true);
            } else {
                this.borderState.setRecording(false);
            }
        }
        WebSocketClient c = IDnowOrchestrator.getInstance().webSocketClient;
        if (c != null) {
            ((WebSocketConnection) c).connect();
        }
        // Make sure internet connection exists on app resume
        if (!IDnowCommonUtils.isOnline(this)) {
            abortSessionWithMessage(this.getResources().getString(R.string.connection_lost));
        }
        AtomicBoolean emiratesNfcStarted = ActivityFlags.emiratesNfcStarted;
        if (emiratesNfcStarted.get()) {
            // The flag is cleared before reading, so an emirates result is dispatched once per
            // return.
            emiratesNfcStarted.set(false);
            String msg = ActivityFlags.getInstance().emiratesResult;
            if (!(msg == null ? "" : msg).isEmpty()) {
                NfcFragment nfcFragment = NfcFragment.find(this);
                if (nfcFragment != null && nfcFragment.isVisible()) {
                    nfcFragment.showLoading(sessionState);
                }
                String result = ActivityFlags.getInstance().emiratesResult;
                SessionStateWithMessage event = new SessionStateWithMessage(sessionState, result != null ? result : "");
                IDnowOrchestrator.getInstance().dispatch(event);
            }
        } else if (readIdResultPending) {
            readIdResultPending = false;
            // MRZ result: success resets retries, stores the access key and chip support and
            // re-dispatches the step; a missing result counts as a failure. A non-OK result with
            // no ReadID errors means the user left, so scanning restarts; errors count as a
            // failure. ReadID data is cleared afterwards and reflection errors count as failures.
            if (this.activityRequestCode == 100) {
                try {
                    // MRZ result
                    if (this.activityResultCode == RESULT_OK) {
                        nfcRetryCount = 0;

                        Method getResult = ReadID.class.getMethod("getResult", Class.forName("java.lang.Class"), Intent.class);
                        Object result = getResult.invoke(null, MRZResult.class, this.activityResultData);
                        if (result != null) {
                            Method getNfcAccessKey = MRZResult.class.getMethod("getNfcAccessKey");
                            Object cak = getNfcAccessKey.invoke(result);
                            if (cak != null) {
                                // Store the access key returned by ReadID
                                SessionConfig.get().nfcAccessKey = cak;
                            }

                            Method getNfcSupport = MRZResult.class.getMethod("getNFCChipSupport");
                            Enum nfcSupport = (Enum) getNfcSupport.invoke(result);

                            Enum value = Enum.valueOf(NFCChipSupport.class, "SUPPORTED");

                            if (nfcSupport != null && nfcSupport == value) {
                                // Document has an NFC chip
                                SessionConfig.get().nfcChipSupported = true;
                            }

                            Method getMRZData = MRZResult.class.getMethod("getMRZData");
                            Object data1 = getMRZData.invoke(result);

                            Method toString = MRZData.class.getMethod("toString");
                            String fullMRZ = (String) toString.invoke(data1);

                            if (nfcSupport != null && data1 != null) {
                                HashMap data = new HashMap<>();
                                data.put("FullMRZ", fullMRZ);
                                data.put("NFCChipSupported", NfcUtils.chipSupportName(nfcSupport));
                                AnalyticsLogger.logEvent("ReadID MRZ Document Info");
                            }

                            NfcFragment nfcFragment = NfcFragment.find(this);
                            if (nfcFragment != null && nfcFragment.isVisible()) {
                                nfcFragment.showLoading(sessionState);
                            }
                            IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(sessionState, null));
                        } else {
                            retryOrFail();
                        }
                    } else {
                        // No errors means the user aborted, start again
                        Method getErrors = ReadID.class.getMethod("getErrors");
                        Object errors = getErrors.invoke(null);
                        if (((Map) errors).isEmpty()) {
                            this.startMrzScan();
                        } else {
                            this.nfcVerificationRequested = false;
                            retryOrFail();
                        }
                    }
                    Method clearAllData = ReadID.class.getMethod("clearAllData");
                    clearAllData.invoke(null);
                } catch (Exception e) {
                    // Reflection failed
                    e.printStackTrace();
                    e.getMessage();
                    retryOrFail();
                }
            } else if (this.activityRequestCode == 101) {
                // NFC result: success resets retries and, when a ReadID session exists, stores its
                // id and re-dispatches the step; no result counts as a failure. Abort and error
                // handling match the MRZ branch.
                try {
                    if (this.activityResultCode == RESULT_OK) {
                        nfcRetryCount = 0;
                        Method getResult = ReadID.class.getMethod("getResult", Class.forName("java.lang.Class"), Intent.class);
                        Object result = getResult.invoke(null, NFCResult.class, this.activityResultData);

                        if (result != null) {
                            Method getReadIdSession = NFCResult.class.getMethod("getReadIDSession");
                            Object readIdSession = getReadIdSession.invoke(result);
                            if (readIdSession != null) {
                                Method getSessionId = Class.forName("nl.galtatia.mrtd.model.ReadIDSession").getMethod("getSessionId");
                                String sessionId = (String) getSessionId.invoke(readIdSession);

                                // Store the ReadID session id
                                SessionConfig.get().nfcReadIdSessionId = sessionId;

                                NfcFragment nfcFragment = NfcFragment.find(this);
                                if (nfcFragment != null && nfcFragment.isVisible()) {
                                    nfcFragment.showLoading(sessionState);
                                }

                                // Dispatch the current state again to report the NFC result
                                IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(sessionState, null));
                            }
                        } else {
                            retryOrFail();
                        }
                    } else {
                        // No errors means the user aborted, start again
                        Method getErrors = ReadID.class.getMethod("getErrors");
                        Object errors = getErrors.invoke(null);
                        if (((Map) errors).isEmpty()) {
                            this.startNfcReading();
                        } else {
                            this.nfcVerificationRequested = false;
                            retryOrFail();
                        }
                    }
                    Method clearAllData = ReadID.class.getMethod("clearAllData");
                    clearAllData.invoke(null);
                } catch (Exception e) {
                    // Reflection failed
                    e.printStackTrace();
                    e.getMessage();
                    retryOrFail();
                }
            }
        }

        refreshFinishFragment(true);
    }

    /**
     * Counts a ReadID failure. Below the maximum (maxNfcRetries, 2 when unset) showNfcFragment
     * runs again; at the maximum the session id is cleared and the step is dispatched without NFC
     * data. Example with the default: the first failure gives 1 < 2 and retries, the second gives
     * 2 and moves on.
     */
    public final void retryOrFail() {
        // Increase the number of retries and check if max retry count was reached
        int retries = ++this.nfcRetryCount;
        Integer maxRetries = SettingsRepository.getInstance().maxNfcRetries;
        if (retries < (maxRetries == null ? 2 : maxRetries.intValue())) {
            showNfcFragment();
        } else {
            SessionConfig.get().nfcReadIdSessionId = null;
            NfcFragment nfcFragment = NfcFragment.find(this);
            if (nfcFragment != null && nfcFragment.isVisible()) {
                nfcFragment.showLoading(sessionState);
            }
            IDnowOrchestrator.getInstance().dispatch(new StateEvent<>(sessionState, null));
        }
    }

    /**
     * Skips the redirect screen when the activity is finishing or destroyed, since the delayed
     * post may run late.
     */
    private void showRedirectFragment() {
        if (!isFinishing() && !isDestroyed()) {
            FragmentNavigator.show(this, R.id.content_main, RedirectFragment.class, null, true, 0, 0);
        }
    }

    /**
     * Decides whether to redirect and, if so, posts the redirect screen after redirectDelay, 1000
     * ms when unset. Redirect needs redirectEnabled plus either type APP (the default) with this
     * package name equal to the configured one ignoring case, or type SERVICE with a non-empty
     * service name.
     */
    public boolean shouldShowRedirect() {
        String packageName = getApplicationContext().getPackageName();
        SettingsRepository.getInstance();
        String appPackageName = TextUtils.isEmpty(SettingsRepository.appPackageName) ? "" : SettingsRepository.appPackageName;
        String redirectType = SettingsRepository.getInstance().redirectType;
        if (redirectType == null) {
            redirectType = "APP";
        }
        String service = SettingsRepository.getInstance().serviceName;
        String serviceName = service != null ? service : "";
        boolean appMatches = redirectType.equalsIgnoreCase("APP") && packageName.equalsIgnoreCase(appPackageName);
        boolean serviceMatches = redirectType.equalsIgnoreCase("SERVICE") && !TextUtils.isEmpty(serviceName);
        Boolean redirectEnabled = SettingsRepository.getInstance().redirectEnabled;
        boolean redirect = redirectEnabled != null && redirectEnabled && (appMatches || serviceMatches);
        if (redirect) {
            Handler handler = new Handler(Looper.getMainLooper());
            Integer redirectDelay = SettingsRepository.getInstance().redirectDelay;
            handler.postDelayed(this::showRedirectFragment, redirectDelay == null ? 1000 : redirectDelay.intValue());
        }
        return redirect;
    }

    @Override
    public void onStart() {
        // Analytics is told about the start before the framework's onStart.
        AnalyticsLogger.onActivityStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsLogger.onActivityStop();
    }

    /**
     * Cancels a pending abort timer, stops and releases a prepared recorder, disconnects the
     * socket and drops the FaceTec session before the framework's onDestroy.
     */
    @Override
    public void onDestroy() {
        FontStore.clear();
        onCleanup();
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }
        CaptureController captureController = this.captureController;
        if (captureController != null) {
            VideoRecorder recorder = captureController.recorder;
            if (recorder != null && recorder.isPrepared()) {
                this.setCameraRecording(false);
                this.captureController.recorder.release();
            }
        }
        if (this.webSocketClient != null) {
            // finally close websocket connection
            ((WebSocketConnection) webSocketClient).disconnect();
            this.webSocketClient = null;
        }

        this.faceTecSession = null;
        super.onDestroy();
    }

    /**
     * Unregisters network callbacks and, unless additional document capture, ReadID, FaceTec or
     * emirates NFC holds the session in another screen, stops tracking, releases the tracker's
     * locked thread and disconnects; onResume reconnects.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterNetworkCallback();
        if (!isAdditionalDocumentReady() && !readIdInProgress && !faceTecRunning) {
            if (!ActivityFlags.emiratesNfcStarted.get()) {
                WebSocketClient c = IDnowOrchestrator.getInstance().webSocketClient;
                IDnowOrchestrator.getInstance().stopTracking();
                IDnowTrackerInterface t = IDnowOrchestrator.getInstance().tracker;
                if (t != null) {
                    t.releaseLockedThread();
                }
                if (c != null) {
                    ((WebSocketConnection) c).disconnect();
                }
            }
        }
    }

    // Shows the FaceTec instruction screen if it is not visible yet
    public final void startFaceTec() {
        // Switches capture mode and shows the FaceTec instruction screen unless one is visible;
        // the SDK itself is initialized when that fragment attaches.
        setCaptureMode(false);
        Fragment fragment = FaceTecFragment.find(IDnowActivity.this);
        if (fragment == null || !fragment.isVisible()) {
            FaceTecFragment.show(IDnowActivity.this, 0, SessionState.FACETEC_LIVENESS);
        }
    }

    /**
     * Static setters write one field and return the value written; setInstructionPending and
     * setPendingRetry are used inside this class.
     */
    public static boolean setInstructionPending(IDnowActivity activity, boolean value) {
        activity.instructionPending = value;
        return value;
    }

    public static boolean setTrackingStarted(IDnowActivity activity, boolean value) {
        activity.trackingStarted = value;
        return value;
    }

    public static boolean setManualClassificationShown(IDnowActivity activity, boolean value) {
        activity.manualClassificationShown = value;
        return value;
    }

    public static boolean setPendingRetry(IDnowActivity activity, boolean value) {
        activity.pendingRetry = value;
        return value;
    }
}
