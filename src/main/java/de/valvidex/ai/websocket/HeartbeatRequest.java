/*
 * Keep-alive request carrying only an id and token: HEARTBEAT command, no payload and a null
 * state, while the class-level DefaultState names NONE.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

@DefaultState(state = SessionState.NONE)
public class HeartbeatRequest extends WebSocketRequest<DataPayload> {

    @JsonCreator
    protected HeartbeatRequest(@JsonProperty("id") int id,
                               @JsonProperty("token") String token) {
        // Both data and state are null, so the command and version are the only fields besides id
        // and token.
        super(id, Command.HEARTBEAT, Version.getCurrent(), token, null, null);
    }
}
