/*
 * Reply to a COMPARISON request, whose payload is a single boolean result; Jackson fills it from
 * id, token, next_state and data.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

public class FaceComparisonResponse extends WebSocketResponse<FaceComparisonResponse.Data> {

    @JsonCreator
    public FaceComparisonResponse(@JsonProperty("id") int id,
                                  @JsonProperty("token") String token,
                                  @JsonProperty("next_state") SessionState state,
                                  @JsonProperty("data") Data data) {
        // The command is set here, not read from the JSON, so every instance is tagged COMPARISON.
        super(id, Command.COMPARISON, Version.getCurrent(), token, data, state);
    }


    public static class Data implements DataPayload {

        @JsonProperty("result")
        private final boolean result;

        /**
         * A missing result key gives false under Jackson's default settings, so absence cannot be
         * told apart from an explicit false.
         */
        @JsonCreator
        public Data(@JsonProperty("result") boolean result) {
            this.result = result;
        }

        public boolean getResult() {
            return result;
        }

        @Override
        public String toString() {
            return "FaceComparisonResponse{" +
                    "result=" + result +
                    '}';
        }
    }
}
