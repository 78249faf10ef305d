package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

import java.util.List;

/**
 * Start of an additional document: its type and the input fields the user has to fill.
 */
public class StartDocumentComponentResponse extends WebSocketResponse<StartDocumentComponentResponse.Data> {

    /**
     * Command and version are fixed here. The session state is read from next_state.
     */
    @JsonCreator
    public StartDocumentComponentResponse(@JsonProperty("id") int id,
            @JsonProperty("token") String token,
            @JsonProperty("next_state") SessionState nextState,
            @JsonProperty("data") Data data) {
        super(id, Command.START_DOCUMENT_COMPONENT, Version.getCurrent(), token, data, nextState);
    }

    /**
     * Unknown fields are ignored. fieldType links each listed field to the UserInputResult later
     * sent back for it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        @JsonProperty("documentType")
        private final String documentType;
        @JsonProperty("userInputFields")
        private final List<UserInputField> userInputFields;

        /**
         * Both values are kept as sent. A missing documentType or field list stays null.
         */
        @JsonCreator
        public Data(@JsonProperty("documentType") String documentType,
                    @JsonProperty("userInputFields") List<UserInputField> userInputFields) {
            this.documentType = documentType;
            this.userInputFields = userInputFields;
        }

        public String getDocumentType() {
            return documentType;
        }

        public List<UserInputField> getUserInputFields() {
            return userInputFields;
        }

        @Override
        public String toString() {
            return "Data{" + "documentType=" + documentType + ", " + "userInputFields=" + userInputFields + "}";
        }
    }
}
