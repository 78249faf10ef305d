/*
 * Pairs the session state at the time a WebSocketResponse was handled with that response, so
 * callers can compare current and next state.
 */
package de.valvidex.core.data.dto.socket;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;

public class IDnowResponseWrapper<Response extends WebSocketResponse<?>> {
    private SessionState currentState;

    private Response response;

    public IDnowResponseWrapper(SessionState currentState, Response response) {
        this.currentState = currentState;
        this.response = response;
    }

    public SessionState getCurrentState() {
        return currentState;
    }

    /**
     * Reads the response on every call, so the wrapper needs a non-null response.
     */
    public SessionState getNextState() {
        return response.getNextState();
    }

    public Response getResponse() {
        return response;
    }
}
