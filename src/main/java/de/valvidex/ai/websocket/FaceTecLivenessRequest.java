package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * The result of a FaceTec liveness session: its audit trail and the captured files.
 */
public class FaceTecLivenessRequest extends WebSocketRequest<FaceTecLivenessRequest.Data> {

    @JsonCreator
    protected FaceTecLivenessRequest(@JsonProperty("id") int id,
                                     @JsonProperty("token") String token,
                                     @JsonProperty("state") SessionState state,
                                     @JsonProperty("data") Data data) {
        super(id, Command.FACETEC_LIVENESS, Version.getCurrent(), token, data, state);
    }

    public static class Data implements DataPayload {

        @JsonProperty("auditTrail")
        private final String auditTrail;
        @JsonProperty("audioTrail")
        private final byte[] audioTrail;
        @JsonProperty("session")
        private final byte[] session;
        @JsonProperty("frontImage")
        private final byte[] frontImage;
        @JsonProperty("resourceFileIq")
        private final byte[] resourceFileIq;
        @JsonProperty("resourceFileNist")
        private final byte[] resourceFileNist;
        @JsonProperty("audioAuditTrail")
        private final byte[] audioAuditTrail;
        @JsonProperty("gait")
        private final byte[] gait;
        @JsonProperty("voice")
        private final byte[] voice;

        @JsonCreator
        public Data(@JsonProperty("auditTrail") String auditTrail,
                    @JsonProperty("audioTrail") byte[] audioTrail,
                    @JsonProperty("session") byte[] session,
                    @JsonProperty("frontImage") byte[] frontImage,
                    @JsonProperty("resourceFileIq") byte[] resourceFileIq,
                    @JsonProperty("resourceFileNist") byte[] resourceFileNist,
                    @JsonProperty("audioAuditTrail") byte[] audioAuditTrail,
                    @JsonProperty("gait") byte[] gait,
                    @JsonProperty("voice") byte[] voice) {
            this.auditTrail = auditTrail;
            this.audioTrail = audioTrail;
            this.session = session;
            this.frontImage = frontImage;
            this.resourceFileIq = resourceFileIq;
            this.resourceFileNist = resourceFileNist;
            this.audioAuditTrail = audioAuditTrail;
            this.gait = gait;
            this.voice = voice;
        }

        public String getAuditTrail() {
            return auditTrail;
        }

        public byte[] getSession() {
            return session;
        }

        public byte[] getFrontImage() {
            return frontImage;
        }

        @Override
        public String toString() {
            return "Data{auditTrail present?" + (auditTrail != null) + ", session present?" + (session != null)
                    + ", frontImage present?" + (frontImage != null) + '}';
        }
    }
}
