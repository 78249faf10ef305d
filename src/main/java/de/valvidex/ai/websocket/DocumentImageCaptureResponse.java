package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Reply to a captured document image; the id tells which request it answers.
 */
public class DocumentImageCaptureResponse extends WebSocketResponse<DataPayload> {

    @JsonCreator
    public DocumentImageCaptureResponse(@JsonProperty("id") int id,
            @JsonProperty("token") String token,
            @JsonProperty("next_state") SessionState nextState) {
        // The payload is always null; only id, token and next state are read. The version is the
        // local current one, not taken from the JSON.
        super(id, Command.DOCUMENT_IMAGE_CAPTURE, Version.getCurrent(), token, null, nextState);
    }
}
