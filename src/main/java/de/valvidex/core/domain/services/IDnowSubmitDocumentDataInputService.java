/*
 * Submits the user's entries for an additional document. onStart stores the step state, takes the
 * list of user input results from the start data and sends both with a new request ID. onResult
 * records a finish event and leaves response wrapping to the base class.
 */
package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataResponse;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.data.dto.socket.IDnowStartSubmitUserInputData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

import java.util.List;

import app.idnow.support.InsightsTracker;

public class IDnowSubmitDocumentDataInputService extends IdnowAbstractService<SaveDocumentDataResponse> {
    /**
     * User input fields
     */
    private List<UserInputResult> userInputFields;

    /**
     * The IDnowSubmitDocumentDataInputService constructor
     *
     * @param idsi IDnowSenderInterface
     */
    public IDnowSubmitDocumentDataInputService(IDnowSenderInterface idsi) {
        super(idsi);
    }

    /**
     * Send submit user input service request
     */
    private void sendSubmitDocumentInput() {
        sender.sendSubmitUserInputRequest(currentState, userInputFields, sender.getNextRequestID());
    }

    @Override
    public IDnowResponseWrapper<SaveDocumentDataResponse> onResult(WebSocketResponse wr) {
        InsightsTracker.recordEvent2("Submit User Input finished*");
        return super.onResult(wr);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        InsightsTracker.recordEvent2("Submit User Input started*");
		currentState = stateData.getState();
        // Both casts require stateData to be an IDnowStartSubmitUserInputData whose payload is its
        // Data type. Any other start data throws ClassCastException before the request is sent.
        userInputFields = ((IDnowStartSubmitUserInputData.Data) ((IDnowStartSubmitUserInputData) stateData).getData()).getUserInputList();
        sendSubmitDocumentInput();
    }
}
