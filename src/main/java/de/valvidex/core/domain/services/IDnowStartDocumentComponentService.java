/*
 * Starts the additional-document component. onStart stores the step state and asks the server to
 * start the component. onResult records a finish event, lets the base class wrap the response,
 * then copies the document type from the response data into the shared IDnowDataStorageManager
 * singleton, where other code can read it.
 */
package de.valvidex.core.domain.services;

import androidx.annotation.NonNull;

import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;

import app.idnow.support.InsightsTracker;

public class IDnowStartDocumentComponentService extends IdnowAbstractService<StartDocumentComponentResponse> {

    /**
     * The IDnowStartDocumentComponentService constructor
     *
     * @param idsi SenderInterface
     */
    public IDnowStartDocumentComponentService(@NonNull IDnowSenderInterface idsi) {
        super(idsi);
    }

    /**
     * Request the server to start the additional document component
     */
    private void sendStartDocumentComponent() {
        sender.sendStartDocumentComponentRequest(sender.getNextRequestID(), currentState);
    }

    @Override
    public IDnowResponseWrapper<StartDocumentComponentResponse> onResult(WebSocketResponse wr) {
        InsightsTracker.recordEvent2("Start Document Component finished*");
        IDnowResponseWrapper<StartDocumentComponentResponse> resultData = super.onResult(wr);
        // The chain getResponse().getData().getDocumentType() is not null-checked, so a wrapper
        // without a response or data throws NullPointerException before anything is returned.
        IDnowDataStorageManager.getInstance().setAddtionDocumentType(resultData.getResponse().getData()
                .getDocumentType());

        return resultData;
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        InsightsTracker.recordEvent2("Start Document Component started*");
		currentState = stateData.getState();
        sendStartDocumentComponent();
    }
}
