package de.valvidex.core.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Network;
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
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SecurityFeatureResponse;
import de.valvidex.ai.websocket.SecurityFeatureShowFrontInstructionResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.ShowFacetecInstructionResponse;
import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureResponse;
import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentResponse;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.emiratesnfc.StartEmiratesNfcComponentResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse.Data.ApprovalLink;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse.Data.Document;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;
import de.valvidex.ai.websocket.nfc.StartNfcComponentResponse;
import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.capture.VideoCapture;
import de.valvidex.core.capture.preview.FrameReceiver;
import de.valvidex.core.capture.preview.FrameRequest;
import de.valvidex.core.capture.preview.PreviewFrameListener;
import de.valvidex.core.capture.tensorflow.IDnowTFOverlayView;
import de.valvidex.core.capture.tensorflow.TensorFlowListener;
import de.valvidex.core.capture.video.RecorderService;
import de.valvidex.core.data.DataCenterListener;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.data.FrameDataListener;
import de.valvidex.core.data.ImageProcessorImpl;
import de.valvidex.core.data.SelectionItem;
import de.valvidex.core.data.rest.IDnowQesApprovalPhrase;
import de.valvidex.core.dto.IDnowManualClassificationStartData;
import de.valvidex.core.dto.IDnowManualSelfieStartData;
import de.valvidex.core.dto.IDnowOcrConfirmStartData;
import de.valvidex.core.dto.IDnowProcessEmiratesNfcStartData;
import de.valvidex.core.dto.IDnowResponseWrapper;
import de.valvidex.core.dto.IDnowStartDocumentConfirmStateData;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.dto.IDnowStartSubmitUserInputData;
import de.valvidex.core.dto.IDnowTrackingConfirmStartData;
import de.valvidex.core.dto.IDnowUserFeedbackData;
import de.valvidex.core.facetec.FaceTecLivenessListener;
import de.valvidex.core.facetec.FaceTecLivenessProcessor;
import de.valvidex.core.network.MessageSender;
import de.valvidex.core.network.NetworkStateListener;
import de.valvidex.core.network.WebSocketSender;
import de.valvidex.core.processing.IDnowOnTrackingListener;
import de.valvidex.core.processing.IDnowTracker;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.services.IDnowServiceController;
import de.valvidex.core.store.FontLoader;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.emirates.IDnowEmiratesNfcActivity;
import de.valvidex.core.ui.main.abort.IDnowAbortPopupFragment;
import de.valvidex.core.ui.main.abort.IDnowCancelFeedbackFragment;
import de.valvidex.core.ui.main.abort.IDnowIdentAbortedFragment;
import de.valvidex.core.ui.main.additional_doc.IDnowUserInputFragment;
import de.valvidex.core.ui.main.additional_doc.IDnowUserInputSelectionListFragment;
import de.valvidex.core.ui.main.automatic_capture.IDnowLNFragment;
import de.valvidex.core.ui.main.bank_transfer.IDnowBankTransferFragment;
import de.valvidex.core.ui.main.bank_transfer.IDnowBankTransferStartFragment;
import de.valvidex.core.ui.main.dermalog.IDnowFaceInstructionFragment;
import de.valvidex.core.ui.main.dermalog.IDnowManualSelfieFragment;
import de.valvidex.core.ui.main.dialog.IDnowCameraDeniedDialogFragment;
import de.valvidex.core.ui.main.dialog.IDnowRatingPopupFragment;
import de.valvidex.core.ui.main.dialog.IDnowUnifiedQuitFragment;
import de.valvidex.core.ui.main.facetec.IDnowFaceTecFragment;
import de.valvidex.core.ui.main.feedback.IDnowUserFeedbackFragment;
import de.valvidex.core.ui.main.feedback.IDnowUserFeedbackWithInstructionImageFragment;
import de.valvidex.core.ui.main.feedback.IDnowUserFeedbackWithPreviewImageFragment;
import de.valvidex.core.ui.main.finish.IDnowFinishProcessFragment;
import de.valvidex.core.ui.main.intro.IDnowIntroFragment;
import de.valvidex.core.ui.main.manual_capture.IDnowManualCaptureDocumentFragment;
import de.valvidex.core.ui.main.manual_classification.IDnowManualClassificationFragment;
import de.valvidex.core.ui.main.nfc.IDnowNfcFragment;
import de.valvidex.core.ui.main.ocr.IDnowOcrResultFragment;
import de.valvidex.core.ui.main.otp.IDnowEnterOtpFragment;
import de.valvidex.core.ui.main.qes.IDnowPdfWebviewFragment;
import de.valvidex.core.ui.main.qes.IDnowQesConfirmPhoneFragment;
import de.valvidex.core.ui.main.qes.IDnowQesSignFragment;
import de.valvidex.core.ui.main.qes.IDnowQesStartSignFragment;
import de.valvidex.core.ui.main.video_recording.IDnowVideoRecordingFragment;
import de.valvidex.core.ui.presenters.HandleAppInBackgroundPresenter;
import de.valvidex.core.ui.presenters.IDnowUserFeedbackPresenter;
import de.valvidex.core.ui.viewinterface.IDnowUserFeedbackView;
import de.valvidex.core.ui.views.IDnowActivityViewRouter;
import de.valvidex.core.ui.views.IDnowCustomToastPopup;
import de.valvidex.core.ui.views.IDnowFaceInstructionViewRouter;
import de.valvidex.core.ui.views.IDnowIDCardBorder;
import de.valvidex.core.ui.views.IDnowTrackingViewController;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.HomographyMatrix;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.IDnowReadIDVizHelper;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.NfcSession;
import de.valvidex.core.util.PermissionHelper;
import de.valvidex.core.util.ProjectivePoint;
import de.valvidex.core.util.ReadIdListener;
import de.valvidex.core.util.UrlLauncher;
import de.valvidex.insights.Insights;
import de.valvidex.render.AnimIds;
import de.valvidex.render.ColorIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.StringIds;
import de.valvidex.render.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class IDnowActivity extends IDnowBaseActivity implements
    FaceTecLivenessListener, VideoCapture.CaptureListener, PreviewFrameListener,
    IDnowUserInputFragment.OnUserInputListener,
    IDnowUserInputSelectionListFragment.OnOptionListClickListener,
    IDnowAbortPopupFragment.IDnowAbortConfirmationFragmentCallback,
    IDnowUnifiedQuitFragment.IDnowUnifiedQuitFragmentCallback,
    IDnowCancelFeedbackFragment.IDnowCancelFeedbackFragmentCallback, IDnowActivityCallback {

  private final String TAG = "IDnowActivity";
  private IDnowOrchestrator orchestrator;
  private SessionState savedCurrentState;
  private SessionState currentState;
  private SessionState nextState;
  private RelativeLayout rootLayout;
  private IDnowIDCardBorder idCardTrackingBorder;
  private boolean isShowBorder = true;
  private IDnowTFOverlayView tfOverlayView;
  private int fragmentType;
  private Handler handler;
  private Map<String, DocumentOption> documentOptionMaps;
  private List<OcrResult> ocrResults;
  private MessageSender webSocketClient;
  private String documentType;
  private LottieAnimationView abortProcessButton;
  private CountDownTimer abortCountDownTimer;
  private HandleAppInBackgroundPresenter handleAppInBackgroundPresenter;
  private DocumentType currentDocumentType;
  private IDnowResponseWrapper response;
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
  private AtomicBoolean faceInstructionInitialized;
  private VideoCapture videoCapture;
  private PreviewView previewView;
  private IDnowUserFeedbackPresenter userFeedbackPresenter;
  private DataStore dataStorageManager;
  private IDnowTrackingViewController trackingViewController;
  private boolean hasPendingNewResponse = false;
  private boolean hasPendingNewState = false;
  private NetworkStateListener onNetworkChangedCallback;
  private static final AtomicBoolean isParsingApprovalPhrases = new AtomicBoolean(false);
  private boolean isCameraPermissionSettingsLaunched = false;
  private int qesApprovalPhrasesRetries;
  private boolean securityFeatureFinalized = false;
  private final ArrayList<SessionState> classificationPossibleRetrySteps = new ArrayList<>(
      Arrays.asList(SessionState.FRONT_SEGMENTATION, SessionState.BACK_SEGMENTATION));
  private final ArrayList<SessionState> imageCapturePossibleRetrySteps = new ArrayList<>(
      Arrays.asList(SessionState.FRONT_SEGMENTATION, SessionState.BACK_SEGMENTATION,
          SessionState.FRONT_CLASSIFICATION, SessionState.BACK_CLASSIFICATION));
  private CountDownTimer securityFeatureCountDownTimer;
  private boolean isUserFeedbackShowing;
  private boolean isHandlingUserFeedback;
  private boolean isHandleStateChangeAfterFeedbackTimeout;
  private boolean isInstructionScreenShown;
  private boolean isStartTrackingProgress;
  private FaceTecLivenessProcessor faceTecLivenessProcessor;
  private boolean isTrackingSuccessful;
  private boolean isFullFrame;
  private boolean isManualSelfie;
  private boolean isAbortIdentRetried;
  private boolean isAnalyzing;
  private boolean inReadidFlow = false;
  private boolean readidMrzUsed = false;
  private boolean inFaceTecFlow = false;
  private int readIdNfcRetryCount = 0;
  private boolean faceTecStatusOk = true;
  private boolean faceTecFlowButtonStart = false;

  /**
   * Replays whatever was held back while feedback or an abort dialog was showing. A held response
   * takes priority over a held state.
   */
  private void checkPendingState() {
    if (this.hasPendingNewResponse) {
      this.hasPendingNewResponse = false;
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
        this.handleNextState(this.nextState);
      }, 300);
    }
  }

  private void closeAnalyzingFragment() {
    isAnalyzing = false;
    if (fragmentType == 3) {
      IDnowLNFragment.hideMe(this);
    }
  }

  /**
   * With liveness recording, stopping the recorder service starts the upload and the next state
   * follows from it; otherwise it moves on at once.
   */
  private void finalizeFacetecLivenessState() {
    if (DataStore.getInstance().sessionConfig != null && DataStore.getInstance().sessionConfig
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

    if (DataStore.getInstance().sessionConfig != null && DataStore.getInstance().sessionConfig
        .getSfEnabled()) {
      if (videoCapture.recorder != null) {
        videoCapture.recorder.stopAndUpload();
      }
      activityViewRouter.showComplexLoading("idnow.platform.recording.upload.loader.title",
          "Uploading...", "idnow.platform.recording.upload.loader.message",
          "Please wait while uploading video...");
    } else {
      handleNextState(nextState);
    }
    closeAnalyzingFragment();
  }

  private String getFaceInstructionMessage(SessionState pendingState) {
    String messageKey = pendingState != null
        && pendingState == SessionState.FACE_LIVENESS ?
        "idnow.platform.liveness.v2.finished" : "idnow.platform.liveness.v2.picture.taken";
    return LocalizedStrings.get(messageKey);
  }

  /**
   * Finishes the step the server just answered (currentState), then usually moves on to nextState.
   * Casts assume the response type matches currentState; a mismatch throws ClassCastException.
   */
  private void handleEndCurrentState(IDnowResponseWrapper wrapper) {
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
        if (!isRetryStepHandled(null)) {
          handleNextState(this.nextState);
        }
        break;
      case FRONT_CLASSIFICATION:
      case BACK_CLASSIFICATION:
        if (currentState != null
            && currentState == SessionState.FRONT_CLASSIFICATION) {
          documentOptionMaps = ((ClassificationResponse.Data) (((ClassificationResponse) wrapper.getResponse())).getData()).getDocumentOptions();
          boolean isAeType = NfcSession.getInstance()
              .isAeDocument((ClassificationResponse) wrapper.getResponse());
          if (isAeType) {
            NfcSession.getInstance().notifyAeClassification(this);
          }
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
        if (isNotDuplicateResponse()) {
          final OcrResponse responseOcr = (OcrResponse) wrapper.getResponse();
          ocrResults = responseOcr.getData().getOcrResults();
          ConfigManager.getInstance().documentNumber = responseOcr.getData().getDocumentNumber();
          if (responseOcr.getData().isOcrSuccess()) {
            videoCapture.setCaptureActive(false);
            idCardTrackingBorder.setVisibility(View.GONE);
            orchestrator.stopCapture();
            if (ConfigManager.getInstance().isLegacyFlow()) {
              showLNInstruction(nextState, 12,
                  currentDocumentType);
            } else {
              trackingViewController.showSuccessView(nextState);
              fragmentType = 12;
            }
          } else {
            showTrackingUi(false);
            orchestrator.stopCapture();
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
      case START_EMIRATES_NFC_COMPONENT:
        if (isNotDuplicateResponse()) {
          if (wrapper != null && wrapper.getResponse() != null
              && ((StartEmiratesNfcComponentResponse) wrapper
              .getResponse()).getData() != null) {
            DataStore.getInstance().setCardData(((StartEmiratesNfcComponentResponse) wrapper
                .getResponse()).getData().getCardNumber());
            DataStore.getInstance().setBirthday(((StartEmiratesNfcComponentResponse) wrapper
                .getResponse()).getData().getBirthday());
            DataStore.getInstance().setExpiryDate(((StartEmiratesNfcComponentResponse) wrapper
                .getResponse()).getData().getExpiryDate());
          }
          handleNextState(this.nextState);
        }
        break;
      case SHOW_FRONT_SECURITY_INSTRUCTION: {
        if (!isAnalyzing) {

          DataStore.getInstance().securityTimeoutSeconds = ((SecurityFeatureShowFrontInstructionResponse) wrapper
              .getResponse()).getData().getTimeoutSeconds();
          handleNextState(this.nextState);
        }
        break;
      }
      case BACK_SECURITY_FEATURE:
      case FRONT_SECURITY_FEATURE: {
        if (isNotDuplicateResponse()) {

          final IDnowLNFragment fragment = IDnowLNFragment.findMe(IDnowActivity.this);
          if (fragment != null) {
            fragment.onSecurityFeatureSocketNotified();
          }
          if (orchestrator.serviceController != null) {
            orchestrator.serviceController.stopSecurityFeatureService();
          }
          showTrackingUi(false);
          showBorder(false);
          orchestrator.stopCapture();
          releaseSecurityTimer();
          turnOnFlashLight(false);
          isStartTrackingProgress = false;
          final SecurityFeatureResponse response = (SecurityFeatureResponse) wrapper
              .getResponse();
          if (response.getData().getSecurity()) {
            isAnalyzing = false;

            trackingViewController.showSuccessView(nextState);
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
                LocalizedStrings.get("idnow.platform.facecomparison.v2.finished"),
                true,
                isManualSelfie);
          } else {
            rootLayout.postDelayed(() -> {
              if (rootLayout != null) {
                faceInstructionViewRouter.displayFaceCheckSuccessInAFewSeconds(nextState,
                    LocalizedStrings
                        .get("idnow.platform.facecomparison.v2.finished"),
                    true,
                    isManualSelfie);
              }
            }, 3000 - (diffTime));
          }
        } else {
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
          String message = getFaceInstructionMessage(nextState);
          long diffTime = System.currentTimeMillis() - currentTime;
          if (diffTime > 3000) {
            faceInstructionViewRouter.displayFaceCheckSuccessInAFewSeconds(nextState,
                message, isLookRight,
                true);
          } else {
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
          handleNextState(this.nextState);
        }
        break;
      }
      case FACE_LIVENESS:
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
        dataStorageManager.userInputFields = (startDocumentComponentResponse.getData())
            .getUserInputFields();

        handleNextState(this.nextState);

        break;

      case SHOW_FACE_COMPARISON_INSTRUCTION:
      case SHOW_LIVENESS_INSTRUCTION:
      case SHOW_DOCUMENT_INSTRUCTION:
      case FACE_FRONTAL_IMAGE_VERIFICATION:
        handleNextState(this.nextState);
        break;
      case SUBMIT_DOCUMENT_DATA_INPUT:
        dataStorageManager.userInputFields = null;
        IDnowUserInputFragment.hideMe(this);
        showAbortButton(false);

        handleNextState(this.nextState);

        break;
      case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE: {
        turnOnFlashLight(false);
        final AddDocumentImageCaptureResponse response = ((AddDocumentImageCaptureResponse) wrapper
            .getResponse());
        DataStore.getInstance().lastAddedDocumentId = response.getId();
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
        DataStore.getInstance().nfcDocumentType = ((StartNfcComponentResponse) wrapper
            .getResponse())
            .getData().getDocumentType();
        DataStore.getInstance().nfcDocumentNumber = ((StartNfcComponentResponse) wrapper
            .getResponse())
            .getData().getDocumentNumber();
        DataStore.getInstance().nfcExpiryDate = ((StartNfcComponentResponse) wrapper
            .getResponse())
            .getData().getExpiryDate();
        DataStore.getInstance().nfcDocumentCode = ((StartNfcComponentResponse) wrapper
            .getResponse())
            .getData().getDocumentCode();
        DataStore.getInstance().nfcIssuingCountry = ((StartNfcComponentResponse) wrapper
            .getResponse())
            .getData().getIssuingCountry();
        DataStore.getInstance().nfcBirthday = ((StartNfcComponentResponse) wrapper
            .getResponse())
            .getData().getBirthday();
        DataStore.getInstance().nfcOauthToken = ((StartNfcComponentResponse) wrapper
            .getResponse())
            .getData().getOauthToken();
        handleNextState(this.nextState);
        break;
      }
      case DOCUMENT_SUPPORTS_NFC:
        handleNextState(this.nextState);
        break;
      case GENERATE_OAUTH_TOKEN: {
        DataStore.getInstance().nfcToken =
            ((GenerateOauthTokenResponse) wrapper.getResponse()).getData().getToken();
        handleNextState(this.nextState);
        break;
      }
      case NFC_MRZ_SCANNING:
      case NFC_DATA_VERIFICATION:
      case EMIRATES_NFC_DATA_PROCESS: {
        showNfcFragmentSuccessAndDismiss();
        break;
      }
      case SHOW_FACETEC_INSTRUCTION:
        if (wrapper.getResponse() instanceof ShowFacetecInstructionResponse) {
          final ShowFacetecInstructionResponse facetecResponse =
              (ShowFacetecInstructionResponse) wrapper.getResponse();
          if (facetecResponse != null && facetecResponse.getData() != null) {
            DataStore.getInstance().facetecSessionToken =
                facetecResponse.getData().getSessionToken();
          }
        }
        faceTecFlowButtonStart = false;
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
                faceTecLivenessProcessor.livenessSucceeded =
                    scanResultCallback.proceedToNextStep(scanResultBlob);
              }
            } else {
              handleNextState(this.nextState);
            }
          } else {
            AnalyticsTracker.trackEvent("Video_selfie try again screen shown");
            faceTecStatusOk = true;
            if (DataStore.getInstance().sessionConfig != null
                && DataStore.getInstance().sessionConfig.getLivenessEnabled()) {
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
        if (((EsigningInputMobileNumberResponse) wrapper.getResponse()).getData()
            .isValidNumber()) {
          handleNextState(nextState);
        } else {
          IDnowQesConfirmPhoneFragment qesConfirmPhoneFragment = IDnowQesConfirmPhoneFragment
              .findMe(IDnowActivity.this);
          if (qesConfirmPhoneFragment != null && qesConfirmPhoneFragment.isVisible()) {
            qesConfirmPhoneFragment.enableOrDisablePhoneNoInput(false);
          }
          showBaseAlert(LocalizedStrings.get(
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
        activityViewRouter.hideComplexLoading();
        AnalyticsTracker.stopTimer("TS_Sending SMS loader");
        handleNextState(nextState);
        break;

      case ESIGNING_ENTER_OTP:
        activityViewRouter.hideComplexLoading();
        if (nextState != null && nextState != SessionState.ESIGNING_ENTER_OTP) {
          IDnowQesSignFragment.hideMe(this);
        }
        handleNextState(nextState);
        break;

      case ESIGNING_SIGNING_SUBMITTED:
        handleNextState(nextState);
        break;

      case PROCESSING_DATA:
        if (nextState != null && nextState != SessionState.FINISHED) {
          activityViewRouter.hideComplexLoading();
        }
        handleNextState(nextState);
        break;
    }
  }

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
   * Runs on resume after the Emirates NFC activity; the in-progress flag is cleared even when no
   * card data came back, so an empty read is dropped without notice.
   */
  private void handleNfcReadingResultIfFound() {
    if (NfcSession.getInstance().nfcInProgress.get()) {
      NfcSession.getInstance().nfcInProgress.set(false);
      final String cardData = NfcSession.getInstance().pendingCardData == null ? ""
          : NfcSession.getInstance().pendingCardData;
      if (cardData.isEmpty()) {
        return;
      }
      final IDnowNfcFragment nfcFragment = IDnowNfcFragment.findMe(IDnowActivity.this);
      if (nfcFragment != null && nfcFragment.isVisible()) {
        nfcFragment.showProcessingNfc(nextState);
      }
      sendCommandFromUiToController(new IDnowProcessEmiratesNfcStartData(
          this.nextState,
          NfcSession.getInstance().pendingCardData != null
              ? NfcSession.getInstance().pendingCardData : ""));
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
    setNetworkConnectionCallback(new ConnectivityManager.NetworkCallback() {
      @Override
      public void onAvailable(@NonNull Network network) {
        if (webSocketClient != null && !((WebSocketSender) webSocketClient).isOpen()) {
          ((WebSocketSender) webSocketClient).connect();
        }
        IDnowActivity.this.runOnUiThread(() -> {
          if (CollectionUtils.isNotNull(onNetworkChangedCallback)) {
            onNetworkChangedCallback.onNetworkAvailable();
          }
        });
      }

      @Override
      public void onLost(@NonNull Network network) {
        IDnowActivity.this.runOnUiThread(() -> {
          if (CollectionUtils.isNotNull(onNetworkChangedCallback)) {
            onNetworkChangedCallback.onNetworkLost();
          }
        });
      }
    });

    trackingListener = ((image, trackingResult) -> {
      if (trackingResult == null) {
        return;
      }
      // Frames are ignored while a capture is in progress so the border does not move during it.
      if (videoCapture != null && videoCapture.isBusy()) {
        return;
      }
      isTrackingSuccessful = trackingResult.successful();
      if (trackingResult.successful()) {

        // Uses a 1x1 target when no tracker exists, which keeps the corner maths defined.
        final float tfWidth = (float) (
            IDnowOrchestrator.getInstance().tracker != null ? IDnowOrchestrator.getInstance()
                .tracker.getTargetWidth() : 1);
        final float tfHeight = (float) (
            IDnowOrchestrator.getInstance().tracker != null ? IDnowOrchestrator.getInstance()
                .tracker.getTargetHeight() : 1);

        // The four target corners in homogeneous coordinates, clockwise from top-left, which are
        // mapped into frame pixels by the homography.
        final ProjectivePoint project1 = new ProjectivePoint(0, 0, 1.0f);
        final ProjectivePoint project2 = new ProjectivePoint(tfWidth - 1, 0, 1.0f);
        final ProjectivePoint project3 = new ProjectivePoint(tfWidth - 1, tfHeight - 1, 1.0f);
        final ProjectivePoint project4 = new ProjectivePoint(0, tfHeight - 1, 1.0f);

        final ProjectivePoint projectedPosition1 =
            trackingResult.getHomography().transform(project1).normalize();
        final ProjectivePoint projectedPosition2 =
            trackingResult.getHomography().transform(project2).normalize();
        final ProjectivePoint projectedPosition3 =
            trackingResult.getHomography().transform(project3).normalize();
        final ProjectivePoint projectedPosition4 =
            trackingResult.getHomography().transform(project4).normalize();

        // Scales frame pixels to preview pixels; for example, a 720 px high frame on a 1440 px
        // preview gives y_scale 2.
        final float y_scale = ((float) previewView.getHeight()) / (float) image.height;
        final float x_scale = ((float) previewView.getWidth()) / (float) image.width;

        final HomographyMatrix scaleHomography =
            new HomographyMatrix(x_scale, 0, 0, 0, y_scale, 0, 0, 0, 1);

        final ProjectivePoint finalPosition1 = scaleHomography.transform(projectedPosition1);
        final ProjectivePoint finalPosition2 = scaleHomography.transform(projectedPosition2);
        final ProjectivePoint finalPosition3 = scaleHomography.transform(projectedPosition3);
        final ProjectivePoint finalPosition4 = scaleHomography.transform(projectedPosition4);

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
        trackingViewController
            .renderTracking(idCardTrackingBorder, corners,
                IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_TRACKING));

        if (isUsingTracking()) {
          showTrackingUi(true);
        }
      } else {
        showTrackingUi(false);
      }

      if (isUsingTracking()) {
        runOnUiThread(() -> updateInstructionViaTracking(isTrackingSuccessful));
      } else {
        if (nextState != null && nextState == SessionState.SHOW_FRONT_SECURITY_INSTRUCTION) {
          showTrackingUi(false);
        }
      }
    });
  }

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
    if (!isHandleStateChangeAfterFeedbackTimeout && ConfigManager.getInstance().isLegacyFlow()) {
      if (nextState != null
          && (nextState == savedCurrentState || (possibleRetrySteps != null && possibleRetrySteps
          .contains(nextState)))) {
        resendNextStateCommand(nextState);
        return true;
      }
      return false;
    }
    isHandleStateChangeAfterFeedbackTimeout = false;
    return false;
  }

  /**
   * The limit defaults to 2, so with the default the first error shows the NFC screen again and
   * the second gives up by clearing the NFC data and sending the state without it.
   */
  private void onReadIdNfcReadError() {
    readIdNfcRetryCount++;
    final int nfcRetryLimit = ConfigManager.getInstance().nfcRetryLimit == null
        ? 2 : ConfigManager.getInstance().nfcRetryLimit;
    if (readIdNfcRetryCount < nfcRetryLimit) {
      showNfcFragment();
    } else {
      DataStore.getInstance().readIdNfcData = null;
      final IDnowNfcFragment nfcFragment = IDnowNfcFragment.findMe(this);
      if (nfcFragment != null && nfcFragment.isVisible()) {
        nfcFragment.showProcessingNfc(nextState);
      }
      sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
    }
  }

  private void onSecurityFeatureAnalyzing() {
    if (!isAnalyzing) {
      isAnalyzing = true;
      idCardTrackingBorder.setVisibility(View.GONE);
      showAbortButton(false);
      fragmentType = 3;
      if (videoCapture.recorder != null) {
        videoCapture.recorder.turnOffFlash();
      }
    }
  }

  private void parseQesApprovalPhrases(
      final List<ApprovalPhrase> approvalPhrases, final List<Document> documents) {
    if (isParsingApprovalPhrases.get()) {
      return;
    }
    isParsingApprovalPhrases.set(true);
    IDnowCommonUtils.DocumentCallback pdfCallback = new IDnowCommonUtils.DocumentCallback() {
      // Counts finished PDF tasks for this parse only; a new callback, and so a fresh count, is
      // made on every call.
      private AtomicInteger numberOfDocument = new AtomicInteger(0);

      @Override
      public void onError() {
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
          AnalyticsTracker.stopTimer("TS_Signing data loader");
          handleNextState(nextState);
          isParsingApprovalPhrases.set(false);
        }
      }
    };
    // Phrase 0 carries the consent text and its links, and phrase 1 is read in the QES_ONLY
    // branch, so fewer than two phrases cannot be handled.
    if (approvalPhrases.size() < 2) {
      pdfCallback.onError();
    } else {
      IDnowQesApprovalPhrase[] qesApprovalPhrases = new IDnowQesApprovalPhrase[approvalPhrases
          .size()];
      for (int i = 0; i < approvalPhrases.size(); i++) {
        qesApprovalPhrases[i] = new IDnowQesApprovalPhrase(
            approvalPhrases.get(i).getTranslatedText());
      }

      DataStore.getInstance().approvalPhrases = qesApprovalPhrases;
      String consentText = approvalPhrases.get(0).getTranslatedText();
      Map<String, ApprovalLink> links = approvalPhrases.get(0).getLinks();

      // A missing gtu, privacy or signatureContract link calls onError, but parsing goes on, so
      // the abort can be sent while later PDF tasks still run.
      ApprovalLink link1 = links.get("gtu");
      if (link1 != null) {
        consentText = consentText
            .replace("$(gtu)",
                IDnowCommonUtils.buildLinkHtml(link1.getTranslatedText(),
                    link1.getLink()));
        DataStore.getInstance().gtuLink = link1.getLink();
      } else {
        pdfCallback.onError();
      }

      ApprovalLink link2 = links.get("privacy");
      if (link2 != null) {
        consentText = consentText
            .replace("$(privacy)",
                IDnowCommonUtils.buildLinkHtml(link2.getTranslatedText(),
                    link2.getLink()));
        DataStore.getInstance().privacyLink = link2.getLink();
      } else {
        pdfCallback.onError();
      }

      ApprovalLink link3 = links.get("signatureContract");
      if (link3 != null) {
        new IDnowCommonUtils.PdfTask(link3.getBinaryBase64Content(),
            "qes_contract.pdf", consentText,
            link3.getTranslatedText(), pdfCallback)
            .execute();
      } else {
        pdfCallback.onError();
      }

      // Called on signingType itself, so a null signingType throws here.
      if (DataStore.getInstance().signingType.equals("QES_ONLY")) {
        final ApprovalPhrase approvalPhrase2 = approvalPhrases.get(1);
        String consentText2 = approvalPhrase2.getTranslatedText();
        ApprovalLink myDataLink = approvalPhrase2.getLinks().get("myData");

        if (myDataLink != null) {
          new IDnowCommonUtils.PdfTask(
              myDataLink.getBinaryBase64Content(),
              "qes_my_data_doc.pdf", consentText2,
              myDataLink.getTranslatedText(), pdfCallback)
              .execute();
        } else {
          pdfCallback.onError();
        }
      }

      // qes sign doc pdf
      if (!CollectionUtils.isEmpty(documents)) {
        // Only the first document is turned into the signing PDF; any further documents are
        // ignored.
        String signings = documents.get(0).getBinaryBase64Content();
        try {
          final IDnowCommonUtils.PdfTask docPdfTask = new IDnowCommonUtils.PdfTask(
              signings,
              "qes_sign_doc.pdf", "",
              "", pdfCallback);
          docPdfTask.execute();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void releaseSecurityTimer() {
    if (securityFeatureCountDownTimer != null) {
      securityFeatureCountDownTimer.cancel();
      securityFeatureCountDownTimer = null;
    }
  }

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
    final String ratingPackage = TextUtils.isEmpty(ConfigManager.getInstance().ratingPackage) ? ""
        : ConfigManager.getInstance().ratingPackage;
    final String ratingSource = ConfigManager.getInstance().ratingSource == null ? "APP"
        : ConfigManager.getInstance().ratingSource;
    final String ratingToken = ConfigManager.getInstance().ratingToken == null ? ""
        : ConfigManager.getInstance().ratingToken;
    // App rating needs the host package to match ratingPackage; service rating needs a token. The
    // source defaults to APP and the flag to off.
    final boolean isAppRatingEndabled = ratingSource.equalsIgnoreCase("APP") && appPackageName
        .equalsIgnoreCase(ratingPackage);
    final boolean isServiceRatingEnabled = ratingSource.equalsIgnoreCase("SERVICE")
        && !TextUtils.isEmpty(ratingToken);
    final boolean isRatingEnabled = ConfigManager.getInstance().ratingEnabled == null
        ? false : ConfigManager.getInstance().ratingEnabled;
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
    if (isNotDuplicateResponse()) {
      SessionState nextState = this.nextState;
      if (nextState != null && nextState == SessionState.SHOW_FRONT_OCR_INSTRUCTION) {
        currentDocumentType = DocumentType.IDCARD;
      }
      showLNInstruction(nextState, 10, currentDocumentType);
    }
  }

  private void showLNFaceInstruction(SessionState pendingState, int type) {
    showAbortButton(false);
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    Fragment lnFragment = IDnowManualSelfieFragment.newInstance(type, pendingState);
    fragmentTransaction.r(ViewIds.root, lnFragment, IDnowManualSelfieFragment.TAG);
    fragmentTransaction.h(null);
    fragmentTransaction.j();
  }

  private void showLNInstruction(SessionState pendingState, int fragmentType,
      DocumentType includedSides) {
    this.fragmentType = fragmentType;
    showAbortButton(false);
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    Fragment lnFragment = IDnowLNFragment
        .newInstance(fragmentType, pendingState, includedSides);
    fragmentTransaction.r(ViewIds.root, lnFragment, IDnowLNFragment.TAG);
    fragmentTransaction.h(null);
    fragmentTransaction.j();
  }

  private void showManualCaptureScreen(SessionState pendingState, int fragmentType) {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    Fragment lnFragment = IDnowManualCaptureDocumentFragment
        .newInstance(fragmentType, pendingState, documentType, currentDocumentType);
    fragmentTransaction.r(ViewIds.root, lnFragment, IDnowManualCaptureDocumentFragment.TAG);
    fragmentTransaction.h(null);
    fragmentTransaction.j();
  }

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
              userFeedbackPresenter.isDocumentNotAllowedFeedback());
      fragmentTransaction.c(ViewIds.root, manualClassification,
          IDnowManualClassificationFragment.TAG);
      fragmentTransaction.h(null);
      fragmentTransaction.j();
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
          && DataStore.getInstance().readIdNfcData == null) {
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

  private void showSecurityFeatureInstruction(String message) {
    if (isStartTrackingProgress) {
      if (!isFullFrame) {
        initProgressBarSecurityFeature();
      }
      isStartTrackingProgress = false;
    }
    trackingViewController.showProgressbar(true);
  }

  private void showUserFeedbackScreen(String message, String cancelReason, int forcedRetries) {
    trackingViewController.showInstructionMessage(false);
    faceInstructionViewRouter.hideLivenessLoading();
    isHandlingUserFeedback = true;
    if (!isUserFeedbackShowing) {
      isUserFeedbackShowing = true;
      if (isUserFeedbackWithoutImage()) {
        IDnowUserFeedbackFragment
            .showMe(IDnowActivity.this, nextState, message, cancelReason, forcedRetries);
      } else {
        // A token mismatch shows only a toast, then goes straight on as if the image feedback had
        // been dismissed.
        if (message.equalsIgnoreCase(
            "idnow.platform.userfeedback.confirmation.token.mismatch.description")) {
          new IDnowCustomToastPopup()
              .show(this, rootLayout,
                  LocalizedStrings.get(message),
                  "animation_exclamation_error.json",
                  "static_exclamation_error.json");
          handleUserFeedbackWithImage();
        } else {
          activityViewRouter.showUserFeedback(
              IDnowActivity.this, nextState, message, cancelReason);
        }
      }
    }
  }

  private void start() {
    setActivityLayout();
    initCallbacks();
    dataStorageManager = DataStore.getInstance();
    dataStorageManager.sessionActive = false;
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
    IDnowCommonUtils.applyFont(this, complexLoadingTitle, "bold");
    complexLoadingDescription = findViewById(ViewIds.complexLoadingDescription);
    complexLoadingImage = findViewById((ViewIds.complexLoadingImage));
    this.activityViewRouter = new IDnowActivityViewRouter(idnowLoadingLayout,
        idnowImageLoading,
        complexLoadingLayout, complexLoadingImage, complexLoadingTitle,
        complexLoadingDescription);
    this.faceInstructionViewRouter = new IDnowFaceInstructionViewRouter(this);
    this.trackingViewController = new IDnowTrackingViewController(this);
    abortProcessButton.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));
    LottieHelper
        .setAnimation(abortProcessButton, "animation_close.json",
            RawIds.animationClose);
    LottieHelper.setColor(abortProcessButton, "disabledState",
        IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
    abortProcessButton.setOnClickListener(v -> {
      showAbortConfirmation();
    });

    final Boolean introEnabled = ConfigManager.getInstance().introEnabled;
    if (introEnabled != null && introEnabled
        && !CollectionUtils.isEmpty(DataStore.getInstance().countries)) {
      IDnowIntroFragment.showMe(this);
    } else {
      startIdent();
    }

    previewView = findViewById(ViewIds.previewView);
    videoCapture = new VideoCapture(this, this, previewView,
        IDnowOrchestrator.getInstance().dataCenter,
        ConfigManager.getInstance().isLegacyFlow());
    videoCapture.listener = this;
    IDnowOrchestrator.getInstance().cameraSelector = videoCapture.cameraSelector;
    userFeedbackPresenter = new IDnowUserFeedbackPresenter(new IDnowUserFeedbackView() {
      @Override
      public void showUserConfirmation(IDnowUserFeedbackData confirmationData) {
        idCardTrackingBorder.setElevation(0);
        isHandlingUserFeedback = true;
        IDnowUserFeedbackWithInstructionImageFragment
            .showMe(IDnowActivity.this, IDnowCommonUtils
                    .localize(confirmationData.getDescriptionKey(),
                        confirmationData.getDescriptionParams()),
                IDnowCommonUtils
                    .localize(confirmationData.getTitleKey(),
                        confirmationData.getTitleParams()),
                confirmationData.getCancelReason(), true);
      }

      @Override
      public void showUserFeedback(String message, String cancelReason, int forcedRetries) {
        idCardTrackingBorder.setElevation(0);
        IDnowOrchestrator.getInstance().resetTracking();
        faceInstructionViewRouter.hideMessageInstruction();
        faceInstructionViewRouter.showMessageFaceLiveness(isInstructionScreenShown);
        showUserFeedbackScreen(message, cancelReason, forcedRetries);
      }
    });
    IDnowCommonUtils.applyFont(this, complexLoadingDescription, "regular");
  }

  private void startFaceTecLiveness() {
    AnalyticsTracker.trackEvent("Video_selfie get ready screen shown");
    AnalyticsTracker.startTimer("TS_Video_selfie");
    this.inFaceTecFlow = true;
    faceTecStatusOk = true;
    faceTecLivenessProcessor = new FaceTecLivenessProcessor(IDnowActivity.this);
    faceTecLivenessProcessor.listener = this;
  }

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
            && ((WebSocketSender) webSocketClient).getBufferedAmount() == 0) {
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
    if (videoCapture.selectCamera(1, isLegacyFixedFocusTriggered, false)) {
      this.videoCapture.cameraSelector.facing = 1;
      videoCapture.applyCamera(isLegacyFixedFocusTriggered, false);
    }
  }

  private void switchToFrontCamera(boolean isLegacyFixedFocusTriggered) {
    if (videoCapture.selectCamera(0, isLegacyFixedFocusTriggered,
        false)) {
      this.videoCapture.cameraSelector.facing = 0;
      videoCapture.applyCamera(isLegacyFixedFocusTriggered, false);
    }
    showBorder(false);
  }

  private void updateFlashLightUi() {
    if ((videoCapture != null) && (videoCapture.recorder != null) && videoCapture.recorder
        .isFlashOn()) {
      trackingViewController.handleFlashLight(true);
    } else {
      trackingViewController.handleFlashLight(false);
    }
  }

  private void updateInstructionViaTracking(boolean isTrackingSuccessful) {
    if (isTrackingSuccessful) {
      if (nextState != null && nextState == SessionState.FRONT_SECURITY_FEATURE) {
        showSecurityFeatureInstruction(
            LocalizedStrings.get("idnow.platform.securityfeature.v3.message"));
      }
    } else {
      showTrackingUi(false);
      if (nextState != null && nextState == SessionState.FRONT_SECURITY_FEATURE) {
        if (isFullFrame) {

          trackingViewController.showProgressbar(true);
        } else {
          trackingViewController.showProgressbar(false);
        }
      }
    }
  }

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

  private void updateUserInputDataAfterSelection(SelectionItem selected) {
    IDnowUserInputFragment userInputFragment = IDnowUserInputFragment.findMe(this);
    if (userInputFragment != null) {
      userInputFragment.updateUserInputFormDataAfterSelection(selected);
    }
  }

  @Override
  public void abortIdent(String cancelReason) {
    AnalyticsTracker.trackEvent("Cancel at " + (nextState == null ? "" : nextState));
    stopService(new Intent(this, RecorderService.class));
    final IDnowResult result = new IDnowResult(IDnowResult.ResultType.CANCELLED, cancelReason);
    IDnowOrchestrator.getInstance().sendResult(this, ViewIds.root, cancelReason, result);
  }

  @Override
  public void abortPopupCancelAbortProcess(Boolean continueAbort, String cancelReason) {
    IDnowAbortPopupFragment.hideMe(this);
    if (continueAbort) {
      initiateAbort(cancelReason);
    } else {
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
    videoCapture.pendingState = nextState;
    if (videoCapture.recorder != null) {
      videoCapture.recorder.capture();
    }
  }

  @Override
  public void confirmAdditionDocument(boolean isAdditionalDocumentAdded) {
    sendCommandFromUiToController(
        new IDnowStartDocumentConfirmStateData(
            nextState,
            DataStore.getInstance().lastAddedDocumentId,
            isAdditionalDocumentAdded));
  }

  @Override
  public void continueInstructionScreenButton(SessionState pendingState) {
    if (nextState == null) {
      handleNextState(null);
      return;
    }
    faceTecFlowButtonStart = true;
    // Cases are SessionState ordinals.
    switch (nextState.ordinal()) {
      case 55: {
        IDnowQesStartSignFragment.hideMe(this);
        activityViewRouter.showComplexLoading("idnow.platform.qes.contract.loader.SMS.title",
            "Sending SMS",
            "idnow.platform.qes.contract.loader.SMS.message",
            "Sending you an SMS with the signing code...");
        AnalyticsTracker.trackEvent("Sending SMS loader shown");
        AnalyticsTracker.startTimer("TS_Sending SMS loader");

        sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
        break;
      }
      case 56: {
        activityViewRouter.showComplexLoading("", "", "", "");
        sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
        break;
      }
      case 46:
        startReadidMrz();
        break;
      case 49: {
        startReadidNfc();
        break;
      }
      case 51:
        startEmiratesNfc();
        break;
      case 27: {
        activityViewRouter.showComplexLoading("", "", "", "");
        sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
        break;
      }
      case 28: {
        IDnowFaceTecFragment.hideMe(this);
        activityViewRouter.showComplexLoading("", "", "", "");
        handleNextState(this.nextState);
        break;
      }
      default:
        sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
        break;
    }
  }

  public void dispatchDataResponse(final IDnowResponseWrapper response) {
    if (handler != null) {
      Message msg = Message.obtain();
      msg.what = 1;
      msg.obj = response;
      handler.sendMessage(msg);
    }
  }

  public void finalizeVideoRecording() {
    activityViewRouter.hideComplexLoading();
    this.handleNextState(this.nextState);
  }

  public void forceCloseActivity() {
    if (handler != null) {
      Message msg = Message.obtain();
      msg.what = 2;
      handler.sendMessage(msg);
    }
  }

  @Override
  public void handleFeedbackConfirmed(boolean isConfirmed) {
    isHandlingUserFeedback = false;
    idCardTrackingBorder.setElevation(1);
    if (isConfirmed) {
      if (userFeedbackPresenter.isFeedbackMessageAvailable()) {
        userFeedbackPresenter.processFeedbackMessage(false);
      } else {
        handleStateChange(response);
      }
    } else {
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
        if (isNotDuplicateResponse()) {
          if (fragment == null || !fragment.isVisible()) {
            IDnowEnterOtpFragment.showMe(IDnowActivity.this);
          }
        }
        break;
      }
      case FACE_FRONTAL_IMAGE_VERIFICATION: {
        if (isManualSelfie) {
          showAbortButton(false);
          IDnowManualSelfieFragment.showMe(IDnowActivity.this, 1,
              pendingState);
          break;
        } else {
          if (isNotDuplicateResponse()) {
            SessionState currentState = this.currentState;
            if (currentState != null && currentState != SessionState.FACE_COMPARISON) {
              showOrUpdateFaceInstructionFragment(pendingState);
            }
          }
        }

        final SessionState state = pendingState;
        rootLayout.postDelayed(
              () -> sendCommandFromUiToController(new IDnowManualSelfieStartData(state, false)),
              ConfigManager.getInstance().faceCheckDelayMs == null ? 3000
                  : ConfigManager.getInstance().faceCheckDelayMs);
        break;
      }
      case SHOW_FACE_COMPARISON_INSTRUCTION: {
        activityViewRouter.hideCurrentOCRFragment(this);
        isManualSelfie = ConfigManager.getInstance().manualSelfieEnabled != null
            && ConfigManager.getInstance().manualSelfieEnabled;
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
        videoCapture.setCaptureActive(false);
        showInstruction();
        if (ConfigManager.getInstance().isLegacyFlow()) {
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
      case EMIRATES_NFC_DATA_PROCESS:
        showNfcFragment();
        break;
      case SHOW_FACETEC_INSTRUCTION:
        activityViewRouter.hideCurrentOCRFragment(this);
        switchToFrontCamera(false);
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
        if (DataStore.getInstance().sessionConfig != null
            && DataStore.getInstance().sessionConfig
            .getLivenessEnabled()) {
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
        unRegisterNetworkConnection();
        IDnowOrchestrator.getInstance().release();
        boolean showRatingFirst =
            ConfigManager.getInstance().showFinishFirst !=
                null && ConfigManager.getInstance().showFinishFirst;
        String redirectUrl = ConfigManager.getInstance()
            .buildRedirectUrl(ConfigManager.getInstance().redirectTemplate);
        if (showRatingFirst) {
          showFinishProcessFragment();
          activityViewRouter.hideLoading();
          activityViewRouter.hideComplexLoading();
        } else if (!CollectionUtils.isNullOrEmpty(redirectUrl)) {
          activityViewRouter.hideLoading();
          activityViewRouter.hideComplexLoading();
          UrlLauncher.open(this, redirectUrl);
          IDnowOrchestrator.getInstance().finishIdent(IDnowActivity.this);
        } else {
          IDnowOrchestrator.getInstance().finishIdent(IDnowActivity.this);
        }
        AnalyticsTracker.trackEvent("Ident finshed");
        break;
      }
      case PROCESS_FAILED:
        orchestrator.resetTracking();
        IDnowOrchestrator.getInstance()
            .finishWithResult(this, new IDnowResult(IDnowResult.ResultType.ERROR, "E171"));
        break;
      case FACE_COMPARISON: {
        showAbortButton(false);
      }
      case FRONT_DOCUMENT_IMAGE_CAPTURE:
      case BACK_DOCUMENT_IMAGE_CAPTURE: {
        sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
        break;
      }

      case FACE_LOOKLEFT_IMAGE_VERIFICATION:
      case FACE_LOOKRIGHT_IMAGE_VERIFICATION: {
        currentTime = System.currentTimeMillis();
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
        if (isNotDuplicateResponse() && !ConfigManager.getInstance().isLegacyFlow()) {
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
      case START_EMIRATES_NFC_COMPONENT:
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
        videoCapture.setCaptureActive(
            ConfigManager.getInstance().segmentationEnabled != null
                && ConfigManager.getInstance().segmentationEnabled);
        if (ConfigManager.getInstance().isLegacyFlow()) {
          showManualCaptureScreen(pendingState, 0);
        } else {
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
        if (!isAnalyzing) {
          releaseSecurityTimer();
          isFullFrame = ConfigManager.getInstance().isFullFrame();
          isStartTrackingProgress = true;
          sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
          updateLNFragmentProcessing();
          // The flag inverts the request: the torch goes on only when flashOnSecurity is unset or
          // false.
          turnOnFlashLight(!(ConfigManager.getInstance().flashOnSecurity != null
              && ConfigManager.getInstance().flashOnSecurity));
        }
        break;
      }
      case SHOW_FRONT_SECURITY_INSTRUCTION: {
        videoCapture.setCaptureActive(false);
        if (DataStore.getInstance().sessionConfig != null && DataStore.getInstance().sessionConfig
            .getSfEnabled()) {
          if (videoCapture.selectCamera(1, false, true)) {
            videoCapture.cameraSelector.facing = 1;
            videoCapture.applyCamera(false, true);
          }
        } else {
          switchToBackCamera(false);
        }
        showInstruction();
        break;
      }
      case DOCUMENT_IMAGE_CONFIRMATION: {
        if (isNotDuplicateResponse()) {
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
        sendCommandFromUiToController(new IDnowTrackingConfirmStartData(pendingState, this.currentState));
        break;
      case ESIGNING_INPUT_MOBILE_NUMBER: {
        activityViewRouter.hideCurrentOCRFragment(this);
        IDnowQesConfirmPhoneFragment qesConfirmPhoneFragment = IDnowQesConfirmPhoneFragment
            .findMe(IDnowActivity.this);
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
        AnalyticsTracker.trackEvent("Signing data loader shown");
        AnalyticsTracker.startTimer("TS_Signing data loader");
        sendCommandFromUiToController(new IDnowStartStateData<>(pendingState, null));
        break;
      }
      case ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS:
        activityViewRouter.hideComplexLoading();
        IDnowQesStartSignFragment.showMe(this);

        break;

      case ESIGNING_ENTER_OTP:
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
    trackingViewController.showInstructionMessage(true);
    isUserFeedbackShowing = false;
    if (nextState != null
        && ((nextState == SessionState.FRONT_SEGMENTATION)
        || (nextState == SessionState.BACK_SEGMENTATION))
        && !videoCapture.isBusy()) {
      showDelayBeforeCaptureHint();
      videoCapture.recorder.startDelayedCapture();
    }
    isHandlingUserFeedback = false;
    IDnowUserFeedbackWithPreviewImageFragment.hideMe(this);
    this.isHandleStateChangeAfterFeedbackTimeout = true;
    handleStateChange(response);
  }

  @Override
  public void hideFaceInstructionFragment() {
    Fragment fragment = IDnowFaceInstructionFragment.findMe(IDnowActivity.this);
    if (fragment != null) {
      IDnowFaceInstructionFragment.hideMe(IDnowActivity.this);
      faceInstructionInitialized.set(false);
    }
  }

  @Override
  public void hideRatingPopup(boolean isRatingSkipped) {
    IDnowRatingPopupFragment.hideMe(this);
    if (!isRatingSkipped) {
      handleFinishScreenIfDisplayed(false);
    }
  }

  public void hideUserFeedback() {
    idCardTrackingBorder.setElevation(1);
    trackingViewController.showInstructionMessage(true);
    userFeedbackPresenter.setLastShowingFeedbackTime(System.currentTimeMillis());
    if (isUserFeedbackShowing) {
      IDnowUserFeedbackFragment.hideMe(this);
      isUserFeedbackShowing = false;
    }
  }

  @Override
  public void initiateAbort(final String cancelReason) {
    if (webSocketClient != null) {
      final WebSocketSender sender = (WebSocketSender) webSocketClient;
      sender.send(RequestFactory.createAbortRequest(sender.getRequestId(), sender.serverUrl,
          cancelReason), null);
      startTimerForAbort(cancelReason);
    } else {
      IDnowOrchestrator.getInstance().reportAbort(cancelReason);
      abortIdent(cancelReason);
    }
  }

  @Override
  public void ocrConfirmation(boolean isConfirmed) {
    SessionState nextState = this.nextState;
    if (nextState != null
        && (nextState == SessionState.SHOW_FRONT_OCR_INSTRUCTION
        || nextState == SessionState.SHOW_BACK_OCR_INSTRUCTION)
        && !videoCapture.isBusy()) {
      showDelayBeforeCaptureHint();
      videoCapture.recorder.startDelayedCapture();
    }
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
      if (data != null) {
        // Marks that the FaceTec activity has closed; only a completed session with a confirmed
        // liveness sets it back to true.
        faceTecStatusOk = false;
        FaceTecSessionResult sessionResult = FaceTecSessionActivity
            .getSessionResultFromActivityResult(data);
        if (sessionResult != null) {
          if (sessionResult.getStatus() == FaceTecSessionStatus.USER_CANCELLED
              || sessionResult.getStatus() == FaceTecSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON) {
            restartFaceTecLiveness();
            showAbortConfirmation();
            AnalyticsTracker.trackEvent("Video_selfie canceled");
          } else if (sessionResult.getStatus() == FaceTecSessionStatus.TIMEOUT) {
            restartFaceTecLiveness();
          } else if (sessionResult.getStatus() == FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY
              && faceTecLivenessProcessor != null && faceTecLivenessProcessor.livenessSucceeded) {
            faceTecStatusOk = true;
            AnalyticsTracker.stopTimer("TS_Video_selfie");
            AnalyticsTracker.trackEvent("Video_selfie finished with success");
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
      videoCapture.recorder.startDelayedCapture();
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
      if (!ConfigManager.getInstance().isCancelFeedbackEnabled()) {
        IDnowCancelFeedbackFragment.hideMe(this);
        checkPendingState();
      }
    } else if (pdfWebviewFragment != null && pdfWebviewFragment.isVisible()) {
      IDnowPdfWebviewFragment.hideMe(this);
    } else if (identAbortedFragment == null || !identAbortedFragment.isVisible()) {
      showAbortConfirmation();
    }
  }

  @Override
  public void onCameraDeniedPopupDismiss(boolean isPermissionPopupToBeShown) {
    IDnowCameraDeniedDialogFragment.hideMe(IDnowActivity.this);
    this.isCameraPermissionSettingsLaunched = isPermissionPopupToBeShown;
    if (!isPermissionPopupToBeShown) {
      IDnowAbortPopupFragment.showMe(IDnowActivity.this, "USER_CANCELLATION_CAMERA_ACCESS_DENIED");
    }
  }

  @Override
  public void onCaptureError() {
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
    if (AnalyticsTracker.insightsEnabled.get()) {
      try {
        Insights.sharedInstance().onConfigurationChanged(newConfig);
      } catch (IllegalStateException ex) {
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (PermissionHelper.hasCameraPermission(this)) {
      start();
    } else {
      PermissionHelper.requestCameraPermission(this);
    }
    IDnowStyle.styleStatusBar(IDnowActivity.this);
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
            IDnowOrchestrator.getInstance().finishWithResult(IDnowActivity.this,
                new IDnowResult(IDnowResult.ResultType.ERROR, "E170"));
            break;
        }
      }
    };
    this.handleAppInBackgroundPresenter = new HandleAppInBackgroundPresenter();
  }

  @Override
  public void onDestroy() {
    FontLoader.clearCache();
    releaseSecurityTimer();
    if (abortCountDownTimer != null) {
      abortCountDownTimer.cancel();
    }
    if ((videoCapture != null) && (videoCapture.recorder != null) && videoCapture.recorder
        .isRecording()) {
      turnOnFlashLight(false);
      videoCapture.recorder.release();
    }
    if (webSocketClient != null) {
      ((WebSocketSender) webSocketClient).close();
      webSocketClient = null;
    }
    faceTecLivenessProcessor = null;
    super.onDestroy();
  }

  @Override
  public void onFaceTecLivenessResult(@Nullable FaceTecSessionResult sessionResult) {
    if (sessionResult != null) {
      DataStore.getInstance().faceScanBase64 = sessionResult.getFaceScanBase64();
      DataStore.getInstance().auditTrailBase64 = sessionResult.getAuditTrailCompressedBase64();
      DataStore.getInstance().lowQualityAuditTrailBase64 = sessionResult
          .getLowQualityAuditTrailCompressedBase64();
    }
    sendCommandFromUiToController(new IDnowStartStateData<>(nextState, null));
  }

  @Override
  public void onPause() {
    super.onPause();
    IDnowReadIDVizHelper.INSTANCE.onPause(IDnowActivity.this);
    unRegisterNetworkConnection();
    // Leaving for the file chooser, ReadID, FaceTec or Emirates NFC is part of the flow, so it
    // does not count as going to the background.
    if (!isInFileChooserFlow() && !inReadidFlow && !inFaceTecFlow
        && !NfcSession.getInstance().nfcInProgress.get()) {
      this.handleAppInBackgroundPresenter.puttingInBackground();
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      @NonNull String permissions[],
      @NonNull int[] grantResults) {
    if (requestCode == 1) {
      boolean isAllPermissionsGranted = true;
      for (int grantResult : grantResults) {
        if (grantResult == PackageManager.PERMISSION_DENIED) {
          isAllPermissionsGranted = false;
          break;
        }
      }
      if (isAllPermissionsGranted) {
        AnalyticsTracker.trackEvent("Camera Access - OK");
        start();
      } else {
        AnalyticsTracker.trackEvent("Camera Access - Cancel Button");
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
    if (!IDnowCommonUtils.isNetworkAvailable(this)) {
      showBaseAlert(getResources().getString(StringIds.noNetwork));
    }

    this.handleNfcReadingResultIfFound();
    handleFinishScreenIfDisplayed(true);
    if (isCameraPermissionSettingsLaunched) {
      isCameraPermissionSettingsLaunched = false;
      if (PermissionHelper.hasCameraPermission(IDnowActivity.this)) {
        start();
      } else {
        PermissionHelper.requestCameraPermission(IDnowActivity.this);
      }
    }
  }

  @Override
  public void onSecurityFeatureProcessStarted() {
    if (DataStore.getInstance().sessionConfig != null
        && DataStore.getInstance().sessionConfig.getSfEnabled()) {
      if (videoCapture.recorder != null) {
        videoCapture.recorder.startSecurityFeature();
      }
      videoCapture.recorder.attachListener(IDnowActivity.this);
    }
  }

  @Override
  public void onStart() {
    AnalyticsTracker.startSession(this);
    IDnowReadIDVizHelper.INSTANCE.onStart(IDnowActivity.this);
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    AnalyticsTracker.endSession();
  }

  @Override
  public void requestNewPreviewFrame(FrameRequest request, int width, int height) {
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
      View v = this.previewView.getChildAt(0);
      if (v instanceof SurfaceView) {
        SurfaceView sView = (SurfaceView) v;
        final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // SurfaceView content cannot be read directly, so it is copied with PixelCopy; the frame
        // is delivered later and only if the copy succeeds.
        PixelCopy
            .request(sView, bmp, copyResult -> {
              if (copyResult == PixelCopy.SUCCESS) {
                ((FrameReceiver) request).deliverFrame(bmp);
              }
            }, new Handler(Looper.myLooper()));
      } else if (v instanceof TextureView) {
        TextureView tView = (TextureView) this.previewView.getChildAt(0);
        Bitmap bmp = tView.getBitmap(width, height);
        ((FrameReceiver) request).deliverFrame(bmp);
      } else {
        Bitmap bmp = this.previewView.getBitmap();
        ((FrameReceiver) request).deliverFrame(bmp);
      }
    } catch (Exception ex) {
    }
  }

  @Override
  public void sendCommandFromUiToController(IDnowStartStateData data) {
    if (IDnowOrchestrator.getInstance().serviceController != null) {
      IDnowOrchestrator.getInstance().serviceController.sendCommandFromUiToController(data);
    }
  }

  @Override
  public void sendManualClassification(String selectedDocument, DocumentType docType) {
    if (!ConfigManager.getInstance().isLegacyFlow() && !videoCapture.isBusy()) {
      showDelayBeforeCaptureHint();
      videoCapture.recorder.startDelayedCapture();
    }
    hideManualClassificationScreenFragment();
    this.currentDocumentType = docType;
    trackingViewController.setOverlayRatio(docType);
    if (userFeedbackPresenter.isDocumentNotAllowedFeedback()) {
      isHandlingUserFeedback = false;
      userFeedbackPresenter.setDocumentNotAllowedFeedbackHandled();
      if (!ConfigManager.getInstance().isLegacyFlow()) {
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
  public void setTrackingBorderCorners(Corners corners, TensorFlowListener callback) {
    trackingViewController.setBorderCorners(corners);
    final RectF borderRectF = trackingViewController.getBorderRectF();
    if (videoCapture.recorder != null) {
      videoCapture.recorder
          .setTrackingOverlay(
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
    boolean ratingPopupRequired = shouldShowRatingPopup();
    if (ratingPopupRequired) {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.postDelayed(() -> {
        if (!isFinishing() && !isDestroyed()) {
          IDnowRatingPopupFragment.showMe(IDnowActivity.this);
        }
      }, ConfigManager.getInstance().ratingDelayMs == null ? 1000
          : ConfigManager.getInstance().ratingDelayMs);
    }
    return ratingPopupRequired;
  }

  public void startEmiratesNfc() {
    NfcSession.getInstance().nfcInProgress.set(true);
    this.startActivity(new Intent(this, IDnowEmiratesNfcActivity.class));
    this.overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
  }

  @Override
  public void startIdent() {
    IDnowIntroFragment.hideMe(IDnowActivity.this);
    activityViewRouter.showWhiteBackgroundLoading(this);
    IDnowOrchestrator sdkOrchestrator = IDnowOrchestrator.getInstance();
    if (sdkOrchestrator.messageSender == null) {
      sdkOrchestrator.messageSender = WebSocketSender
          .getInstance(sdkOrchestrator.serverUrl);
    }
    sdkOrchestrator.dataCenter.clearFrames();
    sdkOrchestrator.dataCenter.clearResults();
    if (sdkOrchestrator.tracker == null) {
      sdkOrchestrator.tracker = new IDnowTracker(sdkOrchestrator.dataCenter);
    }
    if (sdkOrchestrator.imageProcessor == null) {
      sdkOrchestrator.imageProcessor = new ImageProcessorImpl(
          IDnowOrchestrator.defaultSettings);
    }
    sdkOrchestrator.dataCenter.frameListener = (FrameDataListener) sdkOrchestrator.tracker;
    sdkOrchestrator.dataCenter.registerListener(2, (DataCenterListener) sdkOrchestrator.tracker);
    sdkOrchestrator.serviceController =
        new IDnowServiceController(sdkOrchestrator.messageSender,
            sdkOrchestrator.dataCenter,
            sdkOrchestrator.tracker,
            sdkOrchestrator.imageProcessor);
    // The controller runs on its own maximum-priority thread and talks to the UI through the
    // orchestrator's activityCallback, which is set below.
    Thread serviceThread = new Thread(sdkOrchestrator.serviceController, "SERVICE_CONTROLLER_THREAD");
    serviceThread.setPriority(Thread.MAX_PRIORITY);
    serviceThread.start();
    ((WebSocketSender) sdkOrchestrator.messageSender).connect();
    webSocketClient = IDnowOrchestrator.getInstance().messageSender;
    if (webSocketClient != null) {
      ((WebSocketSender) webSocketClient).setOnConnected(() -> {
        runOnUiThread(() -> {
          showBaseAlert(IDnowActivity.this.getResources().getString(StringIds.noNetwork));
        });
      });
    } else {
      AnalyticsTracker.trackError("Ident Start Failure",
          "could not get webSocketClient instance");
    }
    IDnowOrchestrator.getInstance().activityCallback = this;
    final IDnowTrackerInterface tracker = IDnowOrchestrator.getInstance().tracker;
    if (tracker != null) {
      tracker.addOnTrackingListener(trackingListener);
    }
  }

  @Override
  public void stopSecurityFeatureProcess() {
    if (nextState != null && SessionState.FRONT_SECURITY_FEATURE == nextState) {
      runOnUiThread(() -> {
        if (DataStore.getInstance().sessionConfig != null && DataStore.getInstance().sessionConfig
            .getSfEnabled()) {
          if (videoCapture.recorder != null) {
            videoCapture.recorder.pauseSecurityFeature();
          }
          videoCapture.recorder.stopSecurityFeature();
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
    if (turnOn) {
      if ((videoCapture.recorder != null) && !videoCapture.recorder.isFlashOn()) {
        videoCapture.recorder.turnOnFlash();
      }
    } else {
      if ((videoCapture.recorder != null)) {
        videoCapture.recorder.turnOffFlash();
      }
    }
  }

  @Override
  public void unifiedQuitCancelAbortProcess() {
    IDnowUnifiedQuitFragment.hideMe(IDnowActivity.this);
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
    trackingViewController.initProgressBar();
  }

  @Override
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
    return pendingState != null && (pendingState == SessionState.FACE_FRONTAL_IMAGE_VERIFICATION
        || pendingState == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION
        || pendingState == SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION);
  }

  private boolean isUsingTracking() {
    if (this.nextState == null) {
      return false;
    }

    return (nextState == SessionState.FRONT_OCR || nextState == SessionState.BACK_OCR
        || nextState == SessionState.FRONT_SECURITY_FEATURE)
        && !isAnalyzing;
  }

  @Override
  public void onUserInputClickListener(int fieldIndex, String documentType,
      List<SelectionItem> selectionList) {
    showListCountryScreen(fieldIndex, documentType, selectionList);
  }

  @Override
  public void onUserInputContinueClickListener(List<UserInputResult> userInputFormData) {
    sendCommandFromUiToController(new IDnowStartSubmitUserInputData(
        this.nextState, userInputFormData));
  }

  @Override
  public void onUserInputSelectionListClickListener(SelectionItem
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
  public void setOnNetworkChangedCallback(NetworkStateListener listener) {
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
      List<SelectionItem> selectionItemList) {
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
          && IDnowOrchestrator.getInstance().tracker != null
          && IDnowOrchestrator.getInstance().tracker.isTracking()) {
        if (isShowBorder) {
          isShowBorder = false;
        }
        idCardTrackingBorder.setVisibility(View.VISIBLE);
        if (!isAnalyzing) {
          trackingViewController.updateView(false);
        }
      } else {
        idCardTrackingBorder.setVisibility(View.GONE);
        trackingViewController.updateView(true);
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

}
