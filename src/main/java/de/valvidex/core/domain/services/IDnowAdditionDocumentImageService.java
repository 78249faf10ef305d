/*
 * Sends one image for the additional-document step as soon as that step starts, and clears the
 * stored picked image when the result arrives. onStart saves the state and then calls
 * sendManualCommand, which prefers the picked image at the configured quality and otherwise uses
 * the manual-capture image for that state. currentState and sender come from IdnowAbstractService,
 * and onResult hands the response on to it.
 */
package de.valvidex.core.domain.services;

import androidx.annotation.NonNull;

import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;

import app.idnow.support.InsightsTracker;

public class IDnowAdditionDocumentImageService
      extends IdnowAbstractService<AddDocumentImageCaptureResponse> {

  public IDnowAdditionDocumentImageService(@NonNull IDnowSenderInterface sender) {
    super(sender);
  }

  private void sendManualCommand() {
    byte[] imageBytes =
        IDnowDataStorageManager.getInstance()
            .getPickedImage(IDnowCustomerConfig.getInstance().getImageQuality());
    // When no picked image is stored, the manual-capture bytes for the current state are sent
    // instead.
    if (imageBytes == null) {
      imageBytes = IDnowDataStorageManager.getInstance().getManualCaptureImageBytes(currentState);
    }
    sender.sendAdditionDocumentImageRequest(sender.getNextRequestID(), currentState, imageBytes);
  }

  @Override
  public IDnowResponseWrapper<AddDocumentImageCaptureResponse> onResult(WebSocketResponse data) {
    InsightsTracker.recordEvent("Additional Document finished*");
    // Clearing the picked image here means the next sendManualCommand falls back to the
    // manual-capture image instead of resending this one.
    IDnowDataStorageManager.getInstance().storePickedImage(null);
    return super.onResult(data);
  }

  @Override
  public void onStart(IDnowStartStateData startData) {
    currentState = startData.getState();
    InsightsTracker.recordEvent("Additional Document started*");
    sendManualCommand();
  }
}
