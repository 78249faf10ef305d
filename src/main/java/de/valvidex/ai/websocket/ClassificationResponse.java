/*
 * Carries the server's answer to a classification request. Jackson reads id, token, next_state and
 * data through the annotated constructor, and the command is fixed to CLASSIFICATION. The payload
 * holds the classification results and a map of document options by key; a missing list or map
 * becomes an empty read-only collection, so both getters return non-null values and callers can
 * loop without null checks.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ClassificationResponse extends WebSocketResponse<ClassificationResponse.Data> {

    @JsonCreator
    public ClassificationResponse(@JsonProperty("id") int id,
                                  @JsonProperty("token") String token,
                                  @JsonProperty("next_state") SessionState state,
                                  @JsonProperty("data") Data data) {
        // The JSON next_state value becomes the base class's state argument, unlike requests,
        // which read a property named state.
        super(id, Command.CLASSIFICATION, Version.getCurrent(), token, data, state);
    }


    /**
     * Keys not declared in the payload are skipped instead of failing the whole response.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        private static final String FIELD_CLASSIFICATION_OPTIONS = "classification_options";
        private static final String FIELD_DOCUMENT_OPTIONS = "document_options";

        @JsonProperty("classifications")
        @SwiftType(type = "[ClassificationResult]")
        private final List<ClassificationResult> classifications;
        @JsonProperty(FIELD_CLASSIFICATION_OPTIONS)
        @SwiftType(type = "[String: ClassificationResult]")
        private final Map<String, ClassificationResult> classificationOptions = Collections.emptyMap();
        @JsonProperty(FIELD_DOCUMENT_OPTIONS)
        @SwiftType(type = "[String: DocumentOption]")
        private final Map<String, DocumentOption> documentOptions;

        @JsonCreator
        public Data(@JsonProperty("classifications") List<ClassificationResult> results, @JsonProperty(FIELD_DOCUMENT_OPTIONS) Map<String, DocumentOption> documentOptions) {
            // Null gives the shared empty list; any other list is wrapped read-only, so edits
            // through the caller's original list still show, but callers of the getter cannot add
            // or remove items.
            this.classifications = results == null ? Collections.emptyList() :
                    Collections.unmodifiableList(results);
            // The map follows the same rule: null becomes an empty map, anything else a read-only
            // view.
            this.documentOptions = documentOptions == null ? Collections.emptyMap() :
                    Collections.unmodifiableMap(documentOptions);
        }

        public List<ClassificationResult> getClassifications() {
            return classifications;
        }

        public Map<String, DocumentOption> getDocumentOptions() {
            return documentOptions;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "classifications=" + classifications +
                    ", classificationOptions=" + documentOptions +
                    '}';
        }
    }
}
