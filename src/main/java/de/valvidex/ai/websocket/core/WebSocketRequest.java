/*
 * Client-to-server message: the shared fields plus the session state the sender reports. Jackson
 * writes the properties in a fixed order that ends with "state".
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import de.valvidex.ai.websocket.SessionState;

@JsonPropertyOrder({"id", "command", "version", "token", "data", "state"})
public class WebSocketRequest<T extends DataPayload> extends AbstractWebSocketMessage<T> {

    public static final String FIELD_STATE = "state";

    @JsonProperty(FIELD_STATE)
    private final SessionState m_state;

    // The state is stored unchecked and may be null, unlike command, version and token, which the
    // base constructor requires.
    public WebSocketRequest(int a_id, Command a_command, String a_version, String a_token, T a_data, SessionState a_state) {
        super(a_id, a_command, a_version, a_token, a_data);
        m_state = a_state;
    }

    public SessionState getState() {
        return m_state;
    }

    @Override
    public String toString() {
        return "WebSocketRequest{" +
                "state=" + m_state +
                "} " + super.toString();
    }
}
