package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Whether the user accepted the captured image of an additional document, and which image.
 */
public class DocumentImageConfirmationRequest extends WebSocketRequest<DocumentImageConfirmationRequest.Data> {

    /**
     * Protected, so callers outside the package go through RequestFactory.
     */
    @JsonCreator
    protected DocumentImageConfirmationRequest(@JsonProperty("id") int id,
                                               @JsonProperty("token") String token,
                                               @JsonProperty("state") SessionState state,
                                               @JsonProperty("data") Data data) {
        super(id, Command.DOCUMENT_IMAGE_CONFIRMATION, Version.getCurrent(), token, data, state);
    }

    public static class Data implements DataPayload {

        @JsonProperty("confirmed")
        private final boolean confirmed;
        /**
         * This is an int, while ImageRequest.Data uses a Long. A missing key deserializes to 0,
         * never null.
         */
        @JsonProperty("image_id")
        private final int imageId;

        /**
         * A missing "confirmed" key reads as false, so absence means rejected.
         */
        @JsonCreator
        public Data(@JsonProperty("confirmed") boolean confirmed,
                    @JsonProperty("image_id") int imageId) {
            this.confirmed = confirmed;
            this.imageId = imageId;
        }

        public boolean isConfirmed() {
            return confirmed;
        }

        public int getImageId() {
            return imageId;
        }

        @Override
        public String toString() {
            return "Data{confirmed=" + confirmed + ", imageId=" + imageId + '}';
        }
    }
}
