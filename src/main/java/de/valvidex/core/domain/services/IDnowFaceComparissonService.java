package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.FaceComparisonResponse;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

/**
 * Asks the server to compare the selfie with the document photo.
 */
public class IDnowFaceComparissonService extends IdnowAbstractService<FaceComparisonResponse> {

    public IDnowFaceComparissonService(IDnowSenderInterface sender) {
        super(sender);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        // The state is stored before sending, so currentState names this step as soon as the
        // request is out.
        currentState = stateData.getState();
        // Each start takes a new request id, so a retried comparison does not reuse the old one.
        sender.sendComparisonRequest(currentState, sender.getNextRequestID());
    }
}
