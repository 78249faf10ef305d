/*
 * Prepares a front or back document image, sends it for classification, and stores what the server
 * returns. onStart takes the state, reads the segmentation result, and loads the stored front or
 * back image. In manual OCR or passport-signature mode it sends the manual-capture image with
 * stored corners. Otherwise it crops the YUV frame to the segmentation corners, resizes the crop
 * so its longer side is CLASSIFICATION_WIDTH, re-encodes it as JPEG and sends it with corners
 * rescaled to that size. onResult fills mClassificationResult and, when that result carries a
 * segmentation result, stores image information for the front or back side in the data center.
 */
package de.valvidex.core.domain.services;

import androidx.annotation.NonNull;

import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowClassificationResultData;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowSegmentationResultData;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.data.model.IDnowBitmap;
import de.valvidex.core.data.model.IDnowCorners;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.data.model.IDnowImageInformation;
import de.valvidex.core.domain.IDnowService;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataCenter;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;

import app.idnow.support.BitmapProcessor;
import app.idnow.support.InsightsTracker;
import app.idnow.support.RenderListener;

public class IDnowClassificationService implements IDnowService {

  private IDnowSenderInterface mSender;
  private SessionState currentState;
  /**
   * Target length in pixels for the longer side of the cropped image sent for classification.
   */
  private final int CLASSIFICATION_WIDTH = 900;
  /**
   * Refreshed on every onStart; holds the corners in segmentation-image coordinates together with
   * that image's width and height.
   */
  private IDnowSegmentationResultData mSegmentationResult;
  private RenderListener mImageProcessor;
  private IDnowDataStorageManager storageService;
  /**
   * Replaced with a new object on each send in onStart; onResult then adds the server's
   * classifications to it.
   */
  private IDnowClassificationResultData mClassificationResult;
  private IDnowSegmentationService mSegmentationService;
  private IDnowDataCenter mDataCenter;

  public IDnowClassificationService(
      @NonNull IDnowDataCenter dataCenter,
      @NonNull IDnowSenderInterface sender,
      @NonNull RenderListener imageProcessor,
      @NonNull IDnowSegmentationService segmentationService,
      @NonNull IDnowDataStorageManager storageService) {
    mClassificationResult = new IDnowClassificationResultData();
    this.mDataCenter = dataCenter;
    mSender = sender;
    mImageProcessor = imageProcessor;
    mSegmentationService = segmentationService;
    this.storageService = storageService;
  }


  /**
   * FRONT_CLASSIFICATION uses the front corners, and every other state uses the back corners. The
   * manual-capture bytes are read with the extra argument 50.
   */
  private void goManualOCRFlow() {
    IDnowCorners corners;
    if (currentState != null && currentState == SessionState.FRONT_CLASSIFICATION) {
      corners = IDnowDataStorageManager.getInstance().getCornersFront();
    } else {
      corners = IDnowDataStorageManager.getInstance().getCornersBack();
    }
    mSender.sendClassificationRequest(
        currentState,
        IDnowDataStorageManager.getInstance()
            .getManualCaptureImageBytes(currentState, 50),
        IDnowDataStorageManager.getInstance().getCorners(corners),
        mSender.getNextRequestID());
  }

  /**
   * Both are no-ops; onResult still calls stop as its last step before returning.
   */
  public void stop() {}

  public void reset() {}

  @Override
  public IDnowResponseWrapper onResult(WebSocketResponse data) {

    // The name stays empty for any state other than FRONT_ or BACK_CLASSIFICATION, such as the
    // sub-classification states, and that empty name is still recorded.
    String event_name = "";
    if (currentState != null){
    switch (currentState) {

      case FRONT_CLASSIFICATION:
        event_name = "Front Classification finished*";
        break;

      case BACK_CLASSIFICATION:
        event_name = "Back Classification finished*";
        break;
    }}
    InsightsTracker.recordEvent(event_name);

    // The cast expects this service only to receive classification responses; any other type
    // throws ClassCastException.
    ClassificationResponse response = (ClassificationResponse) data;
    // Classifications are copied only when the list is non-empty, and the first entry's
    // probability becomes mProbability.
    if (response.getData().getClassifications() != null
        && response.getData().getClassifications().size() > 0) {
      mClassificationResult.mClassification = response.getData().getClassifications();
      mClassificationResult.mProbability =
          response.getData().getClassifications().get(0).getProbability();
      mClassificationResult.mClassification
          .get(0)
          .toString();
      double name = mClassificationResult.mProbability;
      mClassificationResult.mClassification.get(0).getClassification();

      // save classification information
      // create image information
      IDnowSegmentationResultData segData = mClassificationResult.mSegmentationResult;
      // This is null after the manual flow, because that path creates a fresh result without a
      // segmentation result, so no image information is stored in that case.
      if (segData != null) {
        // The original image and the plane are both looked up with the same original image ID.
        IDnowImageBuffer orgImg = mDataCenter.getImageById(segData.mOriginalImageId);
        IDnowImageBuffer segImg =
            mDataCenter.getPlaneById(mClassificationResult.mSegmentationResult.mOriginalImageId);
        IDnowImageInformation iInfo =
            new IDnowImageInformation(mClassificationResult, orgImg, segImg);
        // Sub-classification states go to the same front or back slot as the main classification
        // states.
        if ((currentState != null && currentState == SessionState.FRONT_CLASSIFICATION)
            || (currentState != null && currentState == SessionState.FRONT_SUB_CLASSIFICATION)) {
          mDataCenter.setFrontImageInformation(iInfo);

        } else if ((currentState != null && currentState == SessionState.BACK_CLASSIFICATION)
            || (currentState != null && currentState == SessionState.BACK_SUB_CLASSIFICATION)) {
          mDataCenter.setBackImageInformation(iInfo);
        }
      }
    }
    // Document options are copied even when the response has no classifications.
    if (response.getData().getDocumentOptions() != null) {
      mClassificationResult.documentOptions = response.getData().getDocumentOptions();
    }
    stop();
    return new IDnowResponseWrapper(currentState, data);
  }

