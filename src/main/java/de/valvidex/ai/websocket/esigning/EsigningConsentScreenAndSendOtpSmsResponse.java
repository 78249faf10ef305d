package de.valvidex.ai.websocket.esigning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Reply to the signing consent; the server has sent the OTP text message.
 */
public class EsigningConsentScreenAndSendOtpSmsResponse extends WebSocketResponse<DataPayload> {

    @JsonCreator
    public EsigningConsentScreenAndSendOtpSmsResponse(@JsonProperty("id") int id,
            @JsonProperty("token") String token,
            @JsonProperty("next_state") SessionState nextState) {
        // No payload, so data is always null. Command and version are fixed by this class rather
        // than read from the JSON.
        super(id, Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS, Version.getCurrent(), token, null, nextState);
    }
}
