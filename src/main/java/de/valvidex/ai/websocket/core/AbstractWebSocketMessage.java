/*
 * Immutable base for every websocket message, holding the id, command, version, token and an
 * optional typed payload. Subclasses add either a reported state or a next state, and usually pin
 * the command and version in their own constructors. The FIELD_ constants supply the JSON property
 * names used on the annotated fields and in the subclasses' property order.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * The bound on T makes each message type declare its own DataPayload class, usually as a nested
 * Data class.
 */
public abstract class AbstractWebSocketMessage<T extends DataPayload> {


    public static final String FIELD_ID = "id";
    public static final String FIELD_COMMAND = "command";
    public static final String FIELD_VERSION = "version";
    public static final String FIELD_TOKEN = "token";
    public static final String FIELD_DATA = "data";

    @JsonProperty(FIELD_ID)
    private final int m_id;

    @JsonProperty(FIELD_COMMAND)
    private final Command m_command;

    @JsonProperty(FIELD_VERSION)
    private final String m_version;

    @JsonProperty(FIELD_TOKEN)
    private final String m_token;

    @JsonProperty(FIELD_DATA)
    private final T m_data;

    /**
     * Command, version and token must be non-null, or Objects.requireNonNull throws a
     * NullPointerException during construction. The id is a primitive, and data may be null, as it
     * is for payload-less responses.
     */
    protected AbstractWebSocketMessage(int a_id, Command a_command, String a_version, String a_token, T a_data) {
        super();
        m_id = a_id;
        m_command = Objects.requireNonNull(a_command);
        m_version = Objects.requireNonNull(a_version);
        m_token = Objects.requireNonNull(a_token);
        m_data = a_data;
    }

    public Command getCommand() {
        return m_command;
    }

    public T getData() {
        return m_data;
    }

    public int getId() {
        return m_id;
    }

    public String getToken() {
        return m_token;
    }

    public String getVersion() {
        return m_version;
    }

    @Override
    public String toString() {
        return "AbstractWebSocketMessage{" +
                "id=" + m_id +
                ", command=" + m_command +
                ", version='" + m_version + '\'' +
                ", token='" + m_token + '\'' +
                ", data=" + m_data +
                '}';
    }
}
