/*
 * Drives the identification flow as a state machine that follows server responses. Each response
 * is posted to a main-looper handler, which stores currentState and nextState and passes the
 * response through the user-feedback presenter. handleEndCurrentState then closes the step the
 * server just answered, and handleNextState shows the screen or sends the command for the
 * following one. Commands go out through the orchestrator's service controller, which startIdent
 * builds and runs on its own thread next to the web socket connection. savedCurrentState marks the
 * last step handled locally, so repeats can be spotted, and the pending flags hold work back while
 * feedback or an abort dialog is open. start must have run, after camera permission is granted,
 * before the views or the capture object are used.
 */
package de.valvidex.core.presentation.feature;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.facetec.sdk.FaceTecFaceScanResultCallback;
import com.facetec.sdk.FaceTecSessionActivity;
import com.facetec.sdk.FaceTecSessionResult;
import com.facetec.sdk.FaceTecSessionStatus;

import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.FaceComparisonResponse;
import de.valvidex.ai.websocket.FaceTecLivenessResponse;
import de.valvidex.ai.websocket.LookLeftFaceImageVerificationResponse;
import de.valvidex.ai.websocket.LookRightFaceImageVerificationResponse;
import de.valvidex.ai.websocket.OcrResponse;
import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.ai.websocket.SecurityFeatureResponse;
import de.valvidex.ai.websocket.SecurityFeatureShowFrontInstructionResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.ShowFacetecInstructionResponse;
import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureResponse;
import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentResponse;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.bellera.BelleraGenerateIadResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse.Data.Document;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;
import de.valvidex.ai.websocket.nfc.StartNfcComponentResponse;
import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.data.dto.api.IDnowCancelRequest;
import de.valvidex.core.data.dto.socket.IDnowManualClassificationStartData;
import de.valvidex.core.data.dto.socket.IDnowManualSelfieStartData;
import de.valvidex.core.data.dto.socket.IDnowOcrConfirmStartData;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartDocumentConfirmStateData;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.data.dto.socket.IDnowStartSubmitUserInputData;
import de.valvidex.core.data.dto.socket.IDnowTrackingConfirmStartData;
import de.valvidex.core.data.model.IDnowDataCenterService;
import de.valvidex.core.data.model.IDnowDataOption;
import de.valvidex.core.data.model.IDnowUserFeedbackData;
import de.valvidex.core.domain.IDnowServiceController;
import de.valvidex.core.domain.network.IDnowRestRequestFramework;
import de.valvidex.core.domain.network.IDnowWebSocketClient;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataCenterListener;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.feature.facetec.FaceTecLivenessListener;
import de.valvidex.core.presentation.feature.facetec.FaceTecLivenessProcessor;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.capture.CameraXImageProcessor;
import de.valvidex.core.presentation.capture.IDnowCapture;
import de.valvidex.core.presentation.capture.tensorflow.IDnowTFOverlayView;
import de.valvidex.core.presentation.capture.tensorflow.IDnowTensorFlowUIFeedback;
import de.valvidex.core.presentation.capture.video.RecorderService;
import de.valvidex.core.presentation.feature.abort.IDnowAbortPopupFragment;
import de.valvidex.core.presentation.feature.abort.IDnowCancelFeedbackFragment;
import de.valvidex.core.presentation.feature.abort.IDnowIdentAbortedFragment;
import de.valvidex.core.presentation.feature.additional_doc.IDnowUserInputFragment;
import de.valvidex.core.presentation.feature.additional_doc.IDnowUserInputSelectionListFragment;
import de.valvidex.core.presentation.feature.automatic_capture.IDnowLNFragment;
import de.valvidex.core.presentation.feature.bank_transfer.IDnowBankTransferFragment;
import de.valvidex.core.presentation.feature.bank_transfer.IDnowBankTransferStartFragment;
import de.valvidex.core.presentation.feature.bellera.IDnowBelleraFragment;
import de.valvidex.core.presentation.feature.bellera.IDnowBelleraInstructionsFragment;
import de.valvidex.core.presentation.feature.dermalog.IDnowFaceInstructionFragment;
import de.valvidex.core.presentation.feature.dermalog.IDnowManualSelfieFragment;
import de.valvidex.core.presentation.feature.dialog.IDnowCameraDeniedDialogFragment;
import de.valvidex.core.presentation.feature.dialog.IDnowRatingPopupFragment;
import de.valvidex.core.presentation.feature.dialog.IDnowUnifiedQuitFragment;
import de.valvidex.core.presentation.feature.facetec.IDnowFaceTecFragment;
import de.valvidex.core.presentation.feature.feedback.IDnowUserFeedbackFragment;
import de.valvidex.core.presentation.feature.feedback.IDnowUserFeedbackWithInstructionImageFragment;
import de.valvidex.core.presentation.feature.feedback.IDnowUserFeedbackWithPreviewImageFragment;
import de.valvidex.core.presentation.feature.finish.IDnowFinishProcessFragment;
import de.valvidex.core.presentation.feature.intro.IDnowIntroFragment;
import de.valvidex.core.presentation.feature.manual_capture.IDnowManualCaptureDocumentFragment;
import de.valvidex.core.presentation.feature.manual_classification.IDnowManualClassificationFragment;
import de.valvidex.core.presentation.feature.nfc.IDnowNfcFragment;
import de.valvidex.core.presentation.feature.ocr.IDnowOcrResultFragment;
import de.valvidex.core.presentation.feature.otp.IDnowEnterOtpFragment;
import de.valvidex.core.presentation.feature.qes.IDnowPdfWebviewFragment;
import de.valvidex.core.presentation.feature.qes.IDnowQesConfirmPhoneFragment;
import de.valvidex.core.presentation.feature.qes.IDnowQesSignFragment;
import de.valvidex.core.presentation.feature.qes.IDnowQesStartSignFragment;
import de.valvidex.core.presentation.feature.video_recording.IDnowVideoRecordingFragment;
import de.valvidex.core.presentation.presenters.HandleAppInBackgroundPresenter;
import de.valvidex.core.presentation.presenters.IDnowUserFeedbackPresenter;
import de.valvidex.core.presentation.viewinterface.IDnowUserFeedbackView;
import de.valvidex.core.presentation.views.IDnowActivityViewRouter;
import de.valvidex.core.presentation.views.IDnowCustomToastPopup;
import de.valvidex.core.presentation.views.IDnowFaceInstructionViewRouter;
import de.valvidex.core.presentation.views.IDnowIDCardBorder;
import de.valvidex.core.data.model.IDnowVector3f;
import de.valvidex.core.util.HomographyMatrix;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.IDnowReadIDVizHelper;
import de.valvidex.core.util.ReadIdListener;
import de.valvidex.core.util.processing.IDnowOnTrackingListener;
import de.valvidex.core.util.processing.IDnowTracker;
import de.valvidex.core.util.processing.IDnowTrackerInterface;

import app.ident.ui.EmptyResponseCallback;
import app.idnow.support.CameraPermissionHelper;
import app.idnow.support.FontCache;
import app.idnow.support.InsightsTracker;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.SecurityFrameListener;
import app.idnow.support.SigningCallback;
import app.idnow.support.StringUtils;
import app.idnow.support.UrlRedirector;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import ly.count.android.sdk.Countly;
import res.RawIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the listeners of FaceTec liveness, camera capture, preview polling, the
 * additional-document input screens and the three quit dialogs, so each of those components
 * reports straight back to this activity.
 */
