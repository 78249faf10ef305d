/*
 * Request carrying a document scan string and up to three images. Unlike the other requests here,
 * its command is not fixed: it comes from the caller or from the JSON command property, while the
 * version is still taken from Version.getCurrent(). Payload fields are final and set once by the
 * creator, and the images are byte arrays that Jackson writes as Base64 text.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class FaceTecDocumentRequest extends WebSocketRequest<FaceTecDocumentRequest.Data> {

    @JsonCreator
    public FaceTecDocumentRequest(@JsonProperty("id") int id,
                                  @JsonProperty("command") Command command,
                                  @JsonProperty("token") String token,
                                  @JsonProperty("data") Data data,
                                  @JsonProperty("state") SessionState state) {
        // The command passes through as given, so this one class can serve whichever command the
        // caller names.
        super(id, command, Version.getCurrent(), token, data, state);
    }


    public static class Data implements DataPayload {

        private static final String IMAGE_1 = "image1";
        private static final String IMAGE_2 = "image2";
        private static final String IMAGE_3 = "image3";
        private static final String ID_SCAN = "id_scan";

        @JsonProperty(ID_SCAN)
        private final String idScan;

        /**
         * The literal equals IMAGE_1, which the creator parameter uses, so field and parameter
         * bind the same key; the same holds for image2 and image3.
         */
        @JsonProperty("image1")
        private final byte[] image1;

        @JsonProperty("image2")
        private final byte[] image2;

        @JsonProperty("image3")
        private final byte[] image3;

        @JsonCreator
        public Data(@JsonProperty(ID_SCAN) String idScan,
                    @JsonProperty(IMAGE_1) byte[] image1,
                    @JsonProperty(IMAGE_2) byte[] image2,
                    @JsonProperty(IMAGE_3) byte[] image3) {
            // Arrays are stored as given, not copied, and the getters return them directly, so
            // changing a returned array changes this payload.
            this.idScan = idScan;
            this.image1 = image1;
            this.image2 = image2;
            this.image3 = image3;
        }

        /**
         * Returns the stored id scan value.
         */
        public String getIdScan() {
            return idScan;
        }

        public byte[] getImage1() {
            return image1;
        }

        public byte[] getImage2() {
            return image2;
        }

        public byte[] getImage3() {
            return image3;
        }

        /**
         * Prints only presence flags, for example Data{idScan present?true, image1 present?false,
         * ...}, so neither the scan text nor the image bytes appear in the string.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "idScan present?" + (idScan != null) +
                    ", image1 present?" + (image1 != null) +
                    ", image2 present?" + (image2 != null) +
                    ", image3 present?" + (image3 != null) +
                    '}';
        }
    }
}