  @Override
  public void onStart(IDnowStartStateData startData) {
    // The state is set first because the event name, the choice of image and the requests below
    // all depend on it.
    currentState = startData.getState();

    String event_name = "";
    if (currentState != null){
    switch (currentState) {
      case FRONT_CLASSIFICATION:
        event_name = "Front Classification started*";
        break;

      case BACK_CLASSIFICATION:
        event_name = "Back Classification started*";
        break;
    }}
    InsightsTracker.recordEvent(event_name);

    byte[] jpgBytes;
    // The automatic branch reads mCorners and the segmentation image size from this result, so it
    // must be non-null whenever manual mode is off.
    mSegmentationResult = mSegmentationService.getResult();
    IDnowImageBuffer segmentationImage;
    // FRONT_CLASSIFICATION reads the front image, and any other state reads the back image.
    if (currentState != null && currentState == SessionState.FRONT_CLASSIFICATION) {
      segmentationImage = storageService.getImageFront();
    } else {
      segmentationImage = storageService.getImageBack();
    }
    // Without a stored image nothing is sent at all, not even through the manual flow.
    if (segmentationImage != null) {
      IDnowCorners documentCorners;
      // Manual OCR or the passport signature page skips cropping and sends the manually captured
      // image instead.
      if (IDnowCustomerConfig.getInstance().isManualOCR() || IDnowDataStorageManager.getInstance().isCapturePassportSignaturePage) {
        mClassificationResult = new IDnowClassificationResultData();
        goManualOCRFlow();
      } else if ((documentCorners = mSegmentationResult.mCorners) != null) {
        documentCorners.printCorners();

        // crop region of interest...decode image
        int width = segmentationImage.getWidth();
        int height = segmentationImage.getHeight();
        IDnowBitmap bmp = ((BitmapProcessor) mImageProcessor).decodeYuv(segmentationImage.bytes(), width, height);

        // scale corners from segmentation image sizes to width & height
        float widthFactor = width / (float) mSegmentationResult.mSegmentationImageWidth;
        float heightFactor = height / (float) mSegmentationResult.mSegmentationImageHeight;

        // scaledCorners drives the crop box, while normalizedCorners is what gets sent after the
        // resize factors are applied below.
        IDnowCorners scaledCorners = documentCorners.transform(widthFactor, heightFactor);
        IDnowCorners normalizedCorners = scaledCorners.normalize();

        // we have scaled corners, so we can crop the image now
        int minX = scaledCorners.smallestX() > 0 ? scaledCorners.smallestX() : 0;
        int minY = scaledCorners.smallestY() > 0 ? scaledCorners.smallestY() : 0;
        int maxX = scaledCorners.largestX() < width ? scaledCorners.largestX() : width;
        int maxY = scaledCorners.largestY() < height ? scaledCorners.largestY() : height;

        // crop cuts the bitmap at minX,minY and keeps the size of width,height
        bmp = ((BitmapProcessor) mImageProcessor).crop(bmp, minX, minY, maxX - minX, maxY - minY);
        // compute aspect ratio from current image
        float currAspectRatio = (maxX - minX) / (float) (maxY - minY);
        // the longer side of the image gets CLASSIFICATION_WIDTH
        int newWidth = CLASSIFICATION_WIDTH;
        int newHeight = CLASSIFICATION_WIDTH;

        // check if we have a vertical or horizontal Scale
        if ((maxX - minX) < (maxY - minY)) {
          // vertical
          // keep aspect ratio, so determine the new width according to smaller side
          newWidth = Math.round(CLASSIFICATION_WIDTH * currAspectRatio);
        } else {
          // horizontal...
          newHeight = Math.round(newWidth / currAspectRatio);
        }
        // compute the factors for corner rescaling
        widthFactor = newWidth / (float) (maxX - minX);
        heightFactor = newHeight / (float) (maxY - minY);
        normalizedCorners = normalizedCorners.transform(widthFactor, heightFactor);

        // scale bitmap
        bmp = ((BitmapProcessor) mImageProcessor).scale(bmp, newWidth, newHeight);

        // encode again
        jpgBytes =
            ((BitmapProcessor) mImageProcessor).toJpeg(bmp, IDnowCustomerConfig.getInstance().getImageQuality());
        // A fresh result object carries this request's segmentation result and ID, and onResult
        // later reads the segmentation result to build image information.
        mClassificationResult = new IDnowClassificationResultData();
        mClassificationResult.mSegmentationResult = mSegmentationResult;
        // store current request id
        mClassificationResult.mRequestID = mSender.getNextRequestID();
        mSender.sendClassificationRequest(
            currentState, jpgBytes, normalizedCorners.corners(), mClassificationResult.mRequestID);
      }
    }
  }
}
