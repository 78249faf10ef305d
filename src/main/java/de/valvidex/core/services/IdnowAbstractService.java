package de.valvidex.core.services;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.IDnowResponseWrapper;
import de.valvidex.core.network.MessageSender;

/**
 * Base for services that record the state they were started in and return it with the response,
 * after calling stop.
 */
public abstract class IdnowAbstractService<Response extends WebSocketResponse<?>> implements IDnowService {
    public void stop() {}

    public SessionState currentState;
    public MessageSender sender;

    @Override
    public IDnowResponseWrapper<Response> onResult(WebSocketResponse response) {
        // stop runs before the wrapper is built, so subclasses overriding stop clean up even when
        // the result is then handled elsewhere.
        stop();
        return new IDnowResponseWrapper<>(currentState, response);
    }

    public IdnowAbstractService(MessageSender sender) {
        this.sender = sender;
    }
}
