/*
 * Request that reports whether the liveness recording was confirmed, sent with the
 * LIVENESS_RECORDING_CONFIRMATION command, the caller's session state and a payload holding one
 * boolean.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class LivenessRecordingConfirmationRequest extends WebSocketRequest<LivenessRecordingConfirmationRequest.Data> {

    protected LivenessRecordingConfirmationRequest(@JsonProperty("id") int id,
                                                   @JsonProperty("token") String token,
                                                   @JsonProperty("state") SessionState state,
                                                   @JsonProperty("data") Data data) {
        // Command and version are fixed here; only id, token, state and the payload vary.
        super(id, Command.LIVENESS_RECORDING_CONFIRMATION, Version.getCurrent(), token, data, state);
    }


    public static class Data implements DataPayload {

        @JsonProperty("confirmed")
        private final boolean confirmed;

        /**
         * Jackson builds the payload through this creator; under its default settings a missing
         * confirmed key gives false.
         */
        @JsonCreator
        public Data(@JsonProperty("confirmed") boolean confirmed) {
            this.confirmed = confirmed;
        }

        public boolean isConfirmed() {
            return confirmed;
        }

        /**
         * Example: a confirmed payload prints Data{confirmed=true}.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "confirmed=" + confirmed +
                    '}';
        }
    }
}
