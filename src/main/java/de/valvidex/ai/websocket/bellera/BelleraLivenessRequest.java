package de.valvidex.ai.websocket.bellera;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * The recorded Bellera liveness sessions and the name of the best scored file.
 */
public class BelleraLivenessRequest extends WebSocketRequest<BelleraLivenessRequest.Data> {

    @JsonCreator
    public BelleraLivenessRequest(@JsonProperty("id") int id,
                                  @JsonProperty("token") String token,
                                  @JsonProperty("state") SessionState state,
                                  @JsonProperty("data") Data data) {
        super(id, Command.BELLERA_LIVENESS, Version.getCurrent(), token, data, state);
    }

    public static class Data implements DataPayload {

        /**
         * sessions is one base64-decoded byte blob, not a list. maxScoreFile is kept as a plain
         * string.
         */
        @JsonProperty("sessions")
        private final byte[] sessions;
        @JsonProperty("maxScoreFile")
        private final String maxScoreFile;

        @JsonCreator
        public Data(@JsonProperty("sessions") byte[] sessions,
                    @JsonProperty("maxScoreFile") String maxScoreFile) {
            this.sessions = sessions;
            this.maxScoreFile = maxScoreFile;
        }

        public byte[] getSessions() {
            return sessions;
        }

        public String getMaxScoreFile() {
            return maxScoreFile;
        }

        @Override
        public String toString() {
            // Prints only the blob length, so the recording stays out of logs. A null blob shows
            // as 0.
            return "Data{sessions bytes=" + (sessions == null ? 0 : sessions.length) + ", maxScoreFile='"
                    + maxScoreFile + "'}";
        }
    }
}
