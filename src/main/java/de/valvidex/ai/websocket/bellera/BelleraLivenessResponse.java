package de.valvidex.ai.websocket.bellera;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Reply to the uploaded Bellera liveness recording.
 */
public class BelleraLivenessResponse extends WebSocketResponse<DataPayload> {

    /**
     * Empty reply: data is always null. Only id, token and next_state are taken from the message.
     */
    @JsonCreator
    public BelleraLivenessResponse(@JsonProperty("id") int id,
            @JsonProperty("token") String token,
            @JsonProperty("next_state") SessionState nextState) {
        super(id, Command.BELLERA_LIVENESS, Version.getCurrent(), token, null, nextState);
    }
}
