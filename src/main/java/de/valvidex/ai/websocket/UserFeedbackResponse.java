/*
 * Response to the user-feedback command with an optional payload that pairs an identity document
 * with a classification source string. Every instance gets session state NONE, which matches the
 * class's DefaultState annotation. No constructor accepts a different state.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

@DefaultState(state = SessionState.NONE)
public class UserFeedbackResponse extends WebSocketResponse<DataPayload> {


    /**
     * Convenience constructor for a feedback response without payload. It delegates with null
     * data, so getData() returns null.
     */
    public UserFeedbackResponse(int a_id, String a_token) {
        this(a_id, a_token, null);
    }

    /**
     * Entry point Jackson uses to build the response. The next state is hard-wired to NONE, and
     * the base constructor rejects a null token.
     */
    @JsonCreator
    public UserFeedbackResponse(@JsonProperty("id") int a_id,
                                @JsonProperty("token") String a_token,
                                @JsonProperty("data") Data a_data) {
        super(a_id, Command.USER_FEEDBACK, Version.getCurrent(), a_token, a_data, SessionState.NONE);
    }

    /**
     * Neither constructor argument is checked, so the document and the classification source may
     * each be null.
     */
    public static class Data implements DataPayload {

        @JsonProperty("idDocument")
        private final IdDocument m_idDocument;

        @JsonProperty("classificationSrc")
        private final String m_classificationSrc;

        @JsonCreator
        public Data(@JsonProperty("idDocument") IdDocument a_idDocument,
                    @JsonProperty("classificationSrc") String a_classificationSrc) {
            super();
            m_idDocument = a_idDocument;
            m_classificationSrc = a_classificationSrc;
        }

        public String getClassificationSrc() {
            return m_classificationSrc;
        }

        public IdDocument getIdDocument() {
            return m_idDocument;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "idDocument=" + m_idDocument +
                    ",classificationSrc=" + m_classificationSrc +
                    '}';
        }
    }

}
