/*
 * Reads the mobile prefix and number from the shared IDnowDataStorageManager singleton and sends
 * them, with the session state, when the step starts. Replies go to the base class to be wrapped.
 */
package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

/**
 * Sends the user's mobile number as a country prefix plus the number.
 */
public class IDnowQesInputMobileNumberService extends IdnowAbstractService<EsigningInputMobileNumberResponse> {
    /**
     * Both values are read at send time, so they must be stored before onStart runs.
     */
    private void sendData() {
        String countryCode = IDnowDataStorageManager.getInstance().getQesMobilePrefix();
        String mobileNumber = IDnowDataStorageManager.getInstance().getQesMobileNumber();

        // Prefix and number travel as separate arguments, and each send takes a fresh request ID
        // from the sender.
        sender.sendQesInputMobileNumberRequest(currentState, sender.getNextRequestID(), countryCode, mobileNumber);
    }

    @Override
    public IDnowResponseWrapper<EsigningInputMobileNumberResponse> onResult(WebSocketResponse data) {
        // toString result is discarded; the base class builds the returned wrapper.
        data.toString();
        return super.onResult(data);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        // This assignment must come before sendData, which reads currentState for the request.
        currentState = stateData.getState();
        sendData();
    }

    public IDnowQesInputMobileNumberService(IDnowSenderInterface sender) {
        super(sender);
    }
}
