/*
 * Builds the CLASSIFICATION request, whose payload joins an image, its corner positions and a top
 * value. The session state comes from the caller or from the JSON state property and goes to the
 * base request unchanged, while the version is taken from Version.getCurrent().
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class ClassificationRequest extends WebSocketRequest<ClassificationRequest.Data> {

    @JsonCreator
    public ClassificationRequest(@JsonProperty("id") int id,
                                 @JsonProperty("token") String token,
                                 @JsonProperty("state") SessionState state,
                                 @JsonProperty("data") Data data) {
        super(id, Command.CLASSIFICATION, Version.getCurrent(), token, data, state);
    }


    public static class Data implements DataPayload {

        /**
         * Package-visible so other classes here can refer to the same top key.
         */
        static final String FIELD_TOP = "top";

        @JsonProperty("corners")
        private final Corners corners;
        /**
         * Jackson writes a byte array as one Base64 string, so the image travels as text inside
         * the JSON.
         */
        @JsonProperty("image")
        private final byte[] image;
        @JsonProperty(FIELD_TOP)
        private final int top;

        @JsonCreator
        public Data(@JsonProperty("corners") Corners corners,
                    @JsonProperty(FIELD_TOP) int top,
                    @JsonProperty("image") byte[] image) {
            this.corners = corners;
            this.top = top;
            this.image = image;
        }

        public Corners getCorners() {
            return corners;
        }

        public byte[] getImage() {
            return image;
        }

        public int getTop() {
            return top;
        }

        /**
         * The image bytes are left out, so the string stays short even for large pictures; a null
         * corners value prints as null.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "corners=" + corners +
                    ", top=" + top +
                    '}';
        }
    }
}
