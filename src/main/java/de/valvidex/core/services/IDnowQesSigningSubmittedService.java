package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsResponse;
import de.valvidex.core.dto.IDnowResponseWrapper;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.network.MessageSender;
import de.valvidex.core.network.WebSocketSender;

/**
 * Reports that signing was submitted; the reply is typed as the consent/OTP response class.
 */
class IDnowQesSigningSubmittedService extends IdnowAbstractService<EsigningConsentScreenAndSendOtpSmsResponse> {
    private void sendData() {
        WebSocketSender webSocketSender = (WebSocketSender) sender;
        webSocketSender.send(
                RequestFactory.createEsigningSigningSubmittedRequest(
                        webSocketSender.nextRequestId(),
                        webSocketSender.sessionToken,
                        currentState
                ),
                currentState
        );
    }

    @Override
    public IDnowResponseWrapper<EsigningConsentScreenAndSendOtpSmsResponse> onResult(WebSocketResponse data) {
        // toString result is discarded; the base class builds the returned wrapper.
        data.toString();
        return super.onResult(data);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        currentState = stateData.getState();
        sendData();
    }

    public IDnowQesSigningSubmittedService(MessageSender sender) {
        super(sender);
    }
}
