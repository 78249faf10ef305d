package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;

/**
 * Asks the server to verify the chip data read in the reader session stored as NFC session id.
 */
public class IDnowNfcDataVerificationService extends IdnowAbstractService<WebSocketResponse<?>> {

    public IDnowNfcDataVerificationService(IDnowSenderInterface sender) {
        super(sender);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        currentState = stateData.getState();
        // The NFC session id is read from storage at send time. It must be stored before this step
        // starts; otherwise whatever value is held there is sent.
        sender.sendNfcDataVerificationRequest(currentState, sender.getNextRequestID(),
                IDnowDataStorageManager.getInstance().getNfcSessionId());
    }
}
