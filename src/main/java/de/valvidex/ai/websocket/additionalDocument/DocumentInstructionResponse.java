package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Reply to the instruction step of an additional document.
 */
public class DocumentInstructionResponse extends WebSocketResponse<DataPayload> {

    /**
     * No payload, so data is always null. The command is fixed to SHOW_DOCUMENT_INSTRUCTION, since
     * the constructor reads no command from the message.
     */
    @JsonCreator
    public DocumentInstructionResponse(@JsonProperty("id") int id,
            @JsonProperty("token") String token,
            @JsonProperty("next_state") SessionState nextState) {
        super(id, Command.SHOW_DOCUMENT_INSTRUCTION, Version.getCurrent(), token, null, nextState);
    }
}
