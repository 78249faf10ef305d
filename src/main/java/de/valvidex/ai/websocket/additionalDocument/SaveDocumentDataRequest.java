package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

import java.util.List;

/**
 * Submits what the user entered for the input fields of an additional document.
 */
public class SaveDocumentDataRequest extends WebSocketRequest<SaveDocumentDataRequest.Data> {

    /**
     * Unlike the segmentation request, this constructor is public. The state comes from the
     * message, and the version is always the current one.
     */
    @JsonCreator
    public SaveDocumentDataRequest(@JsonProperty("id") int id,
                                   @JsonProperty("token") String token,
                                   @JsonProperty("state") SessionState state,
                                   @JsonProperty("data") Data data) {
        super(id, Command.SUBMIT_DOCUMENT_DATA_INPUT, Version.getCurrent(), token, data, state);
    }

    /**
     * Each result names its input field by fieldType. The list is kept as passed, so it is null or
     * empty if the client sent it that way.
     */
    public static class Data implements DataPayload {

        @JsonProperty("userInputResults")
        private final List<UserInputResult> userInputResults;

        @JsonCreator
        public Data(@JsonProperty("userInputResults") List<UserInputResult> userInputResults) {
            this.userInputResults = userInputResults;
        }

        public List<UserInputResult> getUserInputResults() {
            return userInputResults;
        }

        @Override
        public String toString() {
            return "Data{userInputResults=" + userInputResults + '}';
        }
    }
}
