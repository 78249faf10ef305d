/*
 * Defines the request to reconnect to the session named by its token, tagged with the reconnect
 * command and current version and carrying no payload.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

@DefaultState(state = SessionState.NONE)
public class ReconnectRequest extends WebSocketRequest<DataPayload> {

    @JsonCreator
    protected ReconnectRequest(@JsonProperty("id") int id,
                               @JsonProperty("token") String token) {
        // The expected state is fixed to NONE, matching the DefaultState annotation, whatever the
        // caller sends.
        super(id, Command.RECONNECT, Version.getCurrent(), token, null, SessionState.NONE);
    }
}
