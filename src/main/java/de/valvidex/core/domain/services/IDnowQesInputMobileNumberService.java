package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

/**
 * Sends the user's mobile number as a country code plus a concatenation of area code and number.
 */
class IDnowQesInputMobileNumberService extends IdnowAbstractService<EsigningInputMobileNumberResponse> {
    private void sendData() {
        String countryCode = DataStore.getInstance().mobileCountryCode;
        // String concatenation turns a null part into the text "null", so both parts must be set
        // before sending.
        String mobileNumber = DataStore.getInstance().mobileAreaCode + DataStore.getInstance().mobileNumber;

        WebSocketSender webSocketSender = (WebSocketSender) sender;
        webSocketSender.send(
                RequestFactory.createEsigningInputMobileNumberRequest(
                        webSocketSender.nextRequestId(),
                        webSocketSender.sessionToken,
                        currentState,
                        countryCode,
                        mobileNumber
                ),
                currentState
        );
    }

    @Override
    public IDnowResponseWrapper<EsigningInputMobileNumberResponse> onResult(WebSocketResponse data) {
        // toString result is discarded; the base class builds the returned wrapper.
        data.toString();
        return super.onResult(data);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        currentState = stateData.getState();
        sendData();
    }

    public IDnowQesInputMobileNumberService(IDnowSenderInterface sender) {
        super(sender);
    }
}
