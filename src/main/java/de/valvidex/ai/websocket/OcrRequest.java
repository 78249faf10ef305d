package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * An OCR request sends the document image, its corner positions and classifications to the server.
 */
public class OcrRequest extends WebSocketRequest<OcrRequest.Data> {

    /**
     * @param id unsigned integer: sequence number of request and response
     * @param data the data payload of this request
     * @param token a token that defines which session will be used
     * @param nextState the state that is expected
     */
    @JsonCreator
    public OcrRequest(@JsonProperty("id") int id,
                      @JsonProperty("data") Data data,
                      @JsonProperty("token") String token,
                      @JsonProperty("state") SessionState nextState) {
        super(id, Command.OCR, Version.getCurrent(), token, data, nextState);
    }

    /**
     * Iterates on the ClassificationResults of the {@link Data}.
     *
     * @return the ClassificationResult with the highest probability in the ClassificationResult list.
     */
    @JsonIgnore
    public ClassificationResult getBestClassification() {

        // Stays null when the list is null or empty, so callers must handle a null best
        // classification.
        ClassificationResult result = null;

        // A null classification list is treated as empty instead of throwing.
        for (ClassificationResult classification : getData().getClassifications() != null ? getData().getClassifications() : new ArrayList<ClassificationResult>()) {

            // Seeding with the first element lets the comparison below run without a sentinel
            // probability.
            if (result == null) {
                result = classification;
            }

            // Using <= means ties go to the later entry; for probabilities 0.4, 0.7, 0.7 the
            // second 0.7 wins.
            if (result.getProbability() <= classification.getProbability()) {
                result = classification;
            }
        }

        return result;
    }

    /**
     * The class {@link Data} is the payload of this request.
     * It contains the image, the corners of the document, the classifications and the language.
     */
    public static class Data implements DataPayload {

        static final String FIELD_LANGUAGE = "language";

        @JsonProperty("image")
        private final byte[] image;
        @JsonProperty("corners")
        private final Corners corners;
        /**
         * Not final, unlike the other fields, and stored as given, so the caller's list is shared.
         */
        @JsonProperty("classifications")
        @SwiftType(type = "[ClassificationResult]")
        private List<ClassificationResult> classifications;
        @JsonProperty(FIELD_LANGUAGE)
        private final String language;

        @JsonCreator
        public Data(@JsonProperty("image") byte[] image,
                    @JsonProperty("corners") Corners corners,
                    @JsonProperty("classifications") List<ClassificationResult> classifications,
                    @JsonProperty(FIELD_LANGUAGE) String language) {
            this.image = image;
            this.corners = corners;
            this.classifications = classifications;
            this.language = language;
        }

        public List<ClassificationResult> getClassifications() {
            return classifications;
        }

        public Corners getCorners() {
            return corners;
        }

        public byte[] getImage() {
            return image;
        }

        public String getLanguage() {
            return language;
        }

        @Override
        public String toString() {
            // The image bytes are left out so logging does not dump the whole picture.
            return "OcrRequestData{" +
                    "corners=" + corners +
                    ", classifications=" + classifications + ", language='" + language +
                    "'}";
        }
    }

}
