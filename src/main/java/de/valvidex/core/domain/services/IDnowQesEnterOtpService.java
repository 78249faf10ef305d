package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpResponse;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

/**
 * Submits the OTP the user entered, taken from DataStore, which must be filled before onStart.
 */
class IDnowQesEnterOtpService extends IdnowAbstractService<EsigningEnterOtpResponse> {
    private void sendData() {
        // The local copy is not used; the request reads otpCode from DataStore again.
        String otp = DataStore.getInstance().otpCode;

        WebSocketSender webSocketSender = (WebSocketSender) sender;
        webSocketSender.send(
                RequestFactory.createEsigningEnterOtpRequest(
                        webSocketSender.nextRequestId(),
                        webSocketSender.sessionToken,
                        currentState,
                        DataStore.getInstance().otpCode
                ),
                currentState
        );
    }

    @Override
    public IDnowResponseWrapper<EsigningEnterOtpResponse> onResult(WebSocketResponse data) {
        // toString result is discarded; the base class builds the returned wrapper.
        data.toString();
        return super.onResult(data);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        currentState = stateData.getState();
        sendData();
    }

    public IDnowQesEnterOtpService(IDnowSenderInterface sender) {
        super(sender);
    }
}
