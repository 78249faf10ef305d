/*
 * Starts the Emirates NFC component step. onStart stores the given state and immediately sends a
 * start request, built by RequestFactory from the sender's id, its session token and that state.
 * onResult delegates to the base class, which wraps the response with the stored state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.emiratesnfc.StartEmiratesNfcComponentResponse;
import de.valvidex.core.dto.IDnowResponseWrapper;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.network.MessageSender;
import de.valvidex.core.network.WebSocketSender;

class IDnowStartEmiratesNfcComponentService extends IdnowAbstractService<StartEmiratesNfcComponentResponse> {
    /**
     * Requires sender to be a WebSocketSender; the constructor accepts any MessageSender, so
     * another implementation throws ClassCastException here.
     */
    private void sendNfcData() {
        ((WebSocketSender) sender).send(
                RequestFactory.createStartEmiratesNfcComponentRequest(
                        ((WebSocketSender) sender).getId(),
                        ((WebSocketSender) sender).sessionToken,
                        currentState
                ),
                currentState
        );
    }

    @Override
    public IDnowResponseWrapper<StartEmiratesNfcComponentResponse> onResult(WebSocketResponse response) {
        response.toString();
        return super.onResult(response);
    }

    @Override
    public void onStart(IDnowStartStateData data) {
        // The state must be stored before sending, because both the request and the send call read
        // currentState.
        currentState = data.getState();
        sendNfcData();
    }

    public IDnowStartEmiratesNfcComponentService(MessageSender sender) {
        super(sender);
    }
}
