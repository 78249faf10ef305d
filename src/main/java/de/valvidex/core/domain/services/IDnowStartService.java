/*
 * Handles the start step of a session: onStart records the state it is given, and onResult calls
 * the empty stop hook, then replaces that state with START and wraps it together with the
 * response.
 */
package de.valvidex.core.domain.services;

import de.valvidex.core.domain.IDnowService;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;

public class IDnowStartService implements IDnowService {
    private SessionState mCurrentState;
    @Override
    public IDnowResponseWrapper onResult(WebSocketResponse response) {
        stop();
        mCurrentState = SessionState.START;
        return new IDnowResponseWrapper<>(mCurrentState, response);
    }

    @Override
    public void onStart(IDnowStartStateData data) {
        mCurrentState = data.getState();
    }

    public void stop() {}
}
