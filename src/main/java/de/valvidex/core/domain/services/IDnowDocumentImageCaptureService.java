/*
 * Sends a front or back document image for the image-capture step. onStart saves the state,
 * records an event and calls sendImageCaptureData. In manual OCR or passport-signature mode that
 * method sends the manual-capture image with the corners stored for the state. Otherwise it
 * decodes the stored YUV frame, encodes it as JPEG at the configured quality without cropping or
 * scaling, and sends it with the stored corners. onResult records the finishing event and wraps
 * the response with the current state.
 */
package de.valvidex.core.domain.services;

import androidx.annotation.NonNull;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.data.model.IDnowBitmap;
import de.valvidex.core.data.model.IDnowCorners;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.domain.IDnowService;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;

import app.idnow.support.BitmapProcessor;
import app.idnow.support.InsightsTracker;
import app.idnow.support.RenderListener;

public class IDnowDocumentImageCaptureService implements IDnowService {

  private IDnowSenderInterface sender;
  private RenderListener imageProcessor;
  private SessionState currentState;
  private IDnowDataStorageManager storageManager;

  public IDnowDocumentImageCaptureService(
      @NonNull IDnowSenderInterface sender, @NonNull RenderListener imageProcessor) {
    this.sender = sender;
    this.imageProcessor = imageProcessor;
    this.storageManager = IDnowDataStorageManager.getInstance();
  }

  /**
   * This is a no-op that onResult calls before returning.
   */
  public void stop() {
  }

  /**
   * The image and corners both come from storage keyed by the current state, so no frame
   * processing happens on this path.
   */
  private void goManualOCR() {
    byte[] imageBytes =
        IDnowDataStorageManager.getInstance().getManualCaptureImageBytes(currentState);
    sender.sendDocumentImageCaptureRequest(
        currentState,
        imageBytes,
        IDnowDataStorageManager.getInstance().getCornersByState(currentState),
        sender.getNextRequestID());
  }

  private void sendImageCaptureData() {
    IDnowImageBuffer img;
    IDnowCorners corners;
    // FRONT_DOCUMENT_IMAGE_CAPTURE selects the front image and corners, and any other state
    // selects the back ones.
    if (currentState != null && currentState == SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE) {
      img = storageManager.getImageFront();
      corners = storageManager.getCornersFront();
    } else {
      img = storageManager.getImageBack();
      corners = storageManager.getCornersBack();
    }
    // Manual mode is checked before the stored frame, so the manual path runs even when no frame
    // was stored.
    if (IDnowCustomerConfig.getInstance().isManualOCR() || IDnowDataStorageManager.getInstance().isCapturePassportSignaturePage) {
      goManualOCR();
    } else if (img != null) {
      int width = img.getWidth();
      int height = img.getHeight();
      IDnowBitmap bmp = ((BitmapProcessor) imageProcessor).decodeYuv(img.bytes(), width, height);
      byte[] jpgBytes = ((BitmapProcessor) imageProcessor).toJpeg(bmp, IDnowCustomerConfig.getInstance().getImageQuality());
      sender.sendDocumentImageCaptureRequest(
          currentState, jpgBytes, corners.corners(), sender.getNextRequestID());
    }
  }

  @Override
  public IDnowResponseWrapper onResult(WebSocketResponse data) {
    // States other than the front and back capture states leave the event name empty.
    String event_name = "";
    if (currentState != null){
    switch (currentState) {
      case FRONT_DOCUMENT_IMAGE_CAPTURE:
        event_name = "Front Document Image Capture finished*";
        break;

      case BACK_DOCUMENT_IMAGE_CAPTURE:
        event_name = "Back Document Image Capture finished*";
        break;
    }}
    InsightsTracker.recordEvent(event_name);

    stop();
    return new IDnowResponseWrapper<>(currentState, data);
  }

  @Override
  public void onStart(IDnowStartStateData startData) {
    currentState = startData.getState();
    String event_name = "";
    if (currentState != null){
    switch (currentState) {
      case FRONT_DOCUMENT_IMAGE_CAPTURE:
        event_name = "Front Document Image Capture started*";
        break;

      case BACK_DOCUMENT_IMAGE_CAPTURE:
        event_name = "Back Document Image Capture started*";
        break;
    }}
    InsightsTracker.recordEvent(event_name);
    sendImageCaptureData();
  }
}
