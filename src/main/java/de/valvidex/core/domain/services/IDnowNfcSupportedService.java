/*
 * Reports to the server whether the current document's chip supports NFC. onStart stores the
 * session state and sends the stored support flag. When that flag is still false, a document check
 * through the helper runs first, and the request goes out from its callback.
 */
package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcResponse;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.util.IDnowReadIDVizHelper;

import kotlin.Unit;

public class IDnowNfcSupportedService extends IdnowAbstractService<DocumentSupportsNfcResponse> {

    public IDnowNfcSupportedService(IDnowSenderInterface sender) {
        super(sender);
    }

    private void sendNfcData() {
        boolean isNfcSupported = IDnowDataStorageManager.getInstance().getNfcChipSupport();

        // With a false flag, the request waits for the helper's callback, which reads the stored
        // flag again at that moment so the check's stored outcome is sent. With a true flag, the
        // request is sent at once.
        if (!isNfcSupported) {
            IDnowReadIDVizHelper.INSTANCE.checkIfDocumentSupportsNfc(IDnowOrchestrator.getAppContext(), () -> {
                sender.sendNfcSupportedRequest(currentState, sender.getNextRequestID(), IDnowDataStorageManager.getInstance().getNfcChipSupport());
                return Unit.INSTANCE;
            });
            return;
        }

        sender.sendNfcSupportedRequest(currentState, sender.getNextRequestID(), IDnowDataStorageManager.getInstance().getNfcChipSupport());
    }

    @Override
    public IDnowResponseWrapper<DocumentSupportsNfcResponse> onResult(WebSocketResponse result) {
        result.toString();
        return super.onResult(result);
    }

    @Override
    public void onStart(IDnowStartStateData startData) {
        this.currentState = startData.getState();
        sendNfcData();
    }
}
