/*
 * Sends the confirm flag and image ID for the document-preview step when it starts, recording
 * analytics events at the start and at the result. Handling of the response is left to
 * IdnowAbstractService.
 */
package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.DocumentImageCaptureResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartDocumentConfirmStateData;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

import app.idnow.support.InsightsTracker;

public class IDnowDocumentConfirmationService
      extends IdnowAbstractService<DocumentImageCaptureResponse> {

  /**
   * Both fields are overwritten from the start data on every onStart.
   */
  private boolean isConfirm = false;
  private int imageId;

  public IDnowDocumentConfirmationService(IDnowSenderInterface sender) {
    super(sender);
  }

  @Override
  public IDnowResponseWrapper<DocumentImageCaptureResponse> onResult(WebSocketResponse data) {
    InsightsTracker.recordEvent("Document Preview finished*");
    return super.onResult(data);
  }

  @Override
  public void onStart(IDnowStartStateData startData) {
    InsightsTracker.recordEvent("Document Preview started*");
    currentState = startData.getState();
    // The start data must be an IDnowStartDocumentConfirmStateData; any other type throws
    // ClassCastException here.
    IDnowStartDocumentConfirmStateData documentConfirmData =
        (IDnowStartDocumentConfirmStateData) startData;
    isConfirm = documentConfirmData.getData().isConfirm();
    imageId = documentConfirmData.getData().getImageId();
    sender.sendDocumentConfirmRequest(sender.getNextRequestID(), currentState, isConfirm, imageId);
  }
}
