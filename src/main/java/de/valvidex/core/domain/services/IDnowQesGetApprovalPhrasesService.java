/*
 * Requests the approval phrases for signing: onStart stores the state and sends the request with a
 * new request ID. The reply is wrapped by IdnowAbstractService and typed as
 * EsigningGetApprovalPhrasesResponse.
 */
package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

public class IDnowQesGetApprovalPhrasesService extends IdnowAbstractService<EsigningGetApprovalPhrasesResponse> {
    private void sendData() {
        sender.sendQesGetApprovalPhrasesRequest(currentState, sender.getNextRequestID());
    }

    @Override
    public IDnowResponseWrapper<EsigningGetApprovalPhrasesResponse> onResult(WebSocketResponse data) {
        data.toString();
        return super.onResult(data);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        // Stored before sendData, which puts currentState into the request.
        currentState = stateData.getState();
        sendData();
    }

    public IDnowQesGetApprovalPhrasesService(IDnowSenderInterface sender) {
        super(sender);
    }
}
