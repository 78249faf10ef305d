/*
 * Message that asks the server to abort, sent with the ABORT command and a payload holding one
 * reason string. Jackson rebuilds it from the id, token and data properties through the protected
 * annotated constructor, and the version is taken from Version.getCurrent().
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

@DefaultState(state = SessionState.NONE)
public class AbortRequest extends WebSocketRequest<AbortRequest.Data> {

    @JsonCreator
    protected AbortRequest(@JsonProperty("id") int id,
                           @JsonProperty("token") String token,
                           @JsonProperty("data") Data data) {
        // No state is passed here, so the base request gets null; the DefaultState annotation on
        // the class names NONE instead.
        super(id, Command.ABORT, Version.getCurrent(), token, data, null);
    }


    public static class Data implements DataPayload {
        /**
         * One constant feeds both the field annotation and the creator parameter, so both bind the
         * same reason key.
         */
        private static final String REASON = "reason";

        @JsonProperty(AbortRequest.Data.REASON)
        private final String reason;

        @JsonCreator
        public Data(@JsonProperty(AbortRequest.Data.REASON) String reason) {
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "AbortRequestData{" +
                    "reason=" + reason +
                    '}';
        }
    }
}
