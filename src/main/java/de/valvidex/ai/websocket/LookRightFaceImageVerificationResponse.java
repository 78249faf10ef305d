package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Response to a look-right face image verification.
 */
public class LookRightFaceImageVerificationResponse extends WebSocketResponse<LookRightFaceImageVerificationResponse.Data> {

    /**
     * Creates a response that carries the result of the look-right face image verification.
     *
     * @param id        unsigned integer: sequence number of request and response
     * @param token     a token that defines the allocated session
     * @param nextState the next state that will be entered
     * @param data      the response data
     */
    @JsonCreator
    public LookRightFaceImageVerificationResponse(@JsonProperty("id") int id,
                                                  @JsonProperty("token") String token,
                                                  @JsonProperty("next_state") SessionState nextState,
                                                  @JsonProperty("data") Data data) {
        // The command and protocol version are fixed here rather than read from JSON, so a decoded
        // response always reports LOOKRIGHT_IMAGE_VERIFICATION and the current version whatever
        // the sender wrote.
        super(id, Command.LOOKRIGHT_IMAGE_VERIFICATION, Version.getCurrent(), token, data, nextState);
    }

    /**
     * The class {@link Data} is the payload of this response.
     * It contains the verification result and a message.
     */
    public static class Data implements DataPayload {
        /**
         * Serialized as "result"; Jackson maps an absent "result" to false, so a missing field
         * reads as a failed verification.
         */
        @JsonProperty("result")
        private final boolean result;
        @JsonProperty("message")
        private final String message;

        @JsonCreator
        public Data(@JsonProperty("result") boolean result, @JsonProperty("message") String message) {
            this.result = result;
            this.message = message;
        }

        public String getMessage() { return message; }
        public boolean getResult() {
            return result;
        }

        @Override
        public String toString() {
            // The label names the outer response class, not Data, so log lines show which
            // verification produced the result.
            return "LookRightFaceImageVerificationResponse{" +
                    "result=" + result +
                    ", message=" + message +  "}";
        }
    }
}
