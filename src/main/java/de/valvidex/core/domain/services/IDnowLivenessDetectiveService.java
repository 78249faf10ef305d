/*
 * Requests a liveness check from the server for the current session state. onStart stores the
 * state from the start data and sends the request at once with a new request ID. onResult wraps
 * whatever response arrives together with that stored state.
 */
package de.valvidex.core.domain.services;

import androidx.annotation.NonNull;

import de.valvidex.ai.websocket.LivenessDetectionResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.IDnowService;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.presentation.capture.IDnowCameraData;

public class IDnowLivenessDetectiveService implements IDnowService {
    private SessionState currentState;

    @NonNull
    private IDnowSenderInterface sender;

    public IDnowLivenessDetectiveService(@NonNull IDnowSenderInterface sender, IDnowCameraData cd) {
        this.sender = sender;
    }

    private void sendLiveness() {
        sender.sendLivenessRequest(currentState, sender.getNextRequestID());
    }


    @Override
    public IDnowResponseWrapper onResult(WebSocketResponse liveness) {
        if (liveness instanceof LivenessDetectionResponse) {
            LivenessDetectionResponse response = (LivenessDetectionResponse) liveness;
            response.getData().getResult();
        }
        // The wrapper is built for every response type, not only LivenessDetectionResponse, and
        // carries the state saved by the last onStart.
        return new IDnowResponseWrapper<>(currentState, liveness);
    }

    @Override
    public void onStart(IDnowStartStateData startData) {
        this.currentState = startData.getState();
        sendLiveness();
    }
}
