package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpResponse;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.dto.IDnowResponseWrapper;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.network.MessageSender;
import de.valvidex.core.network.WebSocketSender;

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

    public IDnowQesEnterOtpService(MessageSender sender) {
        super(sender);
    }
}
