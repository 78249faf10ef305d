/*
 * Face comparison request without a payload: the command is fixed to COMPARISON, data is null, and
 * only the id, token and the caller's session state vary.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class FaceComparisonRequest extends WebSocketRequest<DataPayload> {

    /**
     * Protected, so plain code outside this package and its subclasses cannot call it directly.
     */
    @JsonCreator
    protected FaceComparisonRequest(@JsonProperty("id") int id,
                                    @JsonProperty("token") String token,
                                    @JsonProperty("state") SessionState state) {
        super(id, Command.COMPARISON, Version.getCurrent(), token, null, state);
    }
}
