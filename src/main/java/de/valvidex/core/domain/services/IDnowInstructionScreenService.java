package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

/**
 * Reports that an instruction screen (liveness, OCR, face comparison, FaceTec, Bellera) was shown, so the server names the next step.
 */
public class IDnowInstructionScreenService extends IdnowAbstractService<WebSocketResponse<?>> {

    public IDnowInstructionScreenService(IDnowSenderInterface sender) {
        super(sender);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        currentState = stateData.getState();
        // No request id is sent for this request, unlike the other services. The state alone
        // identifies which screen was shown.
        sender.sendInstructionRequest(currentState);
    }
}
