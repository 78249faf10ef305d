/*
 * Asks the server to show the security-feature document instruction for the current state and logs
 * analytics events at the start and the end. onStart records a start event, stores the state and
 * sends an instruction request through the inherited sender, which must be a WebSocketSender.
 * onResult records a finish event and lets IdnowAbstractService wrap the reply.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SecurityFeatureShowFrontInstructionResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.IDnowResponseWrapper;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.network.MessageSender;
import de.valvidex.core.network.WebSocketSender;
import de.valvidex.core.util.AnalyticsTracker;

public class IDnowSecurityFeatureInstructionService extends IdnowAbstractService<SecurityFeatureShowFrontInstructionResponse> {
    private void sendShowDocumentInstruction() {
        WebSocketSender webSocketSender = (WebSocketSender) sender;
        webSocketSender.send(RequestFactory.createInstructionRequest(webSocketSender.nextRequestId(), webSocketSender.sessionToken, currentState), currentState);
    }

    @Override
    public IDnowResponseWrapper<SecurityFeatureShowFrontInstructionResponse> onResult(WebSocketResponse data) {
        // Logged for every reply, before the base class wraps it.
        AnalyticsTracker.track("SF Instruction finished*");
        return super.onResult(data);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        AnalyticsTracker.track("SF Instruction started*");
        // Stored before sending, since the instruction request is built from currentState.
        currentState = stateData.getState();
        sendShowDocumentInstruction();
    }

    public IDnowSecurityFeatureInstructionService(MessageSender sender) {
        super(sender);
    }
}
