/*
 * Submits user-entered document data. onStart logs the start, records the state, takes the user
 * input list out of the start data, and sends a save request with that list, the sender's id and
 * its session token. onResult logs completion and lets the base class wrap the response with the
 * stored state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataResponse;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.IDnowResponseWrapper;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.dto.IDnowStartSubmitUserInputData;
import de.valvidex.core.network.MessageSender;
import de.valvidex.core.network.WebSocketSender;
import de.valvidex.core.util.AnalyticsTracker;

import java.util.List;

public class IDnowSubmitDocumentDataInputService extends IdnowAbstractService<SaveDocumentDataResponse> {

    /**
     * Set by onStart and read by sendSubmitDocumentInput; it stays null until onStart runs.
     */
    private List<UserInputResult> userInputFields;
    private void sendSubmitDocumentInput() {
        ((WebSocketSender) sender).send(
                RequestFactory.createSaveDocumentDataRequest(
                        ((WebSocketSender) sender).getId(),
                        ((WebSocketSender) sender).sessionToken,
                        currentState,
                        userInputFields),
                currentState);
    }

    @Override
    public IDnowResponseWrapper<SaveDocumentDataResponse> onResult(WebSocketResponse response) {
        AnalyticsTracker.log("Submit User Input finished*");
        return super.onResult(response);
    }

    @Override
    public void onStart(IDnowStartStateData data) {
        AnalyticsTracker.log("Submit User Input started*");
        currentState = data.getState();
        // Both casts require the start data to be an IDnowStartSubmitUserInputData whose getData
        // returns its nested Data type; otherwise a ClassCastException is thrown before any
        // request is sent.
        userInputFields = ((IDnowStartSubmitUserInputData.Data)((IDnowStartSubmitUserInputData) data).getData()).getUserInputList();
        sendSubmitDocumentInput();
    }

    public IDnowSubmitDocumentDataInputService(MessageSender sender) {
        super(sender);
    }
}
