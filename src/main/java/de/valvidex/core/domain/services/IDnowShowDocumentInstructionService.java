/*
 * Runs the additional-document instruction step: onStart records a start event, stores the step
 * state in the inherited currentState and sends the instruction request through the shared sender.
 * onResult records a finish event and leaves the wrapping of the socket response to the base
 * class.
 */
package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.additionalDocument.DocumentInstructionResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

import app.idnow.support.InsightsTracker;

/**
 * Requests the additional document instruction step
 */
public class IDnowShowDocumentInstructionService extends IdnowAbstractService<DocumentInstructionResponse>
{
    /**
     * IDnowShowDocumentInstructionService constructor
     *
     * @param idsi
     *            SenderInterface
     */
    public IDnowShowDocumentInstructionService(IDnowSenderInterface idsi)
    {
        super(idsi);
    }

    private void sendShowDocumentInstruction()
    {
        // Reads the state that onStart stores, so it must run after currentState is assigned. Each
        // request takes a fresh ID from the sender.
        sender.sendShowDocumentInstructionRequest(sender.getNextRequestID(), currentState);
    }

    @Override
    public IDnowResponseWrapper<DocumentInstructionResponse> onResult(WebSocketResponse wr) {
        InsightsTracker.recordEvent2("Document Instruction finished*");
        return super.onResult(wr);
    }

    @Override
    public void onStart(IDnowStartStateData stateData)
    {
        InsightsTracker.recordEvent2("Document Instruction started*");
		currentState = stateData.getState();
        sendShowDocumentInstruction();
    }
}
