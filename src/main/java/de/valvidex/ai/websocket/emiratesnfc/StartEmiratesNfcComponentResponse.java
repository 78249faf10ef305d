/*
 * Reply to the start command of the Emirates NFC component. It sends a card number, a birthday and
 * an expiry date together with the next session state. All three values are plain strings passed
 * through unparsed. Unknown JSON properties are ignored on the message and on the payload.
 */
package de.valvidex.ai.websocket.emiratesnfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartEmiratesNfcComponentResponse extends WebSocketResponse<StartEmiratesNfcComponentResponse.Data> {

    /**
     * Command and version are fixed here. The token must be non-null, while the next state and
     * data may be null.
     */
    @JsonCreator
    public StartEmiratesNfcComponentResponse(@JsonProperty("id") int a_id,
                                             @JsonProperty("token") String a_token,
                                             @JsonProperty(value = "next_state") SessionState a_nextState,
                                             @JsonProperty(value = "data") Data a_data) {
        super(a_id, Command.START_EMIRATES_NFC_COMPONENT, Version.getCurrent(), a_token, a_data, a_nextState);
    }

    /**
     * Payload of three strings that are neither parsed nor validated. Date formats are whatever
     * the sender supplied, and any property missing from the JSON arrives as null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        @JsonProperty(value = "cardNumber")
        private final String m_cardNumber;

        @JsonProperty(value = "birthday")
        private final String m_birthday;

        @JsonProperty(value = "expiryDate")
        private final String m_expiryDate;

        @JsonCreator
        public Data(@JsonProperty("cardNumber") String a_cardNumber,
                    @JsonProperty("birthday") String a_birthday,
                    @JsonProperty("expiryDate") String a_expiryDate) {
            super();
            m_cardNumber = a_cardNumber;
            m_birthday = a_birthday;
            m_expiryDate = a_expiryDate;
        }

        /**
         * Returns the birthday string unchanged; nothing here converts it to a date type.
         */
        public String getBirthday() {
            return m_birthday;
        }

        public String getCardNumber() {
            return m_cardNumber;
        }

        /**
         * Returns the expiry date string unchanged. Callers that need to compare dates must parse
         * it themselves.
         */
        public String getExpiryDate() {
            return m_expiryDate;
        }

        /**
         * Wraps each value in single quotes, so a null field prints as 'null'.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "cardNumber='" + m_cardNumber + '\'' +
                    ", birthday='" + m_birthday + '\'' +
                    ", expiryDate='" + m_expiryDate + '\'' +
                    '}';
        }
    }
}
