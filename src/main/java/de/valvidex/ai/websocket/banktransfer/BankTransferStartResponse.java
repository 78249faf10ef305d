/*
 * Response to the bank-transfer start command. It carries a web view URL and a wizard key
 * alongside the next session state. Unknown JSON properties are ignored both on the message and on
 * its payload, so extra fields from the other side do not make deserialization fail.
 */
package de.valvidex.ai.websocket.banktransfer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BankTransferStartResponse extends WebSocketResponse<BankTransferStartResponse.Data> {

    /**
     * Command and version are fixed here rather than passed in. The token must be non-null, while
     * the next state and data may be null.
     */
    public BankTransferStartResponse(@JsonProperty("id") int a_id,
                                     @JsonProperty("token") String a_token,
                                     @JsonProperty("next_state") SessionState a_nextState,
                                     @JsonProperty("data") Data a_data) {
        super(a_id, Command.BANKTRANSFER_START, Version.getCurrent(), a_token, a_data, a_nextState);
    }

    /**
     * Payload of two strings that are stored without validation. Either one is null if the
     * property is missing from the JSON.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        @JsonProperty("webViewUrl")
        private final String m_webViewUrl;
        @JsonProperty("wizardKey")
        private final String m_wizardKey;

        @JsonCreator
        public Data(@JsonProperty("webViewUrl") String a_webViewUrl, @JsonProperty("wizardKey") String a_wizardKey) {
            super();
            m_webViewUrl = a_webViewUrl;
            m_wizardKey = a_wizardKey;
        }

        public String getWebViewUrl() {
            return m_webViewUrl;
        }

        public String getWizardKey() {
            return m_wizardKey;
        }

        /**
         * Both values are wrapped in single quotes, so a missing value prints as 'null'.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "webViewUrl='" + m_webViewUrl + '\'' +
                    ", wizardKey='" + m_wizardKey + '\'' +
                    '}';
        }
    }

}
