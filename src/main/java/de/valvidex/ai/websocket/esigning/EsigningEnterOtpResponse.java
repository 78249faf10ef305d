package de.valvidex.ai.websocket.esigning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Reply to the OTP entered for signing.
 */
public class EsigningEnterOtpResponse extends WebSocketResponse<DataPayload> {

    @JsonCreator
    public EsigningEnterOtpResponse(@JsonProperty("id") int id,
            @JsonProperty("token") String token,
            @JsonProperty("next_state") SessionState nextState) {
        // Carries no payload; id, token and next_state are all that is read. Command and version
        // are fixed here.
        super(id, Command.ESIGNING_ENTER_OTP, Version.getCurrent(), token, null, nextState);
    }
}
