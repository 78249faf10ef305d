package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.core.dto.IDnowResponseWrapper;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.network.MessageSender;
import de.valvidex.core.network.WebSocketSender;

/**
 * Asks the server for the approval phrases; the request carries only the session token and state.
 */
class IDnowQesGetApprovalPhrasesService extends IdnowAbstractService<EsigningGetApprovalPhrasesResponse> {
    private void sendData() {
        WebSocketSender webSocketSender = (WebSocketSender) sender;
        webSocketSender.send(
                RequestFactory.createEsigningGetApprovalPhrasesRequest(
                        webSocketSender.nextRequestId(),
                        webSocketSender.sessionToken,
                        currentState
                ),
                currentState
        );
    }

    @Override
    public IDnowResponseWrapper<EsigningGetApprovalPhrasesResponse> onResult(WebSocketResponse data) {
        // toString result is discarded; the base class builds the returned wrapper.
        data.toString();
        return super.onResult(data);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        currentState = stateData.getState();
        sendData();
    }

    public IDnowQesGetApprovalPhrasesService(MessageSender sender) {
        super(sender);
    }
}
