package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

import java.util.List;

/**
 * The result of a FaceTec liveness session: the face map and its audit trail images.
 */
public class FaceTecLivenessRequest extends WebSocketRequest<FaceTecLivenessRequest.Data> {

    /**
     * Protected; RequestFactory builds this and fills the audit trail list.
     */
    @JsonCreator
    protected FaceTecLivenessRequest(@JsonProperty("id") int id,
                                     @JsonProperty("token") String token,
                                     @JsonProperty("state") SessionState state,
                                     @JsonProperty("data") Data data) {
        super(id, Command.FACETEC_LIVENESS, Version.getCurrent(), token, data, state);
    }

    /**
     * The face map and the audit trail images of the session, as the FaceTec result gave them.
     */
    public static class Data implements DataPayload {

        @JsonProperty("faceMap")
        private final String faceMap;
        /**
         * When built by RequestFactory this holds up to six non-null images, in slot order. It may
         * be empty but is never null.
         */
        @JsonProperty("auditTrail")
        private final List<byte[]> auditTrail;
        /**
         * This may be null and is sent separately from the six-image list.
         */
        @JsonProperty("lowQualityAuditTrail")
        private final byte[] lowQualityAuditTrail;

        @JsonCreator
        public Data(@JsonProperty("faceMap") String faceMap,
                    @JsonProperty("auditTrail") List<byte[]> auditTrail,
                    @JsonProperty("lowQualityAuditTrail") byte[] lowQualityAuditTrail) {
            this.faceMap = faceMap;
            this.auditTrail = auditTrail;
            this.lowQualityAuditTrail = lowQualityAuditTrail;
        }

        public String getFaceMap() {
            return faceMap;
        }

        public List<byte[]> getAuditTrail() {
            return auditTrail;
        }

        public byte[] getLowQualityAuditTrail() {
            return lowQualityAuditTrail;
        }

        @Override
        public String toString() {
            // Reports only presence and counts, so face map and image bytes stay out of logs.
            // auditTrail must not be null, or size() throws.
            return "Data{faceMap present?" + (faceMap != null) + ", auditTrail images=" + auditTrail.size()
                    + ", lowQualityAuditTrail present?" + (lowQualityAuditTrail != null) + '}';
        }
    }
}
