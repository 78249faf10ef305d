package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Reply to the security feature instruction: how long the following step may take.
 */
public class SecurityFeatureShowFrontInstructionResponse extends WebSocketResponse<SecurityFeatureShowFrontInstructionResponse.Data> {

    @JsonCreator
    public SecurityFeatureShowFrontInstructionResponse(@JsonProperty("id") int id,
            @JsonProperty("token") String token,
            @JsonProperty("next_state") SessionState nextState,
            @JsonProperty("data") Data data) {
        // This must be the same command createInstructionRequest picks for the front security
        // instruction, or the reply can't be matched.
        super(id, Command.SHOW_SECURITY_FEATURE_INSTRUCTION, Version.getCurrent(), token, data, nextState);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * In seconds. A missing key reads as 0 with Jackson's default handling.
         */
        @JsonProperty("timeoutSeconds")
        private final int timeoutSeconds;

        @JsonCreator
        public Data(@JsonProperty("timeoutSeconds") int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
        }

        public int getTimeoutSeconds() {
            return timeoutSeconds;
        }

        @Override
        public String toString() {
            return "Data{" + "timeoutSeconds=" + timeoutSeconds + "}";
        }
    }
}
