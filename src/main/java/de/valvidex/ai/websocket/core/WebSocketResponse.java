/*
 * Server reply that adds the session state to move to next and two optional lists: confirmation
 * messages and feedback messages. The lists start null and are created on the first add, so a
 * response without messages keeps them null. The add methods return this, cast to the caller's
 * subtype, so calls can be chained without losing the concrete type.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import de.valvidex.ai.websocket.SessionState;

import java.util.ArrayList;
import java.util.List;

@JsonPropertyOrder({"id", "command", "version", "token", "data", "next_state"})
public class WebSocketResponse<T extends DataPayload> extends AbstractWebSocketMessage<T> {

    public static final String FIELD_NEXT_STATE = "next_state";

    @JsonProperty(FIELD_NEXT_STATE)
    private final SessionState m_nextState;

    // Not final and not named in the property order. With the default ordering, Jackson writes it
    // after the listed properties.
    @JsonProperty("confirmMessages")
    private List<ConfirmMessage> m_confirmMessages;

    @JsonProperty("feedbackMessages")
    private List<Message> m_feedbackMessages;

    public WebSocketResponse(int a_id, Command a_command, String a_version, String a_token, T a_data, SessionState a_nextState) {
        super(a_id, a_command, a_version, a_token, a_data);
        m_nextState = a_nextState;
    }

    @SuppressWarnings(value = "unchecked")
    public <ChildResponse extends WebSocketResponse<?>> ChildResponse addConfirmMessage(ConfirmMessage a_confirmMessage) {
        if (m_confirmMessages == null) {
            m_confirmMessages = new ArrayList<>();
        }
        m_confirmMessages.add(a_confirmMessage);
        return (ChildResponse) this;
    }

    @SuppressWarnings(value = "unchecked")
    public <ChildResponse extends WebSocketResponse<?>> ChildResponse addMessage(Message a_message) {
        if (m_feedbackMessages == null) {
            m_feedbackMessages = new ArrayList<>();
        }
        m_feedbackMessages.add(a_message);
        return (ChildResponse) this;
    }

    // Only the feedback list is dropped; confirmation messages stay attached.
    public void clearMessages() {
        m_feedbackMessages = null;
    }

    public List<ConfirmMessage> getConfirmMessages() {
        return m_confirmMessages;
    }

    public List<Message> getFeedbackMessages() {
        return m_feedbackMessages;
    }

    public SessionState getNextState() {
        return m_nextState;
    }

    // The given list is stored as is, so a later addConfirmMessage appends to the caller's list.
    public void setConfirmMessages(List<ConfirmMessage> a_confirmMessages) {
        m_confirmMessages = a_confirmMessages;
    }

    public void setFeedbackMessages(List<Message> a_feedbackMessages) {
        m_feedbackMessages = a_feedbackMessages;
    }

    @Override
    public String toString() {
        return "WebSocketResponse{" +
                "nextState=" + m_nextState +
                "} " + super.toString();
    }
}
