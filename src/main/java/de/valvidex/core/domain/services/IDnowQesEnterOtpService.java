/*
 * Sends the entered OTP when its state starts and returns the reply through IdnowAbstractService.
 * onStart stores the state and then sends at once, so the inherited sender and currentState are
 * the only state used here.
 */
package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpResponse;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

/**
 * Submits the OTP the user entered, taken from IDnowDataStorageManager, which must be filled before onStart.
 */
public class IDnowQesEnterOtpService extends IdnowAbstractService<EsigningEnterOtpResponse> {
    private void sendData() {
        // The code is read from the singleton when the request is built, so a value stored after
        // onStart is not sent.
        sender.sendQesEnterOtpRequest(currentState, sender.getNextRequestID(), IDnowDataStorageManager.getInstance().getQesOtpCode());
    }

    @Override
    public IDnowResponseWrapper<EsigningEnterOtpResponse> onResult(WebSocketResponse data) {
        data.toString();
        return super.onResult(data);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        // The state must be set first, since it goes into the request built by sendData.
        currentState = stateData.getState();
        sendData();
    }

    public IDnowQesEnterOtpService(IDnowSenderInterface sender) {
        super(sender);
    }
}
