/*
 * Handles the processing step of a session: onStart stores the session state and has the sender
 * send a finish request with that state and a fresh request ID. onResult then wraps the server
 * reply together with the stored state.
 */
package de.valvidex.core.domain.services;

import de.valvidex.core.domain.IDnowService;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

public class IDnowProcessingDataService implements IDnowService {

    private SessionState currentState;

    private IDnowSenderInterface sender;

    public IDnowProcessingDataService(IDnowSenderInterface sender) {
        this.sender = sender;
    }

    @Override
    public IDnowResponseWrapper onResult(WebSocketResponse data) {
        stop();
        // The state here is whatever the last onStart stored, and it is null if onStart has not
        // run yet.
        return new IDnowResponseWrapper(currentState, data);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        currentState = stateData.getState();
        sender.sendFinishRequest(currentState, sender.getNextRequestID());
    }

    public void stop() {
    }
}
