/*
 * Defines the server's reply to an OCR confirmation, tagged with the OCR confirmation command and
 * the current version, holding the session token and next session state but no payload.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Response to an {@link OcrConfirmationRequest}; it carries no data.
 */
public class OcrConfirmationResponse extends WebSocketResponse<DataPayload> {

    protected OcrConfirmationResponse(@JsonProperty("id") int id,
                                      @JsonProperty("token") String token,
                                      @JsonProperty("next_state") SessionState nextState) {
        // The payload is always null, so only the token and next state carry information.
        super(id, Command.OCR_CONFIRMATION, Version.getCurrent(), token, null, nextState);
    }
}
