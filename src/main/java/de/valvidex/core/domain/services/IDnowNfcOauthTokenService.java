package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

/**
 * Asks the server for the token the chip reader authenticates with.
 */
public class IDnowNfcOauthTokenService extends IdnowAbstractService<GenerateOauthTokenResponse> {

    public IDnowNfcOauthTokenService(IDnowSenderInterface sender) {
        super(sender);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        // The state is stored first. Each start asks for a new token with a new request id.
        currentState = stateData.getState();
        sender.sendNfcOauthTokenRequest(currentState, sender.getNextRequestID());
    }
}
