/*
 * Sends the bank-transfer-start request when its state starts: onStart stores the state, then
 * sendData passes it with a new request ID to the inherited sender. onResult leaves the reply to
 * IdnowAbstractService.
 */
package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

public class IDnowQesBankTransferStartService extends IdnowAbstractService<BankTransferStartResponse> {
    private void sendData() {
        sender.sendQesBankTransferStartRequest(currentState, sender.getNextRequestID());
    }

    @Override
    public IDnowResponseWrapper<BankTransferStartResponse> onResult(WebSocketResponse data) {
        data.toString();
        return super.onResult(data);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        // This order matters, since sendData reads currentState when it builds the request.
        currentState = stateData.getState();
        sendData();
    }

    public IDnowQesBankTransferStartService(IDnowSenderInterface sender) {
        super(sender);
    }
}
