/*
 * Server reply to FINISH whose payload reports, in one boolean, whether the session is finished;
 * id, token, next_state and data are read by the annotated constructor.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

public class FinishResponse extends WebSocketResponse<FinishResponse.Data> {

    @JsonCreator
    public FinishResponse(@JsonProperty("id") int id,
                          @JsonProperty("token") String token,
                          @JsonProperty("next_state") SessionState state,
                          @JsonProperty("data") Data data) {
        super(id, Command.FINISH, Version.getCurrent(), token, data, state);
    }


    public static class Data implements DataPayload {

        /**
         * One constant names the finished key for both the field and the creator parameter.
         */
        private static final String FIELD_FINISHED = "finished";
        @JsonProperty(FIELD_FINISHED)
        private final boolean finished;

        /**
         * A missing finished key gives false under Jackson's default settings, so absence reads as
         * not finished.
         */
        @JsonCreator
        public Data(@JsonProperty(FIELD_FINISHED) boolean finished) {
            this.finished = finished;
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "finished=" + finished +
                    '}';
        }
    }
}
