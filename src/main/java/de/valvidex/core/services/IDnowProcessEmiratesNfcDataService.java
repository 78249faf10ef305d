/*
 * Forwards the Emirates card's public NFC data to the server when its state starts. onStart
 * expects start data of type IDnowProcessEmiratesNfcStartData, stores its state and sends the card
 * data in a request built by RequestFactory over the inherited sender, which must be a
 * WebSocketSender. The reply is handed to IdnowAbstractService unchanged.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.emiratesnfc.EmiratesNfcDataProcessResponse;
import de.valvidex.core.dto.IDnowProcessEmiratesNfcStartData;
import de.valvidex.core.dto.IDnowResponseWrapper;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.network.MessageSender;
import de.valvidex.core.network.WebSocketSender;

class IDnowProcessEmiratesNfcDataService extends IdnowAbstractService<EmiratesNfcDataProcessResponse> {
    private void sendNfcData(String cardPublicData) {
        // The cast requires the sender passed to the constructor to be a WebSocketSender, which
        // supplies the request ID and session token.
        WebSocketSender webSocketSender = (WebSocketSender) sender;
        webSocketSender.send(
                RequestFactory.createEmiratesNfcDataProcessRequest(
                        webSocketSender.nextRequestId(),
                        webSocketSender.sessionToken,
                        currentState,
                        cardPublicData
                ),
                currentState
        );
    }

    @Override
    public IDnowResponseWrapper<EmiratesNfcDataProcessResponse> onResult(WebSocketResponse data) {
        data.toString();
        return super.onResult(data);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        // Any other start-data type throws a ClassCastException here, and so does any other inner
        // data type on the next line.
        IDnowProcessEmiratesNfcStartData startData = (IDnowProcessEmiratesNfcStartData) stateData;
        // The state is stored before sending because the request and the send call both use
        // currentState.
        currentState = startData.getState();
        sendNfcData(((IDnowProcessEmiratesNfcStartData.Data) startData.getData()).getCardPublicData());
    }

    public IDnowProcessEmiratesNfcDataService(MessageSender sender) {
        super(sender);
    }
}
