/*
 * Shared base for services that talk through a sender and wrap replies. Subclasses set
 * currentState in onStart, and onResult calls the stop hook and pairs that state with the
 * response, cast unchecked to the subclass's Response type.
 */
package de.valvidex.core.domain.services;

import de.valvidex.core.domain.IDnowService;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.domain.network.IDnowSenderInterface;

public abstract class IdnowAbstractService<Response extends WebSocketResponse<?>> implements IDnowService {
    public void stop() {}

    public SessionState currentState;
    public IDnowSenderInterface sender;

    @Override
    @SuppressWarnings("unchecked")
    public IDnowResponseWrapper<Response> onResult(WebSocketResponse response) {
        stop();
        return new IDnowResponseWrapper<>(currentState, (Response) response);
    }

    public IdnowAbstractService(IDnowSenderInterface sender) {
        this.sender = sender;
    }
}
