/*
 * Models an inbound tracking-confirmation websocket request whose only payload is a boolean flag.
 * The constructor takes id, token, state and data. It fixes the command to TRACKING_CONFIRMATION
 * and the version to Version.getCurrent(), so those two values are never taken from the caller or
 * the JSON.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class TrackingConfirmationRequest extends WebSocketRequest<TrackingConfirmationRequest.Data> {

    /**
     * The token goes to the base constructor, which rejects null with a NullPointerException.
     * State and data are not checked and may be null.
     */
    protected TrackingConfirmationRequest(@JsonProperty("id") int a_id,
                                          @JsonProperty("token") String a_token,
                                          @JsonProperty("state") SessionState a_state,
                                          @JsonProperty("data") Data a_data) {
        super(a_id, Command.TRACKING_CONFIRMATION, Version.getCurrent(), a_token, a_data, a_state);
    }

    /**
     * Payload holding the single "confirmed" property. Jackson builds it through the annotated
     * creator. Under Jackson's default settings, an absent property arrives as false because the
     * field is a primitive.
     */
    public static class Data implements DataPayload {

        @JsonProperty("confirmed")
        private final boolean m_confirmed;

        @JsonCreator
        public Data(@JsonProperty("confirmed") boolean a_confirmed) {
            super();
            m_confirmed = a_confirmed;
        }

        public boolean isConfirmed() {
            return m_confirmed;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "confirmed=" + m_confirmed +
                    '}';
        }
    }

}
