/*
 * Runs the security-feature instruction step. onStart records a start event, takes the session
 * state from the start data and sends an instruction request for it through the inherited sender.
 * onResult records a finish event before handing the response to the base class.
 */
package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.SecurityFeatureShowFrontInstructionResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

import app.idnow.support.InsightsTracker;

public class IDnowSecurityFeatureInstructionService extends IdnowAbstractService<SecurityFeatureShowFrontInstructionResponse> {

    public IDnowSecurityFeatureInstructionService(IDnowSenderInterface mSender) {
        super(mSender);
    }

    private void sendShowDocumentInstruction() {
        sender.sendInstructionRequest(currentState);
    }

    @Override
    public IDnowResponseWrapper<SecurityFeatureShowFrontInstructionResponse> onResult(WebSocketResponse response) {
        InsightsTracker.recordEvent2("SF Instruction finished*");
        return super.onResult(response);
    }

    @Override
    public void onStart(IDnowStartStateData startData) {
        InsightsTracker.recordEvent2("SF Instruction started*");

        // This must be set before sending, because the instruction request is built from
        // currentState.
        currentState = startData.getState();
        sendShowDocumentInstruction();
    }
}
