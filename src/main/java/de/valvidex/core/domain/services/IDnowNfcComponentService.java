package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.nfc.StartNfcComponentResponse;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

/**
 * Starts the NFC component; the reply carries the chip reading settings.
 */
public class IDnowNfcComponentService extends IdnowAbstractService<StartNfcComponentResponse> {

    public IDnowNfcComponentService(IDnowSenderInterface sender) {
        super(sender);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        // The state is stored before the request, so it is set by the time the component reply
        // arrives.
        currentState = stateData.getState();
        sender.sendNfcComponentRequest(currentState, sender.getNextRequestID());
    }
}
