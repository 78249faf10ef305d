package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.data.dto.socket.IDnowEnterOtpData;

/**
 * Sends the one-time code the user entered, or asks for a new one; both come with the start data.
 */
public class IDnowEnterOtpService extends IdnowAbstractService<EnterOtpResponse> {

    public IDnowEnterOtpService(IDnowSenderInterface sender) {
        super(sender);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        currentState = stateData.getState();
        // The start data must be an IDnowEnterOtpData.Data. Anything else throws
        // ClassCastException here, before any request goes out.
        IDnowEnterOtpData.Data data = (IDnowEnterOtpData.Data) stateData.getData();
        sender.sendEnterOtpRequest(currentState, sender.getNextRequestID(), data.getOtpAuthOperation(), data.getOtpCode());
    }
}
