/*
 * Tells the server that the signing was submitted: onStart stores the state and sends the request
 * with a new request ID. The reply goes through IdnowAbstractService, typed as
 * EsigningConsentScreenAndSendOtpSmsResponse.
 */
package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

public class IDnowQesSigningSubmittedService extends IdnowAbstractService<EsigningConsentScreenAndSendOtpSmsResponse> {
    private void sendData() {
        sender.sendQesSigningSubmittedRequest(currentState, sender.getNextRequestID());
    }

    @Override
    public IDnowResponseWrapper<EsigningConsentScreenAndSendOtpSmsResponse> onResult(WebSocketResponse data) {
        data.toString();
        return super.onResult(data);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        // The state is set before sending because sendData builds the request from currentState.
        currentState = stateData.getState();
        sendData();
    }

    public IDnowQesSigningSubmittedService(IDnowSenderInterface sender) {
        super(sender);
    }
}
