/*
 * Request that carries raw NFC data as one string under the EMIRATES_NFC_DATA_PROCESS command.
 * Jackson builds it through the annotated creator from id, token, state and data, ignoring unknown
 * properties on both the message and the payload. Command and version are fixed in the constructor
 * rather than read from the JSON.
 */
package de.valvidex.ai.websocket.emiratesnfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmiratesNfcDataProcessRequest extends WebSocketRequest<EmiratesNfcDataProcessRequest.Data> {

    /**
     * A missing or null token makes the base constructor throw, so such input fails to
     * deserialize. State and data may be null.
     */
    @JsonCreator
    public EmiratesNfcDataProcessRequest(@JsonProperty("id") int a_id,
                                         @JsonProperty("token") String a_token,
                                         @JsonProperty("state") SessionState a_state,
                                         @JsonProperty("data") Data a_data) {
        super(a_id, Command.EMIRATES_NFC_DATA_PROCESS, Version.getCurrent(), a_token, a_data, a_state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        @JsonProperty("nfcData")
        private final String m_nfcData;

        /**
         * The NFC string is stored exactly as received, with no format check, so it is null when
         * the property is absent.
         */
        @JsonCreator
        public Data(@JsonProperty("nfcData") String a_nfcData) {
            super();
            m_nfcData = a_nfcData;
        }

        public String getNfcData() {
            return m_nfcData;
        }

        /**
         * Prints the whole NFC string unquoted.
         */
        @Override

        public String toString() {
            return "Data{" +
                    "nfcData=" + m_nfcData +
                    '}';
        }
    }

}
