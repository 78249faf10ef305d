package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

/**
 * Reports that the MRZ for chip access was scanned.
 */
public class IDnowNfcMrzScanningService extends IdnowAbstractService<WebSocketResponse<?>> {

    public IDnowNfcMrzScanningService(IDnowSenderInterface sender) {
        super(sender);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        // Stored before sending, as in the other services; one new request id per start.
        currentState = stateData.getState();
        sender.sendNfcMrzScanningRequest(currentState, sender.getNextRequestID());
    }
}
