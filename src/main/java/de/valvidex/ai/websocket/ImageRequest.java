package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * One picture sent for a capture or verification step; the command is chosen by the caller, so
 * one class serves document capture, security feature, face images and additional documents.
 */
public class ImageRequest extends WebSocketRequest<ImageRequest.Data> {

    /**
     * This is the only request here whose command comes from the caller rather than being fixed by
     * the class.
     */
    @JsonCreator
    protected ImageRequest(@JsonProperty("id") int id,
                           @JsonProperty("command") Command command,
                           @JsonProperty("token") String token,
                           @JsonProperty("state") SessionState state,
                           @JsonProperty("data") Data data) {
        super(id, command, Version.getCurrent(), token, data, state);
    }

    /**
     * Corners and image id are null where the step has none.
     */
    public static class Data implements DataPayload {

        @JsonProperty("image")
        private final byte[] image;
        @JsonProperty("corners")
        private final Corners corners;
        /**
         * A Long so it can be absent. Among the factory methods only the security feature request
         * sets it.
         */
        @JsonProperty("image_id")
        private final Long imageId;

        @JsonCreator
        public Data(@JsonProperty("image") byte[] image,
                    @JsonProperty("corners") Corners corners,
                    @JsonProperty("image_id") Long imageId) {
            // The image array is kept as given, not copied.
            this.image = image;
            this.corners = corners;
            this.imageId = imageId;
        }

        public byte[] getImage() {
            return image;
        }

        public Corners getCorners() {
            return corners;
        }

        public Long getImageId() {
            return imageId;
        }

        @Override
        public String toString() {
            // Logs the byte count, 0 for a null image, never the image content.
            return "Data{image bytes=" + (image == null ? 0 : image.length) + ", corners=" + corners
                    + ", imageId=" + imageId + '}';
        }
    }
}
