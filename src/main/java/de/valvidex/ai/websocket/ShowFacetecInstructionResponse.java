package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Reply to the FaceTec instruction: the session token the FaceTec session starts with.
 */
public class ShowFacetecInstructionResponse extends WebSocketResponse<ShowFacetecInstructionResponse.Data> {

    /**
     * Command and version are fixed here. The session state is read from next_state.
     */
    @JsonCreator
    public ShowFacetecInstructionResponse(@JsonProperty("id") int id,
            @JsonProperty("token") String token,
            @JsonProperty("next_state") SessionState nextState,
            @JsonProperty("data") Data data) {
        super(id, Command.SHOW_FACETEC_INSTRUCTION, Version.getCurrent(), token, data, nextState);
    }

    /**
     * Extra fields under data are ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        @JsonProperty("sessionToken")
        private final String sessionToken;

        /**
         * The token is kept exactly as sent and is null if the field is absent.
         */
        @JsonCreator
        public Data(@JsonProperty("sessionToken") String sessionToken) {
            this.sessionToken = sessionToken;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        @Override
        public String toString() {
            // The output includes the session token itself, so any logged Data carries it.
            return "Data{" + "sessionToken=" + sessionToken + "}";
        }
    }
}
