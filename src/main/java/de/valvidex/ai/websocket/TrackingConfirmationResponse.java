/*
 * Outbound reply to a tracking confirmation that carries no payload, only the id, the token and
 * the session state to move to next.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

public class TrackingConfirmationResponse extends WebSocketResponse<DataPayload> {

    /**
     * Data is always passed as null, so this response never has a payload. The token must be
     * non-null because the base constructor rejects null.
     */
    protected TrackingConfirmationResponse(@JsonProperty("id") int a_id,
                                           @JsonProperty("token") String a_token,
                                           @JsonProperty(value = "next_state") SessionState a_nextState) {
        super(a_id, Command.TRACKING_CONFIRMATION, Version.getCurrent(), a_token, null, a_nextState);
    }

}
