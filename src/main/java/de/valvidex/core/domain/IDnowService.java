package de.valvidex.core.domain;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;

/**
 * Defines the service methods
 */
public interface IDnowService {

    /**
     * Invoked when the service is started in a state machine state
     * @param startStateData provides additional data
     */
    void onStart(IDnowStartStateData startStateData);

    /**
     * Invoked when a result is received
     * @param response containing the server response
     * @return IDnowResponseWrapper object
     */
    IDnowResponseWrapper onResult(WebSocketResponse response);
}
