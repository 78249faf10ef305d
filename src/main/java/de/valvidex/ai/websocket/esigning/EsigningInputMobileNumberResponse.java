package de.valvidex.ai.websocket.esigning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Reply to the mobile number entered for signing: whether the server accepts it.
 */
public class EsigningInputMobileNumberResponse extends WebSocketResponse<EsigningInputMobileNumberResponse.Data> {

    @JsonCreator
    public EsigningInputMobileNumberResponse(@JsonProperty("id") int id,
            @JsonProperty("token") String token,
            @JsonProperty("next_state") SessionState nextState,
            @JsonProperty("data") Data data) {
        // Command and version are fixed here. Data carries the server's verdict on the number.
        super(id, Command.ESIGNING_INPUT_MOBILE_NUMBER, Version.getCurrent(), token, data, nextState);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * A primitive boolean: if the server leaves validNumber out, Jackson gives false, so a
         * missing value reads as a rejected number.
         */
        @JsonProperty("validNumber")
        private final boolean validNumber;

        @JsonCreator
        public Data(@JsonProperty("validNumber") boolean validNumber) {
            this.validNumber = validNumber;
        }

        public boolean isValidNumber() {
            return validNumber;
        }

        @Override
        public String toString() {
            return "Data{" + "validNumber=" + validNumber + "}";
        }
    }
}
