package de.valvidex.ai.websocket.banktransfer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Reply to the end of the bank transfer.
 */
public class BankTransferEndResponse extends WebSocketResponse<DataPayload> {

    /**
     * No payload, so data is always null. Only id, token and next_state are read from the message.
     */
    @JsonCreator
    public BankTransferEndResponse(@JsonProperty("id") int id,
            @JsonProperty("token") String token,
            @JsonProperty("next_state") SessionState nextState) {
        super(id, Command.BANKTRANSFER_END, Version.getCurrent(), token, null, nextState);
    }
}