public class IDnowActivity extends IDnowBaseActivity implements
    FaceTecLivenessListener, IDnowCapture.CaptureFinished, CameraXImageProcessor.ManualPollingInterface,
    IDnowUserInputFragment.OnUserInputListener,
    IDnowUserInputSelectionListFragment.OnOptionListClickListener,
    IDnowAbortPopupFragment.IDnowAbortConfirmationFragmentCallback,
    IDnowUnifiedQuitFragment.IDnowUnifiedQuitFragmentCallback,
    IDnowCancelFeedbackFragment.IDnowCancelFeedbackFragmentCallback, IDnowActivityCallback {

  private final String TAG = "IDnowActivity";
  private IDnowOrchestrator orchestrator;
  /**
   * Written at the end of each handleNextState call with the state it handled;
   * isNotDuplicateResponse compares it with nextState, and isRetryStepHandled compares it with the
   * server's next step.
   */
  private SessionState savedCurrentState;
  /**
   * The step the latest response answers, copied from the response in handleMessage; a NONE next
   * state or a null current state in the response leaves the old value in place.
   */
  private SessionState currentState;
  /**
   * The step the server asks for next; most UI callbacks send this field back to the controller,
   * so it must already hold the latest response's value when they fire.
   */
  private SessionState nextState;
  private RelativeLayout rootLayout;
  private IDnowIDCardBorder idCardTrackingBorder;
  /**
   * Set by showBorder; showTrackingUi resets it to false whenever it makes the tracking border
   * visible.
   */
  private boolean isShowBorder = true;
  private IDnowTFOverlayView tfOverlayView;
  /**
   * Type code last given to the automatic-capture screen: showInstruction uses 10,
   * updateLNFragmentProcessing 11, the OCR success path 12 and onSecurityFeatureAnalyzing 3;
   * closeAnalyzingFragment hides that screen only while the code is 3.
   */
  private int fragmentType;
  /**
   * Created in onCreate; while it is still null, dispatchDataResponse and forceCloseActivity drop
   * their messages without any error.
   */
  private Handler handler;
  /**
   * Document options from the front classification response, later given to the manual
   * classification screen; null until a FRONT_CLASSIFICATION response has been handled.
   */
  private Map<String, DocumentOption> documentOptionMaps;
  /**
   * Fields from the last OCR response; OCR_CONFIRMATION shows them when the list has entries and
   * otherwise confirms at once with true.
   */
  private List<OcrResult> ocrResults;
  /**
   * Copied from the orchestrator in startIdent and cleared in onDestroy; while it is null,
   * initiateAbort cancels over REST instead of over the socket.
   */
  public IDnowWebSocketClient webSocketClient;
  /**
   * Document type string from the START_DOCUMENT_COMPONENT response, passed into every manual
   * capture screen.
   */
  private String documentType;
  private LottieAnimationView abortProcessButton;
  private CountDownTimer abortCountDownTimer;
  private HandleAppInBackgroundPresenter handleAppInBackgroundPresenter;
  /**
   * Set to IDCARD when the front OCR instruction starts and replaced by the type the user picks in
   * manual classification; given to the capture screens and to lnFragment().setRatio.
   */
  private DocumentType currentDocumentType;
  /**
   * The response last taken from the handler; the feedback-confirmed, feedback-timeout and
   * pending-state paths all replay this field through handleStateChange, not the response that was
   * current when they began.
   */
  private IDnowResponseWrapper response;
  /**
   * Set to the clock when a look-left or look-right step is shown; the face-comparison and
   * head-turn result branches measure the time elapsed from it.
   */
  private long currentTime;
  private ConstraintLayout idnowLoadingLayout;
  private LottieAnimationView idnowImageLoading;
  private IDnowActivityViewRouter activityViewRouter;
  private IDnowFaceInstructionViewRouter faceInstructionViewRouter;
  private IDnowOnTrackingListener trackingListener;
  private ConstraintLayout complexLoadingLayout;
  private TextView complexLoadingTitle;
  private TextView complexLoadingDescription;
  private LottieAnimationView complexLoadingImage;
  /**
   * Created in onCreate right after start, so it exists before any fragment callback can reach it;
   * true while the face instruction fragment has been added.
   */
  private AtomicBoolean faceInstructionInitialized;
  /**
   * Created in start, so it only exists once camera permission is granted; the handlers that call
   * it without a null check rely on start having run.
   */
  private IDnowCapture videoCapture;
  private PreviewView previewView;
  private IDnowUserFeedbackPresenter userFeedbackPresenter;
  private IDnowDataStorageManager dataStorageManager;
  /**
   * Set when a response comes in during feedback or an abort dialog; checkPendingState clears it
   * and prefers it over hasPendingNewState.
   */
  private boolean hasPendingNewResponse = false;
  /**
   * Set when handleNextState is called during an abort dialog; checkPendingState clears it and
   * replays nextState after 300 ms.
   */
  private boolean hasPendingNewState = false;
  public OnNetworkChanged onNetworkChangedCallback;
  /**
   * Static, so it is shared by all activity instances: a parse left unfinished by an earlier
   * instance also blocks this one, until its second PDF finishes or an error frees it.
   */
  private static final AtomicBoolean isParsingApprovalPhrases = new AtomicBoolean(false);
  /**
   * Set when the camera-denied dialog sends the user to the system settings; onResume then checks
   * permission once and either calls start or asks for permission again.
   */
  private boolean isCameraPermissionSettingsLaunched = false;
  /**
   * Counts re-requests for approval phrases: starting at 0, empty responses one to ten each raise
   * it and ask again, and the eleventh aborts; it is reset to 0 on a finished PDF or on
   * BANKTRANSFER_START.
   */
  private int qesApprovalPhrasesRetries;
  private boolean securityFeatureFinalized = false;
  /**
   * Earlier capture steps that, when the server returns them after a classification in the manual
   * OCR flow, count as a retry and are resent instead of shown.
   */
  private final ArrayList<SessionState> classificationPossibleRetrySteps = new ArrayList<>(
      Arrays.asList(SessionState.FRONT_SEGMENTATION, SessionState.BACK_SEGMENTATION));
  /**
   * Earlier steps that, when the server returns them after an image capture in the manual OCR
   * flow, count as a retry; this list adds both classification steps to the segmentation ones.
   */
  private final ArrayList<SessionState> imageCapturePossibleRetrySteps = new ArrayList<>(
      Arrays.asList(SessionState.FRONT_SEGMENTATION, SessionState.BACK_SEGMENTATION,
          SessionState.FRONT_CLASSIFICATION, SessionState.BACK_CLASSIFICATION));
  private CountDownTimer securityFeatureCountDownTimer;
  /**
   * True while a feedback screen opened by showUserFeedbackScreen is up; while it is set,
   * showUserFeedbackScreen opens nothing new.
   */
  private boolean isUserFeedbackShowing;
  /**
   * While true, handleMessage stores new responses instead of handling them; the confirm, timeout,
   * image-feedback and manual-classification paths clear it.
   */
  private boolean isHandlingUserFeedback;
  /**
   * Set before a response is replayed after feedback, so that replay skips the retry check in
   * isRetryStepHandled once and lets a repeated head-turn step show its screen again.
   */
  private boolean isHandleStateChangeAfterFeedbackTimeout;
  /**
   * Set once a liveness instruction has been shown; passed to the face router each time feedback
   * is displayed.
   */
  private boolean isInstructionScreenShown;
  /**
   * Set when a security feature step starts; the first successful tracking frame then sets up the
   * progress bar once and clears it.
   */
  private boolean isStartTrackingProgress;
  private FaceTecLivenessProcessor faceTecLivenessProcessor;
  /**
   * Latest tracking outcome, written by the tracking listener and read by the UI update it posts.
   */
  private boolean isTrackingSuccessful;
  /**
   * Read from the config each time a security feature step starts; in full-frame mode the progress
   * bar is not set up from tracking and stays visible while tracking is lost.
   */
  private boolean isFullFrame;
  /**
   * Read from the config when the face-comparison instruction starts; it picks the manual selfie
   * screens over the automatic face instruction for that step and the frontal verification.
   */
  private boolean isManualSelfie;
  private boolean isAbortIdentRetried;
  /**
   * True from the start of security-feature analysis until closeAnalyzingFragment or a passed
   * check clears it; meanwhile the security step cannot restart and isUsingTracking reports false.
   */
  private boolean isAnalyzing;
  /**
   * True while a ReadID intent is open, so onPause does not treat leaving the activity as going to
   * the background.
   */
  private boolean inReadidFlow = false;
  /**
   * Set when the NFC_MRZ_SCANNING step is shown; cleared by any ReadID error and by a successful
   * NFC read.
   */
  private boolean readidMrzUsed = false;
  /**
   * True from the start of the FaceTec or screen-recording consent flow until its activity result
   * arrives; onPause checks it.
   */
  private boolean inFaceTecFlow = false;
  /**
   * Consecutive ReadID failures; both success callbacks reset it to 0. With a limit of 3, failures
   * one and two show the NFC screen again and the third gives up.
   */
  private int readIdNfcRetryCount = 0;
  private boolean faceTecStatusOk = true;
  /**
   * True from a continue-button press until a SHOW_FACETEC_INSTRUCTION response is handled;
   * handleNextState reads it to tell a start the user made from a server repeat.
   */
  private boolean faceTecFlowButtonStart = false;

  /**
   * Replays whatever was held back while feedback or an abort dialog was showing. A held response
   * takes priority over a held state.
   */
  private void checkPendingState() {
    if (this.hasPendingNewResponse) {
      this.hasPendingNewResponse = false;
      // A held response goes through the feedback presenter first, with true as for a fresh
      // response in handleMessage, and only reaches handleStateChange when no feedback message is
      // waiting.
      if (userFeedbackPresenter.isFeedbackMessageAvailable()) {
        userFeedbackPresenter.processFeedbackMessage(true);
      } else {
        this.handleStateChange(this.response);
      }
    } else if (this.hasPendingNewState) {
      this.hasPendingNewState = false;
      // The 300 ms delay lets the dismissed dialog's fragment transaction finish before the next
      // screen is shown.
      new Handler(Looper.getMainLooper()).postDelayed(() -> {
        // Reads the nextState field when the delay ends, so a response that arrives during the 300
        // ms changes which screen opens.
        this.handleNextState(this.nextState);
      }, 300);
    }
  }

  private void closeAnalyzingFragment() {
    isAnalyzing = false;
    // Only the analyzing screen is hidden; with any other type code the visible capture screen
    // stays, while isAnalyzing is still cleared.
    if (fragmentType == 3) {
      IDnowLNFragment.hideMe(this);
    }
  }

  /**
   * With liveness recording, stopping the recorder service starts the upload and the next state
   * follows from it; otherwise it moves on at once.
   */
  private void finalizeFacetecLivenessState() {
    if (IDnowDataStorageManager.getInstance().getRecording() != null && IDnowDataStorageManager.getInstance().getRecording()
        .getLivenessEnabled()) {
      stopService(new Intent(this, RecorderService.class));
      activityViewRouter.showComplexLoading("idnow.platform.recording.upload.loader.title",
          "Uploading...",
          "idnow.platform.recording.upload.loader.message",
          "Please wait while uploading video...");
    } else {
      handleNextState(nextState);
    }
  }

  /**
   * Runs at most once per activity, since securityFeatureFinalized is never reset. With recording
   * enabled, the next state comes from the upload path instead of directly.
   */
  private void finalizeSecurityFeatureState() {
    if (securityFeatureFinalized) {
      return;
    }

    securityFeatureFinalized = true;

    if (IDnowDataStorageManager.getInstance().getRecording() != null && IDnowDataStorageManager.getInstance().getRecording()
        .getSfEnabled()) {
      if (videoCapture != null) {
        videoCapture.stopRecordingVideo();
        videoCapture.uploadVideo();
      }
      activityViewRouter.showComplexLoading("idnow.platform.recording.upload.loader.title",
          "Uploading...", "idnow.platform.recording.upload.loader.message",
          "Please wait while uploading video...");
    } else {
      handleNextState(nextState);
    }
    // Runs on both branches, after the next state or the upload loader, and clears isAnalyzing and
    // the analyzing screen.
    closeAnalyzingFragment();
  }

  /**
   * Picks the liveness-finished text only when the next step is FACE_LIVENESS; any other next
   * state, null included, gets the picture-taken text.
   */
  private String getFaceInstructionMessage(SessionState pendingState) {
    String messageKey = pendingState != null
        && pendingState == SessionState.FACE_LIVENESS ?
        "idnow.platform.liveness.v2.finished" : "idnow.platform.liveness.v2.picture.taken";
    return IDnowTextData.getTextFromKey(messageKey);
  }

  /**
   * Finishes the step the server just answered (currentState), then usually moves on to nextState.
   * Casts assume the response type matches currentState; a mismatch throws ClassCastException.
   */
  private void handleEndCurrentState(IDnowResponseWrapper wrapper) {
    // Without a known answered step there is nothing to close, so the flow goes straight on to
    // nextState, which handleNextState turns into PROCESS_FAILED when it is null.
    if (currentState == null) {
      handleNextState(nextState);
      return;
    }

    switch (currentState) {
      case START:
        this.activityViewRouter.hideLoading();
        handleNextState(this.nextState);
        break;
      case ENTER_OTP:
        // An OTP response is handed with nextState to the OTP screen, which then decides how to go
        // on; when that screen is not visible, nothing more happens here. Any other response type
        // hides the screen and advances.
        if (wrapper.getResponse() instanceof EnterOtpResponse) {
          EnterOtpResponse.Data response = ((EnterOtpResponse) wrapper.getResponse()).getData();
          final IDnowEnterOtpFragment otpFragment = IDnowEnterOtpFragment.findMe(IDnowActivity.this);
          if (otpFragment != null && otpFragment.isVisible()) {
            otpFragment.onOtpResponse(response, this.nextState);
          }
        } else {
          IDnowEnterOtpFragment.hideMe(IDnowActivity.this);
          handleNextState(this.nextState);
        }
        break;
      case SHOW_FRONT_OCR_INSTRUCTION:
      case SHOW_BACK_OCR_INSTRUCTION:
      case FRONT_MANUAL_CLASSIFICATION: {
        handleNextState(this.nextState);
        break;
      }
      case FRONT_SEGMENTATION:
      case BACK_SEGMENTATION:
        // Segmentation passes null, so only a repeat of the same state counts as a retry here.
        if (!isRetryStepHandled(null)) {
          handleNextState(this.nextState);
        }
        break;
      case FRONT_CLASSIFICATION:
      case BACK_CLASSIFICATION:
        // Only the front classification carries document options to keep for the manual
        // classification screen.
        if (currentState != null
            && currentState == SessionState.FRONT_CLASSIFICATION) {
          documentOptionMaps = ((ClassificationResponse.Data) (((ClassificationResponse) wrapper.getResponse())).getData()).getDocumentOptions();
          // A document flagged as not allowed sends the user to manual classification at once; the
          // retry check below is then skipped.
          if (userFeedbackPresenter.isDocumentNotAllowedFeedback()) {
            isHandlingUserFeedback = true;
            handleNextState(SessionState.FRONT_MANUAL_CLASSIFICATION);
            break;
          }
        }
        if (!isRetryStepHandled(classificationPossibleRetrySteps)) {
          handleNextState(this.nextState);
        }
        break;
      case FRONT_DOCUMENT_IMAGE_CAPTURE:
      case BACK_DOCUMENT_IMAGE_CAPTURE:
        if (!isRetryStepHandled(imageCapturePossibleRetrySteps)) {
          handleNextState(this.nextState);
        }
        break;
      case FRONT_OCR:
      case BACK_OCR:
        turnOnFlashLight(false);
        // A repeated OCR response only advances; it does not read results, store the document
        // number or touch the camera again.
        if (isNotDuplicateResponse()) {
          final OcrResponse responseOcr = (OcrResponse) wrapper.getResponse();
          ocrResults = responseOcr.getData().getOcrResults();
          IDnowCustomerConfig.getInstance().setDocumentNumber(responseOcr.getData().getDocumentNumber());
          IDnowDataStorageManager.getInstance().isCapturePassportSignaturePage = responseOcr.getData().isCapturePassportSecondPage();
          if (responseOcr.getData().isOcrSuccess()) {
            // On success detection is switched off and tracking cleared before the success screen,
            // which receives nextState to continue with.
            videoCapture.doTensorFlowDetection(false, currentState);
            idCardTrackingBorder.setVisibility(View.GONE);
            stopCapture();
            // Manual OCR, or no visible capture screen, shows a new success screen with type 12;
            // otherwise the visible one is reused and only the type code is updated.
            if (IDnowCustomerConfig.getInstance().isManualOCR() || lnFragment() == null) {
              showLNInstruction(nextState, 12,
                  currentDocumentType);
            } else {
              lnFragment().showSuccessInAFewSeconds(nextState);
              fragmentType = 12;
            }
          } else {
            // A failed OCR hides the tracking border and still advances; the server's nextState
            // decides whether the side is captured again.
            showTrackingUi(false);
            stopCapture();
            handleNextState(this.nextState);
          }
          break;
        } else {
          handleNextState(this.nextState);
          break;
        }
      case OCR_CONFIRMATION:
        showBorder(false);
        IDnowOcrResultFragment.hideMe(this);
        handleNextState(this.nextState);
        break;
      case SHOW_FRONT_SECURITY_INSTRUCTION: {
        // Ignored while analysis is running, so neither the stored timeout nor the step changes.
        if (!isAnalyzing) {

          IDnowDataStorageManager.getInstance().setSecurityFeatureTimeout(((SecurityFeatureShowFrontInstructionResponse) wrapper
              .getResponse()).getData().getTimeoutSeconds());
          handleNextState(this.nextState);
        }
        break;
      }
      case BACK_SECURITY_FEATURE:
      case FRONT_SECURITY_FEATURE: {
        if (isNotDuplicateResponse()) {

          // The visible capture screen learns of the answer first; the security service, tracking,
          // capture frames, timer and torch are stopped after it.
          final IDnowLNFragment fragment = IDnowLNFragment.findMe(IDnowActivity.this);
          if (fragment != null) {
            fragment.onSecurityFeatureSocketNotified();
          }
          if (orchestrator.serviceController != null) {
            orchestrator.serviceController.stopSecurityFeatureService();
          }
          showTrackingUi(false);
          showBorder(false);
          stopCapture();
          releaseSecurityTimer();
          turnOnFlashLight(false);
          isStartTrackingProgress = false;
          final SecurityFeatureResponse response = (SecurityFeatureResponse) wrapper
              .getResponse();
          // A passed check shows success on the visible capture screen and passes nextState to it;
          // without that screen the step is finalized at once.
          if (response.getData().getSecurity()) {
            isAnalyzing = false;

            if (lnFragment() != null) {
              lnFragment().showSuccessInAFewSeconds(nextState);
            } else {
              finalizeSecurityFeatureState();
            }
          } else {

            // On a failed security check, waits 5 s before finalizing, presumably so the analyzing
            // screen stays visible; finalizeSecurityFeatureState itself ignores repeat calls.
            rootLayout.postDelayed(() -> finalizeSecurityFeatureState(), 5000);
          }
        }
        break;
      }
      case FACE_COMPARISON: {

        final FaceComparisonResponse response = (FaceComparisonResponse) wrapper.getResponse();
        // The duplicate check runs only when the result is true. A failed or repeated comparison
        // hides the face screen and moves on.
        if (response.getData().getResult() && isNotDuplicateResponse()) {
          // Success is shown no earlier than 3 s after the step started: for example, with 1200 ms
          // elapsed it is posted 1800 ms later.
          long diffTime = System.currentTimeMillis() - currentTime;
          if (diffTime > 3000) {
            faceInstructionViewRouter.displayFaceCheckSuccessInAFewSeconds(nextState,
                IDnowTextData.getTextFromKey("idnow.platform.facecomparison.v2.finished"),
                true,
                isManualSelfie);
          } else {
            rootLayout.postDelayed(() -> {
              if (rootLayout != null) {
                faceInstructionViewRouter.displayFaceCheckSuccessInAFewSeconds(nextState,
                    IDnowTextData
                        .getTextFromKey("idnow.platform.facecomparison.v2.finished"),
                    true,
                    isManualSelfie);
              }
            }, 3000 - (diffTime));
          }
        } else {
          // A failed or repeated comparison removes the face screen before moving on.
          faceInstructionViewRouter.hideCurrentVisibleFragment();
          handleNextState(this.nextState);
        }
        break;
      }
      case FACE_LOOKLEFT_IMAGE_VERIFICATION:
      case FACE_LOOKRIGHT_IMAGE_VERIFICATION: {
        // Defaults to success; an unknown response type skips straight to the next state instead.
        boolean response = true;
        boolean isLookRight = false;
        if (wrapper.getResponse() instanceof LookLeftFaceImageVerificationResponse) {
          response = ((LookLeftFaceImageVerificationResponse) wrapper.getResponse()).getData()
              .getResult();
        } else if (wrapper
            .getResponse() instanceof LookRightFaceImageVerificationResponse) {
          response = ((LookRightFaceImageVerificationResponse) wrapper.getResponse())
              .getData()
              .getResult();
          isLookRight = true;
        } else {
          handleNextState(this.nextState);
          break;
        }
        if (response) {
          // The text depends on nextState, not on which side was checked.
          String message = getFaceInstructionMessage(nextState);
          long diffTime = System.currentTimeMillis() - currentTime;
          if (diffTime > 3000) {
            // Unlike FACE_COMPARISON, which passes true and isManualSelfie, this passes the side
            // flag and true.
            faceInstructionViewRouter.displayFaceCheckSuccessInAFewSeconds(nextState,
                message, isLookRight,
                true);
          } else {
            // Copied into an effectively final local, since the lambda cannot capture isLookRight
            // after it was reassigned.
            boolean finalIsLookRight = isLookRight;
            rootLayout.postDelayed(() -> {
              if (rootLayout != null) {
                faceInstructionViewRouter.displayFaceCheckSuccessInAFewSeconds(nextState,
                    message, finalIsLookRight,
                    true);
              }
            }, 3000 - (diffTime));
          }
        } else {
          // A failed head-turn check just advances; the server's nextState decides whether the
          // step is tried again.
          handleNextState(this.nextState);
        }
        break;
      }
      case FACE_LIVENESS:
        // The sending-results loader stays up when PROCESSING_DATA follows, since that step shows
        // the same loader again.
        if (nextState != null && nextState != SessionState.PROCESSING_DATA) {
          activityViewRouter.hideComplexLoading();
        }
        handleNextState(this.nextState);
        break;
      case START_DOCUMENT_COMPONENT:
        activityViewRouter.hideLoading();
        final StartDocumentComponentResponse startDocumentComponentResponse =
            (StartDocumentComponentResponse) wrapper.getResponse();
        documentType = startDocumentComponentResponse.getData().getDocumentType();
        // The fields cached here are dropped again once SUBMIT_DOCUMENT_DATA_INPUT is answered.
        dataStorageManager.cacheUserInputFields((startDocumentComponentResponse.getData())
            .getUserInputFields());

        handleNextState(this.nextState);

        break;

      case SHOW_FACE_COMPARISON_INSTRUCTION:
      case SHOW_LIVENESS_INSTRUCTION:
      case SHOW_DOCUMENT_INSTRUCTION:
      case FACE_FRONTAL_IMAGE_VERIFICATION:
        handleNextState(this.nextState);
        break;
      case SUBMIT_DOCUMENT_DATA_INPUT:
        dataStorageManager.cacheUserInputFields(null);
        IDnowUserInputFragment.hideMe(this);
        showAbortButton(false);

        handleNextState(this.nextState);

        break;
      case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE: {
        turnOnFlashLight(false);
        final AddDocumentImageCaptureResponse response = ((AddDocumentImageCaptureResponse) wrapper
            .getResponse());
        // The image id is kept for confirmAdditionDocument, which sends it back with the user's
        // answer.
        IDnowDataStorageManager.getInstance().setAdditionImageId(response.getId());
        handleNextState(this.nextState);
        activityViewRouter.hideLoading();
        break;
      }

      case DOCUMENT_IMAGE_CONFIRMATION:
        handleNextState(this.nextState);
        break;
      case FINISH_DOCUMENT_COMPONENT:
        IDnowManualCaptureDocumentFragment.hideMe(this);
        handleNextState(this.nextState);
        break;
      case FRONT_TRACKING_CONFIRMATION:
      case BACK_TRACKING_CONFIRMATION:
        closeAnalyzingFragment();
        handleNextState(this.nextState);
        break;
      case START_NFC_COMPONENT: {
        // All seven NFC values are copied from the one response into storage before the following
        // NFC steps begin.
        IDnowDataStorageManager.getInstance().setNfcDocumentType(((StartNfcComponentResponse) wrapper
            .getResponse())
            .getData().getDocumentType());
        IDnowDataStorageManager.getInstance().setNfcDocumentNumber(((StartNfcComponentResponse) wrapper
            .getResponse())
            .getData().getDocumentNumber());
        IDnowDataStorageManager.getInstance().setNfcDocumentExpiryDate(((StartNfcComponentResponse) wrapper
            .getResponse())
            .getData().getExpiryDate());
        IDnowDataStorageManager.getInstance().setNfcDocumentCode(((StartNfcComponentResponse) wrapper
            .getResponse())
            .getData().getDocumentCode());
        IDnowDataStorageManager.getInstance().setNfcDocumentCountry(((StartNfcComponentResponse) wrapper
            .getResponse())
            .getData().getIssuingCountry());
        IDnowDataStorageManager.getInstance().setNfcBirthday(((StartNfcComponentResponse) wrapper
            .getResponse())
            .getData().getBirthday());
        IDnowDataStorageManager.getInstance().setNfcOauthToken(((StartNfcComponentResponse) wrapper
            .getResponse())
            .getData().getOauthToken());
        handleNextState(this.nextState);
        break;
      }
      case DOCUMENT_SUPPORTS_NFC:
        handleNextState(this.nextState);
        break;
      case GENERATE_OAUTH_TOKEN: {
        IDnowDataStorageManager.getInstance().setNfcMrzOauthToken(
            ((GenerateOauthTokenResponse) wrapper.getResponse()).getData().getToken());
        handleNextState(this.nextState);
        break;
      }
      case NFC_MRZ_SCANNING:
      case NFC_DATA_VERIFICATION: {
        // Both NFC steps end the same way: a visible NFC screen shows success or the error view
        // with nextState; without it the flow advances directly.
        showNfcFragmentSuccessAndDismiss();
        break;
      }
      case SHOW_FACETEC_INSTRUCTION:
        // The session token is stored only when the response has the expected type and carries
        // data; the flow advances in every case.
        if (wrapper.getResponse() instanceof ShowFacetecInstructionResponse) {
          final ShowFacetecInstructionResponse facetecResponse =
              (ShowFacetecInstructionResponse) wrapper.getResponse();
          if (facetecResponse != null && facetecResponse.getData() != null) {
            IDnowDataStorageManager.getInstance().setFaceTecSessionToken(
                facetecResponse.getData().getSessionToken());
          }
        }
        faceTecFlowButtonStart = false;
        // Hidden only on a new step; a repeat leaves the instruction screen as it is.
        if (isNotDuplicateResponse()) {
          IDnowFaceTecFragment.hideMe(this);
        }
        handleNextState(this.nextState);
        break;
      case FACETEC_LIVENESS: {
        if (wrapper.getResponse() != null
            && wrapper.getResponse() instanceof FaceTecLivenessResponse) {
          final FaceTecLivenessResponse facetecResponse =
              (FaceTecLivenessResponse) wrapper.getResponse();
          final Boolean wasProcessed =
              facetecResponse.getData().getWasProcessed();
          final String scanResultBlob =
              facetecResponse.getData().getScanResultBlob();
          // Only a processed scan with a result blob goes on; anything else cancels the FaceTec
          // callback so the user can retry, and stops the recorder if it runs.
          if (wasProcessed != null && wasProcessed && scanResultBlob != null) {
            IDnowFaceTecFragment.hideMe(this);
            // faceTecStatusOk is false after the FaceTec activity has returned, so the flow then
            // moves on here instead of giving the blob back to the still-open session.
            if (faceTecStatusOk) {
              FaceTecFaceScanResultCallback scanResultCallback =
                  faceTecLivenessProcessor.scanResultCallback;
              if (scanResultCallback != null) {
                // The callback's return value records whether FaceTec accepted the blob;
                // onActivityResult later needs it to be true for success.
                faceTecLivenessProcessor.livenessSucceeded =
                    scanResultCallback.proceedToNextStep(scanResultBlob);
              }
            } else {
              handleNextState(this.nextState);
            }
          } else {
            InsightsTracker.recordEvent2("Video_selfie try again screen shown");
            // Reset so that the next processed response after this retry is handed to the reopened
            // session's callback.
            faceTecStatusOk = true;
            if (IDnowDataStorageManager.getInstance().getRecording() != null
                && IDnowDataStorageManager.getInstance().getRecording().getLivenessEnabled()) {
              stopService(new Intent(this, RecorderService.class));
            }
            FaceTecFaceScanResultCallback scanResultCallback =
                faceTecLivenessProcessor.scanResultCallback;
            if (scanResultCallback != null) {
              scanResultCallback.cancel();
            }
          }
        } else {
          handleNextState(this.nextState);
        }
        break;
      }
      case BANKTRANSFER_START:
        // A response without data leaves the screens as they are but still resets the retry count
        // below.
        if (((BankTransferStartResponse) wrapper.getResponse()).getData() != null) {
          final IDnowBankTransferFragment bankTransferFragment = IDnowBankTransferFragment
              .findMe(IDnowActivity.this);
          if (bankTransferFragment != null && bankTransferFragment.isVisible()) {
            // A bank transfer screen already open means this is a repeat; return skips the
            // retry-counter reset below.
            return;
          }
          IDnowBankTransferFragment.showMe(
              this,
              ((BankTransferStartResponse) wrapper.getResponse()).getData()
                  .getWizardKey());
        }
        qesApprovalPhrasesRetries = 0;
        break;
      case BANKTRANSFER_END:
        IDnowBankTransferFragment.hideMe(this);
        IDnowBankTransferStartFragment.hideMe(this);
        handleNextState(nextState);
        break;

      case ESIGNING_INPUT_MOBILE_NUMBER:
        // A valid number advances; an invalid one disables the phone input and shows an alert,
        // leaving the user on the same screen until the next ESIGNING_INPUT_MOBILE_NUMBER
        // re-enables it.
        if (((EsigningInputMobileNumberResponse) wrapper.getResponse()).getData()
            .isValidNumber()) {
          handleNextState(nextState);
        } else {
          IDnowQesConfirmPhoneFragment qesConfirmPhoneFragment = IDnowQesConfirmPhoneFragment
              .findMe(IDnowActivity.this);
          if (qesConfirmPhoneFragment != null && qesConfirmPhoneFragment.isVisible()) {
            qesConfirmPhoneFragment.enableOrDisablePhoneNoInput(false);
          }
          showBaseAlert(IDnowTextData.getTextFromKey(
              "idnow.platform.qes.contract.confirmNumber.alert.invalidPhoneNumber.message",
              "Phone number not valid!"));
        }
        break;

      case ESIGNING_GET_APPROVAL_PHRASES:
        // Phrases that arrive while the consent screen is showing are ignored.
        if (IDnowQesStartSignFragment.findMe(IDnowActivity.this) != null
            && IDnowQesStartSignFragment.findMe(IDnowActivity.this).isVisible()) {
          break;
        }

        //Without approval phrases in the response, request them again or abort
        if (((EsigningGetApprovalPhrasesResponse) wrapper.getResponse()).getData() == null
            || ((EsigningGetApprovalPhrasesResponse) wrapper.getResponse()).getData()
            .getApprovalPhrases().isEmpty()) {
          handleQesApprovalPhrasesRetries();
        } else {
          parseQesApprovalPhrases(
              ((EsigningGetApprovalPhrasesResponse) wrapper.getResponse()).getData()
                  .getApprovalPhrases(),
              ((EsigningGetApprovalPhrasesResponse) wrapper.getResponse()).getData()
                  .getDocuments());
        }
        break;

      case ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS:
        // Hides the SMS loader shown by the continue button and ends its timing event.
        activityViewRouter.hideComplexLoading();
        InsightsTracker.endEvent("TS_Sending SMS loader");
        handleNextState(nextState);
        break;

      case ESIGNING_ENTER_OTP:
        activityViewRouter.hideComplexLoading();
        // The sign screen stays when the server asks for the OTP again, so the code can be entered
        // once more.
        if (nextState != null && nextState != SessionState.ESIGNING_ENTER_OTP) {
          IDnowQesSignFragment.hideMe(this);
        }
        handleNextState(nextState);
        break;

      case ESIGNING_SIGNING_SUBMITTED:
        handleNextState(nextState);
        break;

      case SHOW_BELLERA_INSTRUCTION:
        IDnowBelleraInstructionsFragment.hideMe(this);
        handleNextState(nextState);
        break;

      case BELLERA_GENERATE_IAD:
        // The token is stored only when it is present; the flow advances either way.
        if (wrapper.getResponse() instanceof BelleraGenerateIadResponse
            && ((BelleraGenerateIadResponse) wrapper.getResponse()).getData() != null) {
          IDnowDataStorageManager.getInstance().setBelleraIAD(
              ((BelleraGenerateIadResponse) wrapper.getResponse()).getData().getToken());
        }
        handleNextState(nextState);
        break;

      case BELLERA_LIVENESS:
        activityViewRouter.hideComplexLoading();
        // The server asking for the liveness video again means the recording was not accepted:
        // the retry instructions lead back to the camera.
        if (nextState == SessionState.BELLERA_LIVENESS) {
          IDnowBelleraInstructionsFragment.showMe(this, nextState, 2);
        } else {
          handleNextState(nextState);
        }
        break;

      case PROCESSING_DATA:
        // The loader remains while moving to FINISHED, so nothing flashes between it and the
        // finish handling.
        if (nextState != null && nextState != SessionState.FINISHED) {
          activityViewRouter.hideComplexLoading();
        }
        handleNextState(nextState);
        break;
    }
  }

  /**
   * On resume the finish screen is not told about the rating while the rating popup is still open;
   * hideRatingPopup calls this again with false once the popup closes without a skip.
   */
  private void handleFinishScreenIfDisplayed(boolean isOnResume) {
    if (isOnResume) {
      final IDnowRatingPopupFragment ratingFragment = IDnowRatingPopupFragment
          .findMe(IDnowActivity.this);
      if (ratingFragment != null && ratingFragment.isVisible()) {
        return;
      }
    }
    final IDnowFinishProcessFragment finishProcessFragment = IDnowFinishProcessFragment
        .findMe(IDnowActivity.this);
    if (finishProcessFragment != null && finishProcessFragment.isVisible()) {
      finishProcessFragment.onRatingHandled();
    }
  }

  /**
   * Gives up when the server already moved on to the consent step, or after 10 retries; otherwise
   * it asks for the phrases again. The count is reset to zero on a successful PDF or on
   * BANKTRANSFER_START.
   */
  private void handleQesApprovalPhrasesRetries() {
    if (nextState != null && nextState == SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS) {
      initiateAbort("APP_CANCELLATION_APPROVAL_PHRASE_NO_CONTRACT");
    } else if (qesApprovalPhrasesRetries == 10) {
      initiateAbort("APP_CANCELLATION_APPROVAL_PHRASE_RETRY_LIMIT_REACHED");
    } else {
      qesApprovalPhrasesRetries++;
      handleNextState(SessionState.ESIGNING_GET_APPROVAL_PHRASES);
    }
  }

  /**
   * NONE or a missing next state never ends the current step.
   */
  private void handleStateChange(final IDnowResponseWrapper wrapper) {
    if (wrapper != null && wrapper.getNextState() != null
        && wrapper.getNextState() != SessionState.NONE) {
      handleEndCurrentState(wrapper);
    }
  }

  private void initCallbacks() {
    /*
    Reconnects the web socket and forwards network changes to the registered callback
     */
    setNetworkConnectionCallback(new IDnowActivityNetworkCallback(this));

    // UI changes in this listener go through runOnUiThread, showTrackingUi included, so it may be
    // invoked off the main thread.
    trackingListener = ((image, trackingResult) -> {
      if (trackingResult == null) {
        return;
      }
      // Frames are ignored while a capture is in progress so the border does not move during it.
      if (videoCapture != null && videoCapture.isBusy()) {
        return;
      }
      // The field is read again when the posted UI update runs, so a newer frame can change it
      // before then.
      isTrackingSuccessful = trackingResult.successful();
      if (trackingResult.successful()) {

        // Uses a 1x1 target when no tracker exists, which keeps the corner maths defined.
        final float tfWidth = (float) (
            tracker() != null ? tracker().getTargetWidth() : 1);
        final float tfHeight = (float) (
            tracker() != null ? tracker().getTargetHeight() : 1);

        // The four target corners in homogeneous coordinates, clockwise from top-left, which are
        // mapped into frame pixels by the homography.
        final IDnowVector3f project1 = new IDnowVector3f(0, 0, 1.0f);
        // For a 1000 x 630 target the corners are (0,0), (999,0), (999,629) and (0,629);
        // subtracting one keeps them on the last pixel row and column.
        final IDnowVector3f project2 = new IDnowVector3f(tfWidth - 1, 0, 1.0f);
        final IDnowVector3f project3 = new IDnowVector3f(tfWidth - 1, tfHeight - 1, 1.0f);
        final IDnowVector3f project4 = new IDnowVector3f(0, tfHeight - 1, 1.0f);

        final IDnowVector3f projectedPosition1 =
            trackingResult.getHomography().transform(project1).dividedByZ();
        final IDnowVector3f projectedPosition2 =
            trackingResult.getHomography().transform(project2).dividedByZ();
        final IDnowVector3f projectedPosition3 =
            trackingResult.getHomography().transform(project3).dividedByZ();
        final IDnowVector3f projectedPosition4 =
            trackingResult.getHomography().transform(project4).dividedByZ();

        // Scales frame pixels to preview pixels; for example, a 720 px high frame on a 1440 px
        // preview gives y_scale 2.
        final float y_scale = ((float) previewView.getHeight()) / (float) image.getHeight();
        final float x_scale = ((float) previewView.getWidth()) / (float) image.getWidth();

        final HomographyMatrix scaleHomography =
            new HomographyMatrix(x_scale, 0, 0, 0, y_scale, 0, 0, 0, 1);

        final IDnowVector3f finalPosition1 = scaleHomography.transform(projectedPosition1);
        final IDnowVector3f finalPosition2 = scaleHomography.transform(projectedPosition2);
        final IDnowVector3f finalPosition3 = scaleHomography.transform(projectedPosition3);
        final IDnowVector3f finalPosition4 = scaleHomography.transform(projectedPosition4);

        // Corners take top-left, top-right, bottom-left, bottom-right, so points 4 and 3 are
        // swapped from their clockwise order.
        final Corners corners =
            new Corners(
                finalPosition1.getX(),
                finalPosition1.getY(),
                finalPosition2.getX(),
                finalPosition2.getY(),
                finalPosition4.getX(),
                finalPosition4.getY(),
                finalPosition3.getX(),
                finalPosition3.getY());
        // All four edges of the border get the primary style colour.
        final int trackingColor = IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY);
        runOnUiThread(() -> idCardTrackingBorder.setTrackingCoordinates(
            corners.getTopLeftX(), corners.getTopLeftY(), corners.getTopRightX(),
            corners.getTopRightY(), corners.getBottomLeftX(), corners.getBottomLeftY(),
            corners.getBottomRightX(), corners.getBottomRightY(),
            trackingColor, trackingColor, trackingColor, trackingColor));

        // The border appears only in OCR or front security feature steps that are not analyzing.
        if (isUsingTracking()) {
          showTrackingUi(true);
        }
      } else {
        showTrackingUi(false);
      }

      if (isUsingTracking()) {
        runOnUiThread(() -> updateInstructionViaTracking(isTrackingSuccessful));
      } else {
        // Outside tracking steps the border is hidden while the front security instruction is
        // next.
        if (nextState != null && nextState == SessionState.SHOW_FRONT_SECURITY_INSTRUCTION) {
          showTrackingUi(false);
        }
      }
    });
  }

  /**
   * False when no manual capture screen exists; onPause then counts leaving as going to the
   * background unless ReadID or FaceTec is open.
   */
  private boolean isInFileChooserFlow() {
    IDnowManualCaptureDocumentFragment captureDocFragment = IDnowManualCaptureDocumentFragment
        .findMe(IDnowActivity.this);
    return captureDocFragment != null && captureDocFragment.isInFileChooserFlow();
  }

  /**
   * Legacy flow only: if the server sends back the same state, or one of the given earlier capture
   * steps, the step is resent after 1 s and the caller must not advance. A state change coming
   * from a feedback timeout skips this once and clears the flag.
   */
  private boolean isRetryStepHandled(ArrayList<SessionState> possibleRetrySteps) {
    if (!isHandleStateChangeAfterFeedbackTimeout && IDnowCustomerConfig.getInstance().isManualOCR()) {
      // For example, after FRONT_CLASSIFICATION in the manual OCR flow, a next state of
      // FRONT_SEGMENTATION is resent after 1 s instead of shown.
      if (nextState != null
          && (nextState == savedCurrentState || (possibleRetrySteps != null && possibleRetrySteps
          .contains(nextState)))) {
        resendNextStateCommand(nextState);
        return true;
      }
      return false;
    }
    // Reached outside manual OCR or after a feedback timeout; the flag is cleared in both cases.
    isHandleStateChangeAfterFeedbackTimeout = false;
    return false;
  }

  /**
   * The limit defaults to 2, so with the default the first error shows the NFC screen again and
   * the second gives up by clearing the NFC data and sending the state without it.
   */
  private void onReadIdNfcReadError() {
    readIdNfcRetryCount++;
    final int nfcRetryLimit = IDnowCustomerConfig.getInstance().getReadidNfcRetryCount();
    if (readIdNfcRetryCount < nfcRetryLimit) {
      showNfcFragment();
    } else {
      // With the session id cleared, the NFC_DATA_VERIFICATION answer shows the error view instead
      // of success.
      IDnowDataStorageManager.getInstance().setNfcSessionId(null);
      final IDnowNfcFragment nfcFragment = IDnowNfcFragment.findMe(this);
      if (nfcFragment != null && nfcFragment.isVisible()) {
        nfcFragment.showProcessingNfc(nextState);
      }
      sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
    }
  }

  /**
   * Guarded by isAnalyzing, so repeated stop calls switch the UI only once; the flash is turned
   * off with it.
   */
  private void onSecurityFeatureAnalyzing() {
    if (!isAnalyzing) {
      isAnalyzing = true;
      idCardTrackingBorder.setVisibility(View.GONE);
      showAbortButton(false);
      fragmentType = 3;
      if (videoCapture != null) {
        videoCapture.turnOffFlashLight();
      }
    }
  }

  private void parseQesApprovalPhrases(
      final List<ApprovalPhrase> approvalPhrases, final List<Document> documents) {
    // Returns early while a parse is running; the check and the set are two steps, not one
    // compareAndSet.
    if (isParsingApprovalPhrases.get()) {
      return;
    }
    isParsingApprovalPhrases.set(true);
    SigningCallback pdfCallback = new SigningCallback() {
      // Counts finished PDF tasks for this parse only; a new callback, and so a fresh count, is
      // made on every call.
      private AtomicInteger numberOfDocument = new AtomicInteger(0);

      @Override
      public void onError() {
        // Any PDF error aborts the ident and frees the flag for a later attempt.
        initiateAbort("APP_CANCELLATION_APPROVAL_PHRASE_INSUFFICIENT_DOCUMENT_COUNT");
        isParsingApprovalPhrases.set(false);
      }

      @Override
      public void onFinished(String msg) {
        qesApprovalPhrasesRetries = 0;
        // Moves on only when exactly the second PDF task reports finished; a third PdfTask (the
        // QES_ONLY data document or the sign document) still increments the counter but no longer
        // triggers the next state.
        if (numberOfDocument.incrementAndGet() == 2) {
          activityViewRouter.hideComplexLoading();
          InsightsTracker.endEvent("TS_Signing data loader");
          handleNextState(nextState);
          isParsingApprovalPhrases.set(false);
        }
      }
    };
    // Phrase 0 carries the consent text and its links, and phrase 1 is read in the QES_ONLY
    // branch; the contract, the data document and the documents to sign each become a PDF.
    IDnowCommonUtils.submitQesSigning(approvalPhrases, documents, pdfCallback);
  }

  private void releaseSecurityTimer() {
    if (securityFeatureCountDownTimer != null) {
      securityFeatureCountDownTimer.cancel();
      securityFeatureCountDownTimer = null;
    }
  }

  /**
   * Goes back to the front camera and the FaceTec instruction screen for FACETEC_LIVENESS, without
   * adding that screen twice when it is already visible.
   */
  private void restartFaceTecLiveness() {
    switchToFrontCamera(false);
    final Fragment fragment = IDnowFaceTecFragment.findMe(IDnowActivity.this);
    if (fragment == null || !fragment.isVisible()) {
      IDnowFaceTecFragment.showMe(
          IDnowActivity.this,
          0,
          SessionState.FACETEC_LIVENESS);
    }
  }

  private boolean shouldShowRatingPopup() {
    final String appPackageName = getApplicationContext().getPackageName();
    final String ratingPackage = TextUtils.isEmpty(IDnowCustomerConfig.getInstance().getEnabledRatingAppPackageName()) ? ""
        : IDnowCustomerConfig.getInstance().getEnabledRatingAppPackageName();
    final String ratingSource = IDnowCustomerConfig.getInstance().getEnabledRatingMode() == null ? "APP"
        : IDnowCustomerConfig.getInstance().getEnabledRatingMode();
    final String ratingToken = IDnowCustomerConfig.getInstance().getServiceRatingUrl() == null ? ""
        : IDnowCustomerConfig.getInstance().getServiceRatingUrl();
    // App rating needs the host package to match ratingPackage; service rating needs a token. The
    // source defaults to APP and the flag to off.
    final boolean isAppRatingEndabled = ratingSource.equalsIgnoreCase("APP") && appPackageName
        .equalsIgnoreCase(ratingPackage);
    final boolean isServiceRatingEnabled = ratingSource.equalsIgnoreCase("SERVICE")
        && !TextUtils.isEmpty(ratingToken);
    // For example, mode "app" with the host package equal to the configured one enables rating,
    // since both checks ignore case; mode "SERVICE" with an empty URL does not.
    final boolean isRatingEnabled = IDnowCustomerConfig.getInstance().isRatingAfterSuccess();
    return isRatingEnabled && (isAppRatingEndabled || isServiceRatingEnabled);
  }

  private void showAbortButton(boolean isShow) {
    if (isShow) {
      abortProcessButton.setVisibility(View.VISIBLE);
    } else {
      abortProcessButton.setVisibility(View.GONE);
    }
  }

  private void showFinishProcessFragment() {
    final IDnowFinishProcessFragment fragment = IDnowFinishProcessFragment.findMe(this);
    if (fragment == null || !fragment.isVisible()) {
      IDnowFinishProcessFragment.showMe(this);
    }
  }

  private void showInstruction() {
    // Skipped for a repeat so the instruction screen is not rebuilt; the front OCR instruction
    // resets the document type to ID card first.
    if (isNotDuplicateResponse()) {
      SessionState nextState = this.nextState;
      if (nextState != null && nextState == SessionState.SHOW_FRONT_OCR_INSTRUCTION) {
        currentDocumentType = DocumentType.IDCARD;
      }
      showLNInstruction(nextState, 10, currentDocumentType);
    }
  }

  /**
   * Replaces the fragment container, whereas showLNInstruction and the manual capture screen
   * replace the root view.
   */
  private void showLNFaceInstruction(SessionState pendingState, int type) {
    showAbortButton(false);
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    Fragment lnFragment = IDnowManualSelfieFragment.newInstance(type, pendingState);
    fragmentTransaction.replace(ViewIds.fragmentContainer, lnFragment, IDnowManualSelfieFragment.TAG);
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();
  }

  /**
   * Stores the type before the fragment is built, so closeAnalyzingFragment and later checks see
   * the new code; the answered step is passed along too.
   */
  private void showLNInstruction(SessionState pendingState, int fragmentType,
      DocumentType includedSides) {
    this.fragmentType = fragmentType;
    showAbortButton(false);
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    Fragment lnFragment = IDnowLNFragment
        .newInstance(fragmentType, pendingState, currentState, includedSides);
    fragmentTransaction.replace(ViewIds.root, lnFragment, IDnowLNFragment.TAG);
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();
  }

  private void showManualCaptureScreen(SessionState pendingState, int fragmentType) {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    Fragment lnFragment = IDnowManualCaptureDocumentFragment
        .newInstance(fragmentType, pendingState, documentType, currentDocumentType);
    fragmentTransaction.replace(ViewIds.root, lnFragment, IDnowManualCaptureDocumentFragment.TAG);
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();
  }

  /**
   * Adds rather than replaces, so the screen underneath stays; skipped when a classification
   * screen is already visible.
   */
  private void showManualClassificationScreen(
      Map<String, DocumentOption> responseManualClassification) {
    if (getSupportFragmentManager().findFragmentByTag(IDnowManualClassificationFragment.TAG) == null
        || !Objects.requireNonNull(
        getSupportFragmentManager().findFragmentByTag(IDnowManualClassificationFragment.TAG))
        .isVisible()) {
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      Fragment manualClassification = IDnowManualClassificationFragment
          .newInstance(
              responseManualClassification,
              userFeedbackPresenter.isDocumentNotAllowedFeedback(),
              userFeedbackPresenter.isDocumentNotAllowedFeedbackBlockUser());
      fragmentTransaction.add(ViewIds.root, manualClassification,
          IDnowManualClassificationFragment.TAG);
      fragmentTransaction.addToBackStack(null);
      fragmentTransaction.commit();
    }
  }

  private void showNewLivenessInstruction(SessionState pendingState) {
    isInstructionScreenShown = true;
    showLNFaceInstruction(pendingState, 0);
  }

  private void showNfcFragment() {
    if (nextState != null && nextState == SessionState.NFC_MRZ_SCANNING) {
      readidMrzUsed = true;
    }
    // NFC read goes straight to ReadID only when MRZ was scanned earlier in this flow; otherwise
    // the NFC instruction screen is shown first.
    if (nextState != null && nextState == SessionState.NFC_DATA_VERIFICATION && readidMrzUsed) {
      startReadidNfc();
      return;
    }
    final Fragment fragment = IDnowNfcFragment.findMe(IDnowActivity.this);
    if (fragment == null || !fragment.isVisible()) {
      activityViewRouter.hideComplexLoading();
      IDnowNfcFragment.showMe(IDnowActivity.this, 0, nextState);
    }
  }

  private void showNfcFragmentSuccessAndDismiss() {
    final IDnowNfcFragment nfcFragment = IDnowNfcFragment.findMe(IDnowActivity.this);
    if (nfcFragment != null && nfcFragment.isVisible()) {
      // For NFC verification, no ReadID data means the read failed, so the error view is shown
      // instead of success.
      if (currentState != null && currentState == SessionState.NFC_DATA_VERIFICATION
          && IDnowDataStorageManager.getInstance().getNfcSessionId() == null) {
        nfcFragment.onErrorNfc(nextState);
      } else {
        nfcFragment.showSuccessNfc(nextState);
      }
    } else {
      handleNextState(nextState);
    }
  }

  private void showOrUpdateFaceInstructionFragment(SessionState pendingState) {
    // getAndSet makes sure only the first call adds the fragment; later calls update it until
    // hideFaceInstructionFragment or the reset clears the flag.
    boolean wasInstructionInitialized = faceInstructionInitialized.getAndSet(true);
    if (wasInstructionInitialized) {
      faceInstructionViewRouter.updateInstruction(pendingState, savedCurrentState);
    } else {
      IDnowFaceInstructionFragment.showMe(this, pendingState);
    }
  }

  /**
   * Sets the progress bar up once per step, on the first successful tracking frame after the step
   * starts, unless full frame is configured; the message argument is not used here.
   */
  private void showSecurityFeatureInstruction(String message) {
    if (isStartTrackingProgress) {
      if (!isFullFrame) {
        initProgressBarSecurityFeature();
      }
      isStartTrackingProgress = false;
    }
    if (lnFragment() != null) {
      lnFragment().showProgressbar(true);
    }
  }

  private void showUserFeedbackScreen(String message, String title, int duration) {
    if (lnFragment() != null) {
      lnFragment().showInstructionMessage(false);
    }
    faceInstructionViewRouter.hideLivenessLoading();
    // Set before the showing check, so responses stay held even when a feedback screen is already
    // up and this call opens nothing.
    isHandlingUserFeedback = true;
    if (!isUserFeedbackShowing) {
      isUserFeedbackShowing = true;
      // Face verification steps use the plain feedback fragment with a duration; document steps
      // use the image feedback view.
      if (isUserFeedbackWithoutImage()) {
        IDnowUserFeedbackFragment
            .showMe(IDnowActivity.this, nextState, message, title, duration);
      } else {
        // A token mismatch shows only a toast, then goes straight on as if the image feedback had
        // been dismissed.
        if (message.equalsIgnoreCase(
            "idnow.platform.userfeedback.confirmation.token.mismatch.description")) {
          new IDnowCustomToastPopup()
              .show(this, rootLayout,
                  IDnowTextData.getTextFromKey(message),
                  "animation_exclamation_error.json",
                  "static_exclamation_error.json");
          handleUserFeedbackWithImage();
        } else {
          activityViewRouter.showUserFeedback(
              IDnowActivity.this, nextState, message, title);
        }
      }
    }
  }

  /**
   * Called from onCreate when permission is already granted, after the permission request
   * succeeds, or from onResume after the settings screen; each call rebuilds the layout, views,
   * capture object and feedback presenter.
   */
  private void start() {
    setActivityLayout();
    initCallbacks();
    dataStorageManager = IDnowDataStorageManager.getInstance();
    orchestrator = IDnowOrchestrator.getInstance();
    rootLayout = findViewById(ViewIds.root);
    idCardTrackingBorder = findViewById(ViewIds.idCardBorder);
    idCardTrackingBorder.setOnClickListener(null);
    tfOverlayView = findViewById(ViewIds.tfOverlay);
    abortProcessButton = findViewById(ViewIds.abortButton);
    this.idnowLoadingLayout = findViewById(ViewIds.loadingLayout);
    this.idnowLoadingLayout
        .setBackgroundColor(getResources().getColor(ColorIds.loadingBackground));
    this.idnowImageLoading = findViewById(ViewIds.imageLoading);
    complexLoadingLayout = findViewById(ViewIds.complexLoadingLayout);
    complexLoadingTitle = findViewById(ViewIds.complexLoadingTitle);
    applyFont(complexLoadingTitle, "bold");
    complexLoadingDescription = findViewById(ViewIds.complexLoadingDescription);
    complexLoadingImage = findViewById((ViewIds.complexLoadingImage));
    this.activityViewRouter = new IDnowActivityViewRouter(idnowLoadingLayout,
        idnowImageLoading,
        complexLoadingLayout, complexLoadingImage, complexLoadingTitle,
        complexLoadingDescription);
    this.faceInstructionViewRouter = new IDnowFaceInstructionViewRouter(this);
    abortProcessButton.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));
    LottieAnimationHelper
        .playFromKeyOrRes(abortProcessButton, "animation_close.json",
            RawIds.animationClose);
    LottieAnimationHelper.applyColorToLayer(abortProcessButton, "disabledState",
        IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
    abortProcessButton.setOnClickListener(v -> {
      showAbortConfirmation();
    });

    // The intro screen opens first only when it is enabled and has items; startIdent hides it
    // again when the ident begins.
    final boolean introEnabled = IDnowCustomerConfig.getInstance().getShowIntroScreen();
    if (introEnabled
        && !StringUtils.isEmpty(IDnowDataStorageManager.getInstance().getIntroItemDatas())) {
      IDnowIntroFragment.showMe(this);
    } else {
      startIdent();
    }

    // Created after startIdent has connected the socket; responses passed to dispatchDataResponse
    // are handled on the main looper, so none is handled before start returns, by which time this
    // and the feedback presenter exist.
    previewView = findViewById(ViewIds.previewView);
    videoCapture = new IDnowCapture(this, this, previewView,
        IDnowOrchestrator.getInstance().dataCenter,
        IDnowCustomerConfig.getInstance().isManualOCR());
    videoCapture.setCaptureFinished(this);
    IDnowOrchestrator.getInstance().cameraData = videoCapture.getCameraData();
    userFeedbackPresenter = new IDnowUserFeedbackPresenter(new IDnowUserFeedbackView() {
      @Override
      public void showUserConfirmation(IDnowUserFeedbackData confirmationData) {
        // Elevation 0 keeps the tracking border below the feedback screen; the feedback handlers
        // set it back to 1.
        idCardTrackingBorder.setElevation(0);
        isHandlingUserFeedback = true;
        // Title and description are localized here with their parameters; the cancel reason is
        // passed on to the confirmation screen.
        IDnowUserFeedbackWithInstructionImageFragment
            .showMe(IDnowActivity.this, localize(confirmationData.getDescriptionKey(),
                        confirmationData.getDescriptionParams()),
                localize(confirmationData.getTitleKey(),
                        confirmationData.getTitleParams()),
                confirmationData.getCancelReason(), true);
      }

      @Override
      public void showUserFeedback(String message, String title, int duration) {
        idCardTrackingBorder.setElevation(0);
        resetTracking();
        faceInstructionViewRouter.hideMessageInstruction();
        faceInstructionViewRouter.showMessageFaceLiveness(isInstructionScreenShown);
        showUserFeedbackScreen(message, title, duration);
      }
    });
    applyFont(complexLoadingDescription, "regular");
  }

  /**
   * Builds a new processor for each attempt; its scanResultCallback is what later FACETEC_LIVENESS
   * responses and retries use.
   */
  private void startFaceTecLiveness() {
    InsightsTracker.recordEvent2("Video_selfie get ready screen shown");
    InsightsTracker.startEvent("TS_Video_selfie");
    this.inFaceTecFlow = true;
    faceTecStatusOk = true;
    faceTecLivenessProcessor = new FaceTecLivenessProcessor(IDnowActivity.this);
    faceTecLivenessProcessor.listener = this;
  }

  /**
   * Both callbacks clear the ReadID flag; onError also forgets the MRZ step, so the next NFC read
   * shows the instruction screen first.
   */
  private void startReadidMrz() {
    inReadidFlow = true;
    IDnowReadIDVizHelper.INSTANCE.startReadIDMrzIntent(this, new ReadIdListener() {
      @Override
      public void onError() {
        inReadidFlow = false;
        readidMrzUsed = false;
        onReadIdNfcReadError();
      }

      @Override
      public void onSuccess() {
        inReadidFlow = false;
        // Success resets the failure count but keeps the MRZ flag, so NFC verification can go
        // straight to ReadID.
        readIdNfcRetryCount = 0;

        final IDnowNfcFragment nfcFragment = IDnowNfcFragment.findMe(IDnowActivity.this);
        if (nfcFragment != null && nfcFragment.isVisible()) {
          nfcFragment.showProcessingNfc(nextState);
        }
        sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
      }
    });
  }

  private void startReadidNfc() {
    inReadidFlow = true;
    IDnowReadIDVizHelper.INSTANCE.startReadIDNfcIntent(this, new ReadIdListener() {
      @Override
      public void onError() {
        inReadidFlow = false;
        readidMrzUsed = false;
        onReadIdNfcReadError();
      }

      @Override
      public void onSuccess() {
        inReadidFlow = false;
        readIdNfcRetryCount = 0;
        // After a successful NFC read the MRZ flag is cleared for any later NFC round.
        readidMrzUsed = false;

        final IDnowNfcFragment nfcFragment = IDnowNfcFragment.findMe(IDnowActivity.this);
        if (nfcFragment != null && nfcFragment.isVisible()) {
          nfcFragment.showProcessingNfc(nextState);
        }
        sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
      }
    });
  }

  private void startTimerForAbort(String cancelReason) {
    // A single 500 ms wait (the interval is longer than the duration, so onTick never matters),
    // giving the abort request time to leave the socket buffer.
    abortCountDownTimer = new CountDownTimer(500, 500 * 2) {
      public void onTick(long millisUntilFinished) {
      }

      public void onFinish() {
        // Finishes right away once the socket buffer is empty; otherwise it waits one more 500 ms
        // round, and after that aborts even if bytes are still buffered. isAbortIdentRetried is
        // never reset, so any later abort in this activity gets no extra round.
        if (webSocketClient != null
            && webSocketClient.getQueueSize() == 0) {
          IDnowActivity.this.abortIdent(cancelReason);
        } else if (!IDnowActivity.this.isAbortIdentRetried) {
          IDnowActivity.this.isAbortIdentRetried = true;
          IDnowActivity.this.startTimerForAbort(cancelReason);
        } else {
          IDnowActivity.this.abortIdent(cancelReason);
        }
      }
    };
    abortCountDownTimer.start();
  }

  private void switchToBackCamera(boolean isLegacyFixedFocusTriggered) {
    videoCapture.switchToBackCamera(isLegacyFixedFocusTriggered, false);
  }

  private void switchToFrontCamera(boolean isLegacyFixedFocusTriggered) {
    videoCapture.switchToFront(isLegacyFixedFocusTriggered);
    showBorder(false);
  }

  /**
   * Mirrors the torch state on the visible capture screen, counting a missing capture object as
   * off.
   */
  private void updateFlashLightUi() {
    final IDnowLNFragment lnFragment = lnFragment();
    if (lnFragment == null) {
      return;
    }
    if ((videoCapture != null) && videoCapture
        .isFlashLightOn()) {
      lnFragment.updateFlashLight(true);
    } else {
      lnFragment.updateFlashLight(false);
    }
  }

  /**
   * Posted to the UI thread by the tracking listener; only the front security feature step changes
   * its screen.
   */
  private void updateInstructionViaTracking(boolean isTrackingSuccessful) {
    if (isTrackingSuccessful) {
      if (nextState != null && nextState == SessionState.FRONT_SECURITY_FEATURE) {
        showSecurityFeatureInstruction(
            IDnowTextData.getTextFromKey("idnow.platform.securityfeature.v3.message"));
      }
    } else {
      showTrackingUi(false);
      if (nextState != null && nextState == SessionState.FRONT_SECURITY_FEATURE) {
        if (lnFragment() == null) {
          return;
        }
        // In full frame the progress bar stays visible without tracking; otherwise it is hidden
        // until the card is found again.
        if (isFullFrame) {

          lnFragment().showProgressbar(true);
        } else {
          lnFragment().showProgressbar(false);
        }
      }
    }
  }

  /**
   * A visible capture screen is switched to processing (type 11); otherwise a new screen opens
   * with that type.
   */
  private void updateLNFragmentProcessing() {
    final IDnowLNFragment lnFragment = IDnowLNFragment.findMe(this);
    if (lnFragment != null && lnFragment.isVisible()) {
      fragmentType = 11;
      lnFragment
          .refreshProcessingState(11, nextState,
              currentDocumentType);
    } else {
      showLNInstruction(this.nextState, 11,
          currentDocumentType);
    }
  }

  private void updateUserInputDataAfterSelection(IDnowDataOption selected) {
    IDnowUserInputFragment userInputFragment = IDnowUserInputFragment.findMe(this);
    if (userInputFragment != null) {
      userInputFragment.updateUserInputFormDataAfterSelection(selected);
    }
  }

  @Override
  public void abortIdent(String cancelReason) {
    // The recorder service is stopped in every case; stopping a service that is not running does
    // nothing.
    InsightsTracker.recordEvent2("Cancel at " + (nextState == null ? "" : nextState));
    stopService(new Intent(this, RecorderService.class));
    final IDnowResult result = new IDnowResult(IDnowResult.ResultType.CANCELLED, cancelReason);
    IDnowOrchestrator.getInstance().handleAbort(this, ViewIds.fragmentContainer, cancelReason, result);
  }

  @Override
  public void abortPopupCancelAbortProcess(Boolean continueAbort, String cancelReason) {
    IDnowAbortPopupFragment.hideMe(this);
    if (continueAbort) {
      initiateAbort(cancelReason);
    } else {
      // Declining after a camera-denied abort shows the permission dialog again; during FaceTec
      // the instruction screen returns; otherwise held work resumes.
      if (cancelReason.equals("USER_CANCELLATION_CAMERA_ACCESS_DENIED")) {
        IDnowCameraDeniedDialogFragment.showMe(IDnowActivity.this);
      } else if (nextState == SessionState.FACETEC_LIVENESS) {
        restartFaceTecLiveness();
      } else {
        checkPendingState();
      }
    }
  }

  @Override
  public void captureImage() {
    if (videoCapture != null) {
      videoCapture.captureImage(nextState);
    }
  }

  @Override
  public void confirmAdditionDocument(boolean isAdditionalDocumentAdded) {
    // Sends the image id stored from the capture response together with the user's answer.
    sendCommandFromUiToController(
        new IDnowStartDocumentConfirmStateData(
            nextState,
            IDnowDataStorageManager.getInstance().getAdditionImageId(),
            isAdditionalDocumentAdded));
  }

  @Override
  public void continueInstructionScreenButton(SessionState pendingState) {
    // With no next state, handleNextState turns null into PROCESS_FAILED.
    if (nextState == null) {
      handleNextState(null);
      return;
    }
    // Set for every state, so a FACETEC_LIVENESS that follows this press counts as started by the
    // user.
    faceTecFlowButtonStart = true;
    switch (nextState) {
      case ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS: {
        IDnowQesStartSignFragment.hideMe(this);
        activityViewRouter.showComplexLoading("idnow.platform.qes.contract.loader.SMS.title",
            "Sending SMS",
            "idnow.platform.qes.contract.loader.SMS.message",
            "Sending you an SMS with the signing code...");
        InsightsTracker.recordEvent2("Sending SMS loader shown");
        InsightsTracker.startEvent("TS_Sending SMS loader");

        sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
        break;
      }
      case ESIGNING_ENTER_OTP: {
        // Empty keys show the complex loader with no title or text.
        activityViewRouter.showComplexLoading("", "", "", "");
        sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
        break;
      }
      case NFC_MRZ_SCANNING:
        startReadidMrz();
        break;
      case NFC_DATA_VERIFICATION: {
        startReadidNfc();
        break;
      }
      case SHOW_FACETEC_INSTRUCTION: {
        activityViewRouter.showComplexLoading("", "", "", "");
        sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
        break;
      }
      // For FaceTec the press starts the step locally instead of asking the server, by running the
      // same state through handleNextState.
      case FACETEC_LIVENESS: {
        IDnowFaceTecFragment.hideMe(this);
        activityViewRouter.showComplexLoading("", "", "", "");
        handleNextState(this.nextState);
        break;
      }
      case BELLERA_LIVENESS: {
        IDnowBelleraFragment.Companion.hideMe(this);
        activityViewRouter.showComplexLoading("idnow.platform.recording.upload.loader.title",
            "Uploading...",
            "idnow.platform.recording.upload.loader.message",
            "Please wait while uploading video...");
        sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
        break;
      }
      default:
        sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
        break;
    }
  }

  /**
   * May be called from any thread; the handler moves the response onto the main looper as message
   * 1.
   */
  public void dispatchDataResponse(final IDnowResponseWrapper response) {
    if (handler != null) {
      Message msg = Message.obtain();
      msg.what = 1;
      msg.obj = response;
      handler.sendMessage(msg);
    }
  }

  /**
   * Ends an upload wait: hides the upload loader and continues with nextState.
   */
  public void finalizeVideoRecording() {
    activityViewRouter.hideComplexLoading();
    this.handleNextState(this.nextState);
  }

  /**
   * May be called from any thread; message 2 posts the E170 error result on the main looper.
   */
  public void forceCloseActivity() {
    if (handler != null) {
      Message msg = Message.obtain();
      msg.what = 2;
      handler.sendMessage(msg);
    }
  }

  @Override
  public void handleFeedbackConfirmed(boolean isConfirmed) {
    // Cleared first, so the replayed response is handled instead of being held again.
    isHandlingUserFeedback = false;
    idCardTrackingBorder.setElevation(1);
    if (isConfirmed) {
      if (userFeedbackPresenter.isFeedbackMessageAvailable()) {
        userFeedbackPresenter.processFeedbackMessage(false);
      } else {
        handleStateChange(response);
      }
    } else {
      // On rejection all pending confirmations are dropped, the OCR result is sent as not
      // confirmed and the tracking border is hidden.
      userFeedbackPresenter.clearAllConfirmation();
      ocrConfirmation(false);
      showTrackingUi(false);
    }
  }

  @Override
  public void handleNextState(SessionState pendingState) {
    // While an abort dialog is open the requested state is dropped, and only the flag is kept;
    // checkPendingState later replays the last stored nextState, not this argument.
    if (isAbortInProgress()) {
      hasPendingNewState = true;
      return;
    }
    // A null target is treated as failure, which ends the ident with error E171.
    if (pendingState == null) {
      pendingState = SessionState.PROCESS_FAILED;
    }
    switch (pendingState) {
      case ENTER_OTP: {
        final Fragment fragment = IDnowEnterOtpFragment.findMe(IDnowActivity.this);
        // A repeat leaves the OTP screen as it is; a new step opens it only when it is not already
        // visible.
        if (isNotDuplicateResponse()) {
          if (fragment == null || !fragment.isVisible()) {
            IDnowEnterOtpFragment.showMe(IDnowActivity.this);
          }
        }
        break;
      }
      case FACE_FRONTAL_IMAGE_VERIFICATION: {
        // Manual selfie shows the capture screen with type 1 and waits for the user; no command is
        // sent here.
        if (isManualSelfie) {
          showAbortButton(false);
          IDnowManualSelfieFragment.showMe(IDnowActivity.this, 1,
              pendingState);
          break;
        } else {
          if (isNotDuplicateResponse()) {
            SessionState currentState = this.currentState;
            // The face instruction is not added or updated when the step follows FACE_COMPARISON.
            if (currentState != null && currentState != SessionState.FACE_COMPARISON) {
              showOrUpdateFaceInstructionFragment(pendingState);
            }
          }
        }

        final SessionState state = pendingState;
        // The verify command is sent after the configured selfie delay, with false for the manual
        // flag.
        rootLayout.postDelayed(
              () -> sendCommandFromUiToController(new IDnowManualSelfieStartData(state, false)),
              IDnowCustomerConfig.getInstance().getSelfieDelay());
        break;
      }
      case SHOW_FACE_COMPARISON_INSTRUCTION: {
        activityViewRouter.hideCurrentOCRFragment(this);
        // Without manual selfie this case falls through into SHOW_LIVENESS_INSTRUCTION.
        isManualSelfie = IDnowCustomerConfig.getInstance().isManualSelfie();
        if (isManualSelfie) {
          switchToFrontCamera(true);
          showAbortButton(false);
          IDnowManualSelfieFragment.showMe(IDnowActivity.this, 0,
              pendingState);
          break;
        }
      }
      case SHOW_LIVENESS_INSTRUCTION: {
        switchToFrontCamera(false);
        if (isNotDuplicateResponse()) {
          showTrackingUi(false);
          showNewLivenessInstruction(pendingState);
        }
        break;
      }
      case SHOW_DOCUMENT_INSTRUCTION:
        switchToBackCamera(true);
        if (isNotDuplicateResponse()) {
          showManualCaptureScreen(pendingState, 2);
        }
        break;
      case SUBMIT_DOCUMENT_DATA_INPUT: {
        showAbortButton(false);
        if (isNotDuplicateResponse()) {

          showUserInputScreen();
        }
        break;
      }
      case START_DOCUMENT_COMPONENT: {
        activityViewRouter.showWhiteBackgroundLoading(this);
        final SessionState state = pendingState;
        // Waits 1 s after the loading screen before asking the controller to start the document
        // component.
        complexLoadingLayout.postDelayed(() -> sendCommandFromUiToController(
            new IDnowStartStateData<>(state, null)), 1000);
        break;
      }
      case SHOW_FRONT_OCR_INSTRUCTION:
      case SHOW_BACK_OCR_INSTRUCTION:
        // Detection is off while the instruction shows; only the fixed-focus flag differs between
        // manual and automatic OCR.
        videoCapture.doTensorFlowDetection(false, pendingState);
        showInstruction();
        if (IDnowCustomerConfig.getInstance().isManualOCR()) {
          switchToBackCamera(true);
        } else {
          switchToBackCamera(false);
        }
        break;
      case NFC_MRZ_SCANNING:
      case NFC_DATA_VERIFICATION:
        activityViewRouter.hideCurrentOCRFragment(this);
        showNfcFragment();
        break;
      case SHOW_FACETEC_INSTRUCTION:
        activityViewRouter.hideCurrentOCRFragment(this);
        switchToFrontCamera(false);
        // Checks only that the screen exists, not that it is visible, before adding it.
        if (IDnowFaceTecFragment.findMe(IDnowActivity.this) == null) {
          IDnowFaceTecFragment.showMe(IDnowActivity.this, 0, pendingState);
        }
        break;
      case FACETEC_LIVENESS: {
        // A repeated FACETEC_LIVENESS that the user did not start is a server retry: the open scan
        // is cancelled and the instruction screen shown again.
        if (!isNotDuplicateResponse() && !faceTecFlowButtonStart) {
          if (inFaceTecFlow && faceTecLivenessProcessor != null
              && faceTecLivenessProcessor.scanResultCallback != null) {
            faceTecLivenessProcessor.scanResultCallback.cancel();
          }
          restartFaceTecLiveness();
          break;
        }
        // With liveness recording, screen-capture consent is asked first; FaceTec starts from
        // onActivityResult once it is granted.
        if (IDnowDataStorageManager.getInstance().getRecording() != null
            && IDnowDataStorageManager.getInstance().getRecording()
            .getLivenessEnabled()) {
          // Set before the consent screen opens, so leaving for it does not count as going to the
          // background.
          inFaceTecFlow = true;
          IDnowVideoRecordingFragment.showMe(this, 2);
        } else {
          startFaceTecLiveness();
        }
        break;
      }
      case FACE_LIVENESS: {
        this.hideFaceInstructionFragment();
        activityViewRouter
            .showComplexLoading("idnow.platform.sendingResults.header", "",
                "idnow.platform.FinishIdent.sendingResult", "");
        sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
        break;
      }
      case PROCESSING_DATA: {
        activityViewRouter.hideCurrentOCRFragment(this);
        turnOnFlashLight(false);
        activityViewRouter
            .showComplexLoading("idnow.platform.sendingResults.header", "",
                "idnow.platform.FinishIdent.sendingResult", "");
        sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
        break;
      }
      case FINISHED: {
        // Network callbacks stop and orchestrator resources are released before any finish
        // handling.
        unRegisterNetworkConnection();
        IDnowOrchestrator.getInstance().releaseResources();
        // A configured finish screen comes first; otherwise a success URL is opened and the result
        // posted; with neither, only the result is posted.
        boolean showRatingFirst = IDnowCustomerConfig.getInstance().isShowFinishScreen();
        String redirectUrl = IDnowCustomerConfig.getInstance().getSuccessUrl();
        if (showRatingFirst) {
          showFinishProcessFragment();
          activityViewRouter.hideLoading();
          activityViewRouter.hideComplexLoading();
        } else if (!StringUtils.isEmpty(redirectUrl)) {
          activityViewRouter.hideLoading();
          activityViewRouter.hideComplexLoading();
          UrlRedirector.openUrl(this, redirectUrl);
          IDnowOrchestrator.getInstance().postResult(IDnowActivity.this,
              new IDnowResult(IDnowResult.ResultType.FINISHED, ""));
        } else {
          IDnowOrchestrator.getInstance().postResult(IDnowActivity.this,
              new IDnowResult(IDnowResult.ResultType.FINISHED, ""));
        }
        InsightsTracker.recordEvent2("Ident finshed");
        break;
      }
      case SHOW_BELLERA_INSTRUCTION: {
        activityViewRouter.hideCurrentOCRFragment(this);
        activityViewRouter.hideLoading();
        if (IDnowBelleraInstructionsFragment.findMe(this) == null) {
          IDnowBelleraInstructionsFragment.showMe(this, pendingState, 1);
        }
        break;
      }
      case BELLERA_GENERATE_IAD: {
        activityViewRouter.showComplexLoading("", "", "", "");
        sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
        break;
      }
      case BELLERA_LIVENESS: {
        IDnowBelleraInstructionsFragment.hideMe(this);
        activityViewRouter.hideComplexLoading();
        // The video-liveness view runs its own camera, so the preview camera is let go first;
        // the fragment hides the loading screen once its camera is ready.
        if (videoCapture != null) {
          videoCapture.closeCamera();
        }
        activityViewRouter.showLoading();
        IDnowBelleraFragment.Companion.showMe(this);
        break;
      }
      case PROCESS_FAILED:
        resetTracking();
        activityViewRouter.hideLoading();
        activityViewRouter.hideComplexLoading();
        // The failure screen offers a retry or the failure URL; leaving it reports error E171.
        IDnowOrchestrator.getInstance().handleAbort(this, ViewIds.fragmentContainer, null,
            new IDnowResult(IDnowResult.ResultType.ERROR, "E171"));
        break;
      case FACE_COMPARISON: {
        // Falls through to send the FACE_COMPARISON command like the image capture steps.
        showAbortButton(false);
      }
      case FRONT_DOCUMENT_IMAGE_CAPTURE:
      case BACK_DOCUMENT_IMAGE_CAPTURE: {
        sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
        break;
      }

      case FACE_LOOKLEFT_IMAGE_VERIFICATION:
      case FACE_LOOKRIGHT_IMAGE_VERIFICATION: {
        // Stamps the start of the step for the timing in the head-turn result handling.
        currentTime = System.currentTimeMillis();
        // A repeat normally only resends the command; after a feedback timeout the screen is shown
        // again and the flag is cleared.
        if (isNotDuplicateResponse() || isHandleStateChangeAfterFeedbackTimeout) {
          showLNFaceInstruction(pendingState, 4);
          isHandleStateChangeAfterFeedbackTimeout = false;
        } else {
          sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
        }
        break;
      }
      case FRONT_OCR:
      case BACK_OCR: {
        // Manual OCR never shows the processing screen here; it only records type 11.
        if (isNotDuplicateResponse() && !IDnowCustomerConfig.getInstance().isManualOCR()) {
          updateLNFragmentProcessing();
        } else {
          fragmentType = 11;
        }
        sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
        break;
      }
      case OCR_CONFIRMATION: {
        if (ocrResults != null && !ocrResults.isEmpty()) {
          showOcrConfirmation(ocrResults);
        } else {
          ocrConfirmation(true);
        }
        break;
      }
      case START_NFC_COMPONENT:
      case DOCUMENT_SUPPORTS_NFC:
      case GENERATE_OAUTH_TOKEN: {
        activityViewRouter.hideCurrentOCRFragment(this);
        activityViewRouter.showComplexLoading("", "", "", "");
        sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
        break;
      }
      case FRONT_SEGMENTATION:
      case BACK_SEGMENTATION:
        // Segmentation follows the TensorFlow config flag, while the instruction steps turn
        // detection off.
        videoCapture.doTensorFlowDetection(
            IDnowCustomerConfig.getInstance().isUseTensorFlow(), pendingState);
        if (IDnowCustomerConfig.getInstance().isManualOCR()) {
          showManualCaptureScreen(pendingState, 0);
        } else {
          // A repeated segmentation keeps the current screen and only resends the command.
          if (pendingState != savedCurrentState) {
            updateLNFragmentProcessing();
          }
          sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
        }
        break;
      case FRONT_CLASSIFICATION:
      case BACK_CLASSIFICATION:
        sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
        break;
      case FRONT_MANUAL_CLASSIFICATION:
        showBorder(false);
        showManualClassificationScreen(documentOptionMaps);
        break;
      case BANKTRANSFER_END: {
        sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
        break;
      }
      case BANKTRANSFER_START: {
        activityViewRouter.hideCurrentOCRFragment(this);
        final IDnowBankTransferStartFragment bankTransferStartFragment =
            IDnowBankTransferStartFragment
                .findMe(IDnowActivity.this);
        if (bankTransferStartFragment == null || !bankTransferStartFragment.isVisible()) {
          IDnowBankTransferStartFragment.showMe(this);
        }
        break;
      }
      case FRONT_SECURITY_FEATURE:
      case BACK_SECURITY_FEATURE: {
        // Ignored while analyzing, so a late repeat cannot restart the step once analysis has
        // begun.
        if (!isAnalyzing) {
          releaseSecurityTimer();
          isFullFrame = IDnowCustomerConfig.getInstance().isFullFrameForSecurityFeature();
          isStartTrackingProgress = true;
          sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
          updateLNFragmentProcessing();
          // The flag inverts the request: the torch goes on only when flashOnSecurity is unset or
          // false.
          turnOnFlashLight(!IDnowCustomerConfig.getInstance().isDisableFlashLight());
        }
        break;
      }
      case SHOW_FRONT_SECURITY_INSTRUCTION: {
        videoCapture.doTensorFlowDetection(false, pendingState);
        // With security recording the camera switches into video recording; otherwise it uses the
        // back camera.
        if (IDnowDataStorageManager.getInstance().getRecording() != null && IDnowDataStorageManager.getInstance().getRecording()
            .getSfEnabled()) {
          videoCapture.switchToVideoRecording();
        } else {
          switchToBackCamera(false);
        }
        showInstruction();
        break;
      }
      case DOCUMENT_IMAGE_CONFIRMATION: {
        if (isNotDuplicateResponse()) {
          // In the file chooser flow the image is confirmed at once as added, with no confirmation
          // screen.
          if (isInFileChooserFlow()) {
            confirmAdditionDocument(true);
          } else {
            showManualCaptureScreen(pendingState, 1);
          }
        }
        break;
      }
      case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE: {
        activityViewRouter.hideLoading();
        // The file chooser path reuses onCaptureFinished, which sends the command at once for this
        // state.
        if (isInFileChooserFlow()) {
          onCaptureFinished();
        } else {
          showManualCaptureScreen(pendingState, 0);
        }
        break;
      }
      case FINISH_DOCUMENT_COMPONENT: {
        final IDnowManualCaptureDocumentFragment fragment = IDnowManualCaptureDocumentFragment
            .findMe(this);
        if (fragment != null && fragment.isVisible()) {
          fragment.showSubmittedSuccess();
        }
        final SessionState state = pendingState;
        // Leaves the submitted confirmation on screen for 3 s before finishing the component.
        rootLayout.postDelayed(() -> sendCommandFromUiToController(
            new IDnowStartStateData<>(state, null)), 3000);
        break;
      }
      case FRONT_TRACKING_CONFIRMATION:
      case BACK_TRACKING_CONFIRMATION:
        // Sends the answered step along with the new one.
        sendCommandFromUiToController(new IDnowTrackingConfirmStartData(pendingState, this.currentState));
        break;
      case ESIGNING_INPUT_MOBILE_NUMBER: {
        activityViewRouter.hideCurrentOCRFragment(this);
        IDnowQesConfirmPhoneFragment qesConfirmPhoneFragment = IDnowQesConfirmPhoneFragment
            .findMe(IDnowActivity.this);
        // A visible phone screen is reused and its input enabled again, after an invalid number
        // had disabled it.
        if (qesConfirmPhoneFragment == null || !qesConfirmPhoneFragment.isVisible()) {
          IDnowQesConfirmPhoneFragment.showMe(this);
        } else {
          qesConfirmPhoneFragment.enableOrDisablePhoneNoInput(true);
        }
        break;
      }
      case ESIGNING_GET_APPROVAL_PHRASES: {
        IDnowQesConfirmPhoneFragment.hideMe(this);
        activityViewRouter
            .showComplexLoading("idnow.platform.qes.contract.loader.data.title",
                "Loading signing data",
                "idnow.platform.qes.contract.loader.data.message",
                "Please wait while we fetch the signing data. This might take a few seconds.");
        InsightsTracker.recordEvent2("Signing data loader shown");
        InsightsTracker.startEvent("TS_Signing data loader");
        sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
        break;
      }
      case ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS:
        activityViewRouter.hideComplexLoading();
        IDnowQesStartSignFragment.showMe(this);

        break;

      case ESIGNING_ENTER_OTP:
        // The sign screen opens only when coming from another step and it is not already showing.
        boolean showNextScreen =
            IDnowQesSignFragment.findMe(IDnowActivity.this) == null || !IDnowQesSignFragment
                .findMe(IDnowActivity.this).isVisible();
        if (currentState != null && currentState != SessionState.ESIGNING_ENTER_OTP
            && showNextScreen) {
          IDnowQesSignFragment.showMe(this);
        }
        break;
      case ESIGNING_SIGNING_SUBMITTED:
        sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
        break;
    }
    // Recorded after every branch, so isNotDuplicateResponse() compares the next response's state
    // against this one to detect a repeat of the same step.
    savedCurrentState = pendingState;
  }

  @Override
  public void handleUserFeedbackTimeOut() {
    // Cleared before the replay, so the replayed response is handled and not held again.
    isHandlingUserFeedback = false;
    hideUserFeedback();
    if (userFeedbackPresenter.isFeedbackMessageAvailable()) {
      userFeedbackPresenter.processFeedbackMessage(false);
    } else {
      isHandleStateChangeAfterFeedbackTimeout = true;
      handleStateChange(response);
    }
  }

  @Override
  public void handleUserFeedbackWithImage() {
    idCardTrackingBorder.setElevation(1);
    if (lnFragment() != null) {
      lnFragment().showInstructionMessage(true);
    }
    isUserFeedbackShowing = false;
    // For segmentation steps, auto capture restarts with the delay hint once the image feedback
    // ends.
    if (nextState != null
        && ((nextState == SessionState.FRONT_SEGMENTATION)
        || (nextState == SessionState.BACK_SEGMENTATION))
        && !videoCapture.isBusy()) {
      showDelayBeforeCaptureHint();
      videoCapture.startAutoCaptureWithDelay();
    }
    isHandlingUserFeedback = false;
    IDnowUserFeedbackWithPreviewImageFragment.hideMe(this);
    // The replayed response then skips the retry check once.
    this.isHandleStateChangeAfterFeedbackTimeout = true;
    handleStateChange(response);
  }

  @Override
  public void hideLoadingScreen() {
    activityViewRouter.hideLoading();
    activityViewRouter.hideComplexLoading();
  }

  @Override
  public void hideFaceInstructionFragment() {
    Fragment fragment = IDnowFaceInstructionFragment.findMe(IDnowActivity.this);
    if (fragment != null) {
      IDnowFaceInstructionFragment.hideMe(IDnowActivity.this);
      // Cleared only when the fragment existed, so the next face step adds it again.
      faceInstructionInitialized.set(false);
    }
  }

  @Override
  public void hideRatingPopup(boolean isRatingSkipped) {
    IDnowRatingPopupFragment.hideMe(this);
    // A skipped rating leaves the finish screen untouched.
    if (!isRatingSkipped) {
      handleFinishScreenIfDisplayed(false);
    }
  }

  public void hideUserFeedback() {
    idCardTrackingBorder.setElevation(1);
    if (lnFragment() != null) {
      lnFragment().showInstructionMessage(true);
    }
    // The time is recorded even when no plain feedback screen was showing.
    userFeedbackPresenter.setLastShowingFeedbackTime(System.currentTimeMillis());
    if (isUserFeedbackShowing) {
      IDnowUserFeedbackFragment.hideMe(this);
      isUserFeedbackShowing = false;
    }
  }

  @Override
  public void initiateAbort(final String cancelReason) {
    if (webSocketClient != null) {
      // The abort goes out over the socket first; the timer then waits for it to leave before
      // closing.
      webSocketClient.sendAbortRequest(cancelReason);
      startTimerForAbort(cancelReason);
    } else {
      // Without a socket the backend hears of the cancellation through its REST call.
      IDnowRestRequestFramework.cancelIdent(IDnowOrchestrator.config.token,
          IDnowOrchestrator.getInstance().shortName, new IDnowCancelRequest(cancelReason),
          new EmptyResponseCallback());
      abortIdent(cancelReason);
    }
  }

  @Override
  public void ocrConfirmation(boolean isConfirmed) {
    SessionState nextState = this.nextState;
    // Auto capture restarts only when an OCR instruction is next and the camera is idle.
    if (nextState != null
        && (nextState == SessionState.SHOW_FRONT_OCR_INSTRUCTION
        || nextState == SessionState.SHOW_BACK_OCR_INSTRUCTION)
        && !videoCapture.isBusy()) {
      showDelayBeforeCaptureHint();
      videoCapture.startAutoCaptureWithDelay();
    }
    // The answer is sent for nextState whatever the restart decision was.
    sendCommandFromUiToController(new IDnowOcrConfirmStartData(this.nextState, isConfirmed));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 102 is the screen-recording consent request; every other result is treated as a FaceTec
    // session result.
    if (requestCode == 102) {
      if (resultCode == Activity.RESULT_OK) {
        final Intent recordingActivityIntent = new Intent(this, RecorderService.class);
        // The consent result and its data go to the recorder service, started in the foreground.
        recordingActivityIntent.putExtra("resultCode", resultCode);
        recordingActivityIntent.putExtra("resultIntent", data);
        ContextCompat.startForegroundService(this, recordingActivityIntent);
        IDnowVideoRecordingFragment.hideMe(IDnowActivity.this);
        startFaceTecLiveness();
      } else {
        this.inFaceTecFlow = false;
        showVideoRecordingError();
      }
    } else {
      this.inFaceTecFlow = false;
      activityViewRouter.hideComplexLoading();
      // A null data intent ends the FaceTec flow here without a restart or a next step.
      if (data != null) {
        // Marks that the FaceTec activity has closed; only a completed session with a confirmed
        // liveness sets it back to true.
        faceTecStatusOk = false;
        FaceTecSessionResult sessionResult = FaceTecSessionActivity
            .getSessionResultFromActivityResult(data);
        if (sessionResult != null) {
          if (sessionResult.getStatus() == FaceTecSessionStatus.USER_CANCELLED
              || sessionResult.getStatus() == FaceTecSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON) {
            // Cancelling restores the instruction screen and asks whether to quit.
            restartFaceTecLiveness();
            showAbortConfirmation();
            InsightsTracker.recordEvent2("Video_selfie canceled");
          } else if (sessionResult.getStatus() == FaceTecSessionStatus.TIMEOUT) {
            restartFaceTecLiveness();
          } else if (sessionResult.getStatus() == FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY
              && faceTecLivenessProcessor != null && faceTecLivenessProcessor.livenessSucceeded) {
            faceTecStatusOk = true;
            InsightsTracker.endEvent("TS_Video_selfie");
            InsightsTracker.recordEvent2("Video_selfie finished with success");
            finalizeFacetecLivenessState();
          } else {
            restartFaceTecLiveness();
          }
        }
      }
    }
  }

  @Override
  public void onAutoCaptureReadyForDelay() {
    if (videoCapture != null && !videoCapture.isBusy()) {
      videoCapture.startAutoCaptureWithDelay();
      // The hint is shown 250 ms after capture starts, unless the activity is closing by then.
      new Handler(Looper.getMainLooper()).postDelayed(() -> {
        if (!isFinishing() && !isDestroyed()) {
          showDelayBeforeCaptureHint();
        }
      }, 250);
    }
  }

  @Override
  public void onBackPressed() {
    // Back is ignored once the ident has finished.
    if (nextState != null && nextState == SessionState.FINISHED) {
      return;
    }
    final IDnowCancelFeedbackFragment cancelFeedbackFragment = IDnowCancelFeedbackFragment
        .findMe(IDnowActivity.this);
    final IDnowPdfWebviewFragment pdfWebviewFragment = IDnowPdfWebviewFragment
        .findMe(IDnowActivity.this);
    final IDnowIdentAbortedFragment identAbortedFragment = IDnowIdentAbortedFragment
        .findMe(IDnowActivity.this);
    if (cancelFeedbackFragment != null && cancelFeedbackFragment.isVisible()) {
      // When cancel feedback is enabled, back leaves the feedback screen open.
      if (!IDnowCustomerConfig.getInstance().isAbortChooseReasonMandatory()) {
        IDnowCancelFeedbackFragment.hideMe(this);
        checkPendingState();
      }
    } else if (pdfWebviewFragment != null && pdfWebviewFragment.isVisible()) {
      IDnowPdfWebviewFragment.hideMe(this);
    } else if (identAbortedFragment == null || !identAbortedFragment.isVisible()) {
      // Back on the aborted screen does nothing; super is never called, so back never closes the
      // activity directly.
      showAbortConfirmation();
    }
  }

  @Override
  public void onCameraDeniedPopupDismiss(boolean isPermissionPopupToBeShown) {
    IDnowCameraDeniedDialogFragment.hideMe(IDnowActivity.this);
    // True means the user went to the settings and onResume checks again; false leads to the abort
    // popup with the camera-denied reason.
    this.isCameraPermissionSettingsLaunched = isPermissionPopupToBeShown;
    if (!isPermissionPopupToBeShown) {
      IDnowAbortPopupFragment.showMe(IDnowActivity.this, "USER_CANCELLATION_CAMERA_ACCESS_DENIED");
    }
  }

  @Override
  public void onCaptureError() {
    // A visible selfie screen takes the error first; otherwise a visible document capture screen
    // does.
    final IDnowManualSelfieFragment faceFragment = IDnowManualSelfieFragment
        .findMe(IDnowActivity.this);
    if (faceFragment != null && faceFragment.isVisible()) {
      faceFragment.onCaptureFailed();
    } else {
      IDnowManualCaptureDocumentFragment docFragment = IDnowManualCaptureDocumentFragment
          .findMe(IDnowActivity.this);
      if (docFragment != null && docFragment.isVisible()) {
        docFragment.onCaptureFailed();
      }
    }
  }

  @Override
  public void onCaptureFinished() {
    // For additional documents the command goes straight to the controller from the calling
    // thread; other steps switch to the UI thread to show the result screen.
    if (nextState != null && nextState == SessionState.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE) {
      final IDnowServiceController serviceController =
          IDnowOrchestrator.getInstance().serviceController;
      if (serviceController != null) {
        serviceController.sendCommandFromUiToController(
            new IDnowStartStateData<>(nextState, null));
      }
    } else {
      runOnUiThread(() -> {
        if (nextState != null && nextState == SessionState.FACE_FRONTAL_IMAGE_VERIFICATION) {
          // Face verification shows the manual selfie result screen (type 2); other steps the
          // document confirmation screen (type 1).
          showLNFaceInstruction(nextState, 2);
        } else {
          showManualCaptureScreen(nextState, 1);
        }
      });
    }
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Forwarded to Countly only once insights have started; an IllegalStateException from it is
    // ignored.
    if (InsightsTracker.started.get()) {
      try {
        Countly.sharedInstance().onConfigurationChanged(newConfig);
      } catch (IllegalStateException ex) {
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without camera permission nothing is set up until onRequestPermissionsResult calls start.
    if (CameraPermissionHelper.hasRequiredPermissions(this)) {
      start();
    } else {
      CameraPermissionHelper.requestRequiredPermissions(this);
    }
    // Created after start but before any message can be handled on the main looper.
    faceInstructionInitialized = new AtomicBoolean();
    // All server responses arrive here on the main looper. what 1 is a response, what 2 is a
    // forced close with error E170.
    handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 1:
            response = (IDnowResponseWrapper) msg.obj;
            if (response == null) {
              break;
            }
            // A NONE next state still goes through feedback handling, but it leaves nextState and
            // currentState unchanged; null parts also keep the old values.
            if (response.getNextState() != SessionState.NONE) {
              if (response.getNextState() != null) {
                nextState = response.getNextState();
              }
              if (response.getCurrentState() != null) {
                currentState = response.getCurrentState();
              }
            }

            // Feedback messages are stored before the hold check, so they are kept while a dialog
            // is open.
            userFeedbackPresenter.storeFeedbackMessagesIfNeeded(response);

            // Responses that arrive during user feedback or an abort dialog are only stored; just
            // the latest is kept, because response is overwritten.
            if (isHandlingUserFeedback || isAbortInProgress()) {
              hasPendingNewResponse = true;
            } else {
              if (userFeedbackPresenter.isFeedbackMessageAvailable()) {
                userFeedbackPresenter.processFeedbackMessage(true);
              } else {
                handleStateChange(response);
              }
            }
            break;
          case 2:
            IDnowOrchestrator.getInstance().postResult(IDnowActivity.this,
                new IDnowResult(IDnowResult.ResultType.ERROR, "E170"));
            break;
        }
      }
    };
    this.handleAppInBackgroundPresenter = new HandleAppInBackgroundPresenter();
  }

  @Override
  public void onDestroy() {
    releaseSecurityTimer();
    if (abortCountDownTimer != null) {
      abortCountDownTimer.cancel();
    }
    if (videoCapture != null) {
      turnOnFlashLight(false);
      videoCapture.stopRecordingVideo();
      videoCapture.onActivityDestroyed();
    }
    // Clears the orchestrator's reference only when it still points at this activity.
    if (IDnowOrchestrator.getInstance().identActivity == this) {
      IDnowOrchestrator.getInstance().identActivity = null;
    }
    webSocketClient = null;
    faceTecLivenessProcessor = null;
    super.onDestroy();
  }

  @Override
  public void onFaceTecLivenessResult(@Nullable FaceTecSessionResult sessionResult) {
    // A null result still sends nextState, just without new scan data in storage.
    if (sessionResult != null) {
      IDnowDataStorageManager.getInstance().setFaceTecFaceMap(sessionResult.getFaceScanBase64());
      IDnowDataStorageManager.getInstance().setFaceTecAuditTrail(sessionResult.getAuditTrailCompressedBase64());
      IDnowDataStorageManager.getInstance().setFaceTecLowQualityAuditTrailBase64(sessionResult
          .getLowQualityAuditTrailCompressedBase64());
    }
    sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
  }

  @Override
  public void onPause() {
    super.onPause();
    IDnowReadIDVizHelper.INSTANCE.onPause(IDnowActivity.this);
    // Network callbacks are unregistered while paused and registered again in onResume.
    unRegisterNetworkConnection();
    // Leaving for the file chooser, ReadID or FaceTec is part of the flow, so it does not count as
    // going to the background.
    if (!isInFileChooserFlow() && !inReadidFlow && !inFaceTecFlow) {
      this.handleAppInBackgroundPresenter.puttingInBackground();
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      @NonNull String permissions[],
      @NonNull int[] grantResults) {
    // Request code 1 is the camera permission request; an empty grant array counts as all granted.
    if (requestCode == 1) {
      boolean isAllPermissionsGranted = true;
      for (int grantResult : grantResults) {
        if (grantResult == PackageManager.PERMISSION_DENIED) {
          isAllPermissionsGranted = false;
          break;
        }
      }
      if (isAllPermissionsGranted) {
        InsightsTracker.recordEvent2("Camera Access - OK");
        start();
      } else {
        InsightsTracker.recordEvent2("Camera Access - Cancel Button");
        // Only the layout is set; views, capture and socket stay uninitialized until permission is
        // granted.
        setActivityLayout();
        IDnowCameraDeniedDialogFragment.showMe(IDnowActivity.this);
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    IDnowReadIDVizHelper.INSTANCE.onResume(this);
    registerNetworkConnection();
    if (this.videoCapture != null) {
      updateFlashLightUi();
    }
    this.handleAppInBackgroundPresenter.comingToForeground();
    if (!IDnowCommonUtils.isNetworkConnected(this)) {
      showBaseAlert(getResources().getString(StringIds.noNetwork));
    }

    // Passes true so an open rating popup keeps the finish screen waiting.
    handleFinishScreenIfDisplayed(true);
    if (isCameraPermissionSettingsLaunched) {
      isCameraPermissionSettingsLaunched = false;
      if (CameraPermissionHelper.hasRequiredPermissions(IDnowActivity.this)) {
        start();
      } else {
        CameraPermissionHelper.requestRequiredPermissions(IDnowActivity.this);
      }
    }
  }

  @Override
  public void onSecurityFeatureProcessStarted() {
    // Recording starts only for security features with recording enabled;
    // stopSecurityFeatureProcess and finalizeSecurityFeatureState stop it.
    if (IDnowDataStorageManager.getInstance().getRecording() != null
        && IDnowDataStorageManager.getInstance().getRecording().getSfEnabled()) {
      if (videoCapture != null) {
        videoCapture.startRecordingVideo();
      }
    }
  }

  @Override
  public void onStart() {
    InsightsTracker.notifyActivityStart(this);
    IDnowReadIDVizHelper.INSTANCE.onStart(IDnowActivity.this);
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    InsightsTracker.stopInsights();
  }

  @Override
  public void requestNewPreviewFrame(CameraXImageProcessor.PreviewFrameRequestResult request,
      int width, int height) {
    try {
      if (this.previewView == null) {
        return;
      }
      if (this.previewView.getChildCount() <= 0) {
        return;
      }
      // -1 means the size is not known yet, so no frame is delivered.
      if (width == -1 || height == -1) {
        return;
      }
      // The preview's surface is its first child.
      View v = this.previewView.getChildAt(0);
      if (v instanceof SurfaceView) {
        SurfaceView sView = (SurfaceView) v;
        final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // SurfaceView content cannot be read directly, so it is copied with PixelCopy; the frame
        // is delivered later and only if the copy succeeds.
        PixelCopy
            .request(sView, bmp, copyResult -> {
              if (copyResult == PixelCopy.SUCCESS) {
                request.onBitmapReady(bmp);
              }
            }, new Handler(Looper.myLooper()));
      } else if (v instanceof TextureView) {
        TextureView tView = (TextureView) this.previewView.getChildAt(0);
        // A TextureView can be read at once at the requested size.
        Bitmap bmp = tView.getBitmap(width, height);
        request.onBitmapReady(bmp);
      } else {
        // Otherwise the preview's own bitmap is used, which ignores the requested size; any
        // exception above drops this frame request.
        Bitmap bmp = this.previewView.getBitmap();
        request.onBitmapReady(bmp);
      }
    } catch (Exception ex) {
    }
  }

  @Override
  public void sendCommandFromUiToController(IDnowStartStateData data) {
    // Commands sent before startIdent has built the controller are dropped.
    if (IDnowOrchestrator.getInstance().serviceController != null) {
      IDnowOrchestrator.getInstance().serviceController.sendCommandFromUiToController(data);
    }
  }

  @Override
  public void sendManualClassification(String selectedDocument, DocumentType docType) {
    // The automatic flow restarts capture at once with the delay hint.
    if (!IDnowCustomerConfig.getInstance().isManualOCR() && !videoCapture.isBusy()) {
      showDelayBeforeCaptureHint();
      videoCapture.startAutoCaptureWithDelay();
    }
    hideManualClassificationScreenFragment();
    this.currentDocumentType = docType;
    if (lnFragment() != null) {
      lnFragment().setRatio(docType);
    }
    // After a not-allowed document the feedback is marked handled; manual OCR then continues
    // locally with nextState instead of sending the choice.
    if (userFeedbackPresenter.isDocumentNotAllowedFeedback()) {
      isHandlingUserFeedback = false;
      userFeedbackPresenter.setDocumentNotAllowedFeedbackHandled();
      if (!IDnowCustomerConfig.getInstance().isManualOCR()) {
        sendCommandFromUiToController(
            new IDnowManualClassificationStartData(
                nextState,
                selectedDocument,
                docType));
      } else {
        handleNextState(this.nextState);
      }
    } else {
      sendCommandFromUiToController(new IDnowManualClassificationStartData(
          nextState, selectedDocument, docType));
    }
  }

  @Override
  public void setTrackingBorderCorners(Corners corners, IDnowTensorFlowUIFeedback callback) {
    // The expected card position on screen: the corners the capture screen drew its border at.
    final RectF borderRectF = new RectF(corners.getTopLeftX(), corners.getTopLeftY(),
        corners.getBottomRightX(), corners.getBottomRightY());
    if (videoCapture != null) {
      videoCapture
          .setupTensorFlow(
              tfOverlayView,
              callback,
              borderRectF);
    }
  }

  public void showDelayBeforeCaptureHint() {
    IDnowLNFragment lnFragment = IDnowLNFragment.findMe(this);
    if (lnFragment != null && lnFragment.isVisible() && !videoCapture.isBusy()) {
      lnFragment.showDelayBeforeCaptureHint();
    }
  }

  @Override
  public boolean showRatingPopup() {
    // Returns at once; the popup appears after the configured wait unless the activity is closing
    // by then.
    boolean ratingPopupRequired = shouldShowRatingPopup();
    if (ratingPopupRequired) {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.postDelayed(() -> {
        if (!isFinishing() && !isDestroyed()) {
          IDnowRatingPopupFragment.showMe(IDnowActivity.this);
        }
      }, IDnowCustomerConfig.getInstance().getRatingWaitingTime());
    }
    return ratingPopupRequired;
  }

  @Override
  public void startIdent() {
    IDnowIntroFragment.hideMe(IDnowActivity.this);
    activityViewRouter.showWhiteBackgroundLoading(this);
    IDnowOrchestrator sdkOrchestrator = IDnowOrchestrator.getInstance();
    // Reuses the orchestrator's socket client when one already exists.
    if (sdkOrchestrator.webSocketClient == null) {
      sdkOrchestrator.webSocketClient = IDnowWebSocketClient
          .getInstance(sdkOrchestrator.transactionNumber);
    }
    // Clears stored images and planes before the tracker is registered.
    sdkOrchestrator.dataCenter.clearImageStorage();
    sdkOrchestrator.dataCenter.clearPlaneStorage();
    if (sdkOrchestrator.tracker == null) {
      sdkOrchestrator.tracker = new IDnowTracker(sdkOrchestrator.dataCenter);
    }
    // The tracker is registered both for security frames and as the listener of the plane service.
    sdkOrchestrator.dataCenter.setSecurityFramesListener((SecurityFrameListener) sdkOrchestrator.tracker);
    sdkOrchestrator.dataCenter.registerDataCenterListener(IDnowDataCenterService.PLANE_SERVICE,
        (IDnowDataCenterListener) sdkOrchestrator.tracker);
    sdkOrchestrator.serviceController =
        new IDnowServiceController(sdkOrchestrator.webSocketClient,
            sdkOrchestrator.dataCenter,
            (IDnowTrackerInterface) sdkOrchestrator.tracker,
            sdkOrchestrator.syncState);
    // The orchestrator hands server replies to this activity, so it is set before the controller
    // thread starts.
    IDnowOrchestrator.getInstance().identActivity = this;
    Thread serviceThread = new Thread(sdkOrchestrator.serviceController, "SERVICE_CONTROLLER_THREAD");
    serviceThread.setPriority(Thread.MAX_PRIORITY);
    serviceThread.start();
    // connect is called only after the controller thread has started.
    sdkOrchestrator.webSocketClient.connect();
    webSocketClient = IDnowOrchestrator.getInstance().webSocketClient;
    if (webSocketClient != null) {
      webSocketClient.setOnNetworkError(() -> {
        runOnUiThread(() -> {
          showBaseAlert(IDnowActivity.this.getResources().getString(StringIds.noNetwork));
        });
      });
    } else {
      InsightsTracker.recordEventWithMessage("Ident Start Failure",
          "could not get webSocketClient instance");
    }
    // Tracking frames from here on reach the listener built in initCallbacks.
    final IDnowTrackerInterface tracker = tracker();
    if (tracker != null) {
      tracker.addOnTrackingListener(trackingListener);
    }
  }

  @Override
  public void stopSecurityFeatureProcess() {
    // Acts only in the front security feature step; any other state ignores the call.
    if (nextState != null && SessionState.FRONT_SECURITY_FEATURE == nextState) {
      runOnUiThread(() -> {
        if (IDnowDataStorageManager.getInstance().getRecording() != null && IDnowDataStorageManager.getInstance().getRecording()
            .getSfEnabled()) {
          if (videoCapture != null) {
            videoCapture.stopRecordingVideo();
          }
        }
        // Posted to the UI thread because the controller calls this from its own thread.
        onSecurityFeatureAnalyzing();
        if (orchestrator.serviceController != null) {
          orchestrator.serviceController.stopSecurityFeatureService();
        }
      });
    }
  }

  @Override
  public void turnOnFlashLight(boolean turnOn) {
    // Turning on checks the current torch state first; turning off is always forwarded to the
    // capture object.
    if (turnOn) {
      if ((videoCapture != null) && !videoCapture.isFlashLightOn()) {
        videoCapture.turnOnFlashLight();
      }
    } else {
      if ((videoCapture != null)) {
        videoCapture.turnOffFlashLight();
      }
    }
  }

  @Override
  public void unifiedQuitCancelAbortProcess() {
    IDnowUnifiedQuitFragment.hideMe(IDnowActivity.this);
    // During FaceTec the instruction screen returns; otherwise held work resumes.
    if (nextState == SessionState.FACETEC_LIVENESS) {
      restartFaceTecLiveness();
    } else {
      checkPendingState();
    }
  }

  @Override
  public void cancelFeebackCancelAbort() {
    checkPendingState();
  }

  @Override
  public void cancelFeedbackConfirmAbort(String cancelReason) {
    this.initiateAbort(cancelReason);
  }

  @Override
  public SessionState getNextState() {
    return this.nextState;
  }

  private void hideManualClassificationScreenFragment() {
    IDnowManualClassificationFragment.hideMe(IDnowActivity.this);
  }

  private void initProgressBarSecurityFeature() {
    if (lnFragment() != null) {
      lnFragment().initProgressBarSecurityFeature();
    }
  }

  public boolean isSettingScale() {
    return false;
  }

  /**
   * True when the server's next state differs from the last one handled locally; a repeated state
   * counts as a duplicate and most UI screens are then not shown again.
   */
  private boolean isNotDuplicateResponse() {
    return savedCurrentState != nextState;
  }

  private boolean isUserFeedbackWithoutImage() {
    SessionState pendingState = this.nextState;
    // Only the three face verification steps count as feedback without an image.
    return pendingState != null && (pendingState == SessionState.FACE_FRONTAL_IMAGE_VERIFICATION
        || pendingState == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION
        || pendingState == SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION);
  }

  private boolean isUsingTracking() {
    if (this.nextState == null) {
      return false;
    }

    // Tracking applies to OCR and the front security feature step, and never while analyzing.
    return (nextState == SessionState.FRONT_OCR || nextState == SessionState.BACK_OCR
        || nextState == SessionState.FRONT_SECURITY_FEATURE)
        && !isAnalyzing;
  }

  @Override
  public void onUserInputClickListener(int fieldIndex, String documentType,
      List<IDnowDataOption> selectionList) {
    showListCountryScreen(fieldIndex, documentType, selectionList);
  }

  @Override
  public void onUserInputContinueClickListener(List<UserInputResult> userInputFormData) {
    sendCommandFromUiToController(new IDnowStartSubmitUserInputData(
        this.nextState, userInputFormData));
  }

  @Override
  public void onUserInputSelectionListClickListener(IDnowDataOption
      selectionData) {
    updateUserInputDataAfterSelection(selectionData);
  }

  /**
   * Delayed by 1000 ms so a retried capture step does not start again at once; the nextState
   * parameter is captured, not the field at run time.
   */
  private void resendNextStateCommand(SessionState nextState) {
    new Handler(Looper.getMainLooper()).postDelayed(
        new Runnable() {
          @Override
          public void run() {
            sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
          }
        }, 1000);
  }

  @Override
  public void resetFaceInstructionInitialized() {
    faceInstructionInitialized.set(false);
  }

  @Override
  public void setOnNetworkChangedCallback(OnNetworkChanged listener) {
    onNetworkChangedCallback = listener;
  }

  private void setActivityLayout() {
    setContentView(LayoutIds.activityMain);
  }

  @Override
  public void showAbortConfirmation() {
    showAbortChoices(IDnowActivity.this, 0);
  }

  @Override
  public void showAlertMessage(String message) {
    showBaseAlert(message);
  }

  private void showBorder(boolean isShow) {
    this.isShowBorder = isShow;
  }

  private void showListCountryScreen(int fieldIndex, String fieldGroup,
      List<IDnowDataOption> selectionItemList) {
    IDnowUserInputSelectionListFragment.showMe(this, fieldIndex, fieldGroup, selectionItemList);
  }

  private void showOcrConfirmation(List<OcrResult> ocrValues) {
    IDnowOcrResultFragment.showMe(IDnowActivity.this, ocrValues);
  }

  public void showVideoRecordingError() {
    IDnowVideoRecordingFragment.showMe(IDnowActivity.this, 1);
  }

  private void showTrackingUi(boolean show) {
    runOnUiThread(() -> {
      if (show
          && tracker() != null
          && tracker().isTracking()) {
        if (isShowBorder) {
          isShowBorder = false;
        }
        idCardTrackingBorder.setVisibility(View.VISIBLE);
        if (!isAnalyzing && lnFragment() != null) {
          lnFragment().showIDCardBorder(false);
        }
      } else {
        idCardTrackingBorder.setVisibility(View.GONE);
        if (lnFragment() != null) {
          lnFragment().showIDCardBorder(true);
        }
      }
    });
  }

  private void showUserInputScreen() {
    IDnowUserInputFragment.showMe(IDnowActivity.this);
  }

  @Override
  public void unifiedQuitAbortForAlternativeMethod() {
    initiateAbort("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD");
  }

  /** The automatic-capture screen when it is showing, else null. */
  private IDnowLNFragment lnFragment() {
    final IDnowLNFragment fragment = IDnowLNFragment.findMe(this);
    return fragment != null && fragment.isVisible() ? fragment : null;
  }

  private IDnowTrackerInterface tracker() {
    // Null until startIdent creates the tracker.
    return (IDnowTrackerInterface) IDnowOrchestrator.getInstance().tracker;
  }

  /** Stops the tracking of the current document, so a retried step starts from a fresh target. */
  private void resetTracking() {
    if (tracker() != null) {
      tracker().stopTracking();
    }
  }

  /** Frames stop going to the document services until the next capture step starts them. */
  private void stopCapture() {
    resetTracking();
    IDnowOrchestrator.getInstance().dataCenter.clearImageStorage();
  }

  private void applyFont(TextView textView, String type) {
    IDnowCommonUtils.applyFont(this, textView, type);
  }

  /** The text of a key with its {0}, {1}… placeholders filled from params. */
  private static String localize(String key, List<String> params) {
    // For example, "Wait {0} s" with ["5"] gives "Wait 5 s"; a null text or null params return the
    // text unchanged.
    String text = IDnowTextData.getTextFromKey(key);
    if (text != null && params != null) {
      for (int i = 0; i < params.size(); i++) {
        text = text.replace("{" + i + "}", params.get(i));
      }
    }
    return text;
  }
}
