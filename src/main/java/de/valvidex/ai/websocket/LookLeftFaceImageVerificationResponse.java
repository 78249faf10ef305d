/*
 * Reply to the LOOKLEFT_IMAGE_VERIFICATION command, with a boolean outcome and a message in its
 * payload. Jackson builds it from id, token, next_state and data, while the constructor fixes the
 * command and takes the version from Version.getCurrent().
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

public class LookLeftFaceImageVerificationResponse extends WebSocketResponse<LookLeftFaceImageVerificationResponse.Data> {

    @JsonCreator
    public LookLeftFaceImageVerificationResponse(
            @JsonProperty("id") int id,
            @JsonProperty("token") String token,
            @JsonProperty("next_state") SessionState state,
            @JsonProperty("data") Data data) {
        // The next_state value from the JSON becomes the base class's state argument.
        super(id, Command.LOOKLEFT_IMAGE_VERIFICATION, Version.getCurrent(), token, data, state);
    }


    public static class Data implements DataPayload {
        @JsonProperty("result")
        private final boolean result;
        @JsonProperty("message")
        private final String message;

        /**
         * Under Jackson's default settings a missing result key gives false and a missing message
         * stays null, so getResult() returns false for a reply without result.
         */
        @JsonCreator
        public Data(
                @JsonProperty("result") boolean result,
                @JsonProperty("message") String message) {
            this.result = result;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public boolean getResult() {
            return result;
        }

        @Override
        public String toString() {
            // Example: a failing reply with message "x" prints
            // LookLeftFaceImageVerificationResponse{result=false, message=x}.
            return "LookLeftFaceImageVerificationResponse{" +
                    "result=" + result +
                    ", message=" + message +
                    '}';
        }
    }
}
