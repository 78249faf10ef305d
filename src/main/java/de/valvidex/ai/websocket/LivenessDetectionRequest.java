/*
 * Liveness detection request without a payload: the command is fixed to LIVE_DETECTION, data is
 * null, and the session state comes from the caller or from the JSON state property.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class LivenessDetectionRequest extends WebSocketRequest<DataPayload> {

    @JsonCreator
    protected LivenessDetectionRequest(@JsonProperty("id") int id,
                                       @JsonProperty("token") String token,
                                       @JsonProperty("state") SessionState state) {
        // Only id, token and state vary; the version comes from Version.getCurrent().
        super(id, Command.LIVE_DETECTION, Version.getCurrent(), token, null, state);
    }
}
