/*
 * FINISH request without a payload whose state is PROCESSING_DATA both in the DefaultState
 * annotation and in the value given to the base constructor.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

@DefaultState(state = SessionState.PROCESSING_DATA)
public class FinishRequest extends WebSocketRequest<DataPayload> {

    @JsonCreator
    protected FinishRequest(@JsonProperty("id") int id,
                            @JsonProperty("token") String token) {
        // The JSON carries no state property here, so built and deserialized instances hold the
        // same state.
        super(id, Command.FINISH, Version.getCurrent(), token, null, SessionState.PROCESSING_DATA);
    }
}
