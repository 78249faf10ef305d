/*
 * Sends the user's acceptance or rejection of the OCR result to the server. onStart reads the
 * state and confirm flag from the start data, which must be IDnowOcrConfirmStartData, and sends
 * them with a new request ID. onResult records an event and defers to the superclass.
 */
package de.valvidex.core.domain.services;

import androidx.annotation.NonNull;

import de.valvidex.ai.websocket.OcrConfirmationResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowOcrConfirmStartData;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

import app.idnow.support.InsightsTracker;

public class IDnowOcrConfirmService extends IdnowAbstractService<OcrConfirmationResponse> {

    /**
     * Copied from the start data's confirm flag and sent as the acceptance value.
     */
    private boolean isAccepted;

    public IDnowOcrConfirmService(@NonNull IDnowSenderInterface sender) {
        super(sender);
    }


    private void sendOcrConfirm() {
        sender.sendOcrConfirmationRequest(currentState, isAccepted, sender.getNextRequestID());
    }

    @Override
    public IDnowResponseWrapper<OcrConfirmationResponse> onResult(WebSocketResponse result) {
        // The state is forced to OCR_CONFIRMATION before delegating, whatever state onStart had
        // stored.
        currentState = SessionState.OCR_CONFIRMATION;
        InsightsTracker.recordEvent2("OCR Confirm finished*");
        return super.onResult(result);
    }

    @Override
    public void onStart(IDnowStartStateData startData) {
        InsightsTracker.recordEvent2("OCR Confirm started*");
        IDnowOcrConfirmStartData confirmData = (IDnowOcrConfirmStartData) startData;
        this.currentState = confirmData.getState();
        this.isAccepted = confirmData.getData().isConfirm();
        sendOcrConfirm();
    }
}
