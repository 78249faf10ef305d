package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

/**
 * Closes the additional document component.
 */
public class IDnowFinishDocumentComponentService extends IdnowAbstractService<WebSocketResponse<?>> {

    public IDnowFinishDocumentComponentService(IDnowSenderInterface sender) {
        super(sender);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        // The state is stored first, before the request leaves.
        currentState = stateData.getState();
        // The request id comes before the state in this call, the reverse of most sender methods.
        sender.sendFinishedDocumentComponentRequest(sender.getNextRequestID(), currentState);
    }
}
