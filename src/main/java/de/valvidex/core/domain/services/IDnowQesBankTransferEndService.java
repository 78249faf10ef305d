/*
 * Sends the bank-transfer-end request when its state starts and hands the reply to
 * IdnowAbstractService. The sender and currentState fields it uses are inherited from that base
 * class. onStart stores the state first, then builds and sends the request from it. onResult adds
 * nothing beyond the base class's handling.
 */
package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.banktransfer.BankTransferEndResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

/**
 * Reports to the server whether the bank transfer was done, read from IDnowDataStorageManager at the moment of
 * sending.
 */
public class IDnowQesBankTransferEndService extends IdnowAbstractService<BankTransferEndResponse> {
    private void sendData() {
        sender.sendQesBankTransferEndRequest(currentState, sender.getNextRequestID(), IDnowDataStorageManager.getInstance().getQesBankTransferSuccessful());
    }

    @Override
    public IDnowResponseWrapper<BankTransferEndResponse> onResult(WebSocketResponse data) {
        data.toString();
        return super.onResult(data);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        // The state must be stored before sendData runs, because the request is built from
        // currentState.
        currentState = stateData.getState();
        sendData();
    }

    public IDnowQesBankTransferEndService(IDnowSenderInterface sender) {
        super(sender);
    }
}
