package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Reply to a FaceTec liveness upload: whether the server processed it and the blob to hand back to the FaceTec session.
 */
public class FaceTecLivenessResponse extends WebSocketResponse<FaceTecLivenessResponse.Data> {

    @JsonCreator
    public FaceTecLivenessResponse(@JsonProperty("id") int id,
            @JsonProperty("token") String token,
            @JsonProperty("next_state") SessionState nextState,
            @JsonProperty("data") Data data) {
        super(id, Command.FACETEC_LIVENESS, Version.getCurrent(), token, data, nextState);
    }

    /**
     * Unknown server keys are skipped instead of failing the whole reply.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        @JsonProperty("scanResultBlob")
        private final String scanResultBlob;
        /**
         * A missing key reads as false, the same as "not processed".
         */
        @JsonProperty("wasProcessed")
        private final boolean wasProcessed;

        @JsonCreator
        public Data(@JsonProperty("scanResultBlob") String scanResultBlob,
                    @JsonProperty("wasProcessed") boolean wasProcessed) {
            // scanResultBlob may be null when the key is absent. It is returned unchanged for the
            // FaceTec session.
            this.scanResultBlob = scanResultBlob;
            this.wasProcessed = wasProcessed;
        }

        public String getScanResultBlob() {
            return scanResultBlob;
        }

        public boolean getWasProcessed() {
            return wasProcessed;
        }

        @Override
        public String toString() {
            return "Data{" + "scanResultBlob=" + scanResultBlob + ", " + "wasProcessed=" + wasProcessed + "}";
        }
    }
}
