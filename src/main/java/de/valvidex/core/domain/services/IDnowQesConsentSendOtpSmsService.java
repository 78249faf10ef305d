/*
 * Handles the consent screen and OTP SMS step: onStart stores the session state and sends the
 * matching request with a new request ID. onResult leaves the typed reply to IdnowAbstractService.
 */
package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

public class IDnowQesConsentSendOtpSmsService extends IdnowAbstractService<EsigningConsentScreenAndSendOtpSmsResponse> {
    private void sendData() {
        sender.sendQesConsentSendOtpSmsRequest(currentState, sender.getNextRequestID());
    }

    @Override
    public IDnowResponseWrapper<EsigningConsentScreenAndSendOtpSmsResponse> onResult(WebSocketResponse data) {
        data.toString();
        return super.onResult(data);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        // Assigned before sending, because the request carries currentState and would otherwise
        // carry the previous or a null state.
        currentState = stateData.getState();
        sendData();
    }

    public IDnowQesConsentSendOtpSmsService(IDnowSenderInterface sender) {
        super(sender);
    }
}
