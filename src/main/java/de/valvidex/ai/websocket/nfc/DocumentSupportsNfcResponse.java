package de.valvidex.ai.websocket.nfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Reply to the report whether the document has an NFC chip.
 */
public class DocumentSupportsNfcResponse extends WebSocketResponse<DataPayload> {

    @JsonCreator
    public DocumentSupportsNfcResponse(@JsonProperty("id") int id,
            @JsonProperty("token") String token,
            @JsonProperty("next_state") SessionState nextState) {
        // No payload, so data is always null; the reply carries only id, token and the next state.
        // Command and version are fixed here.
        super(id, Command.DOCUMENT_SUPPORTS_NFC, Version.getCurrent(), token, null, nextState);
    }
}
