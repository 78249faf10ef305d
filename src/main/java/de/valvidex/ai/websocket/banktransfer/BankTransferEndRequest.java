package de.valvidex.ai.websocket.banktransfer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Tells the server whether the bank transfer of the signing flow went through.
 */
public class BankTransferEndRequest extends WebSocketRequest<BankTransferEndRequest.Data> {

    /**
     * The state comes from the message. The command and the current version are fixed here.
     */
    @JsonCreator
    public BankTransferEndRequest(@JsonProperty("id") int id,
                                  @JsonProperty("token") String token,
                                  @JsonProperty("state") SessionState state,
                                  @JsonProperty("data") Data data) {
        super(id, Command.BANKTRANSFER_END, Version.getCurrent(), token, data, state);
    }

    public static class Data implements DataPayload {

        /**
         * A message without this field reads as false, which looks the same as a failed transfer.
         */
        @JsonProperty("transferValidated")
        private final boolean transferValidated;

        @JsonCreator
        public Data(@JsonProperty("transferValidated") boolean transferValidated) {
            this.transferValidated = transferValidated;
        }

        public boolean isTransferValidated() {
            return transferValidated;
        }

        @Override
        public String toString() {
            return "Data{transferValidated=" + transferValidated + '}';
        }
    }
}
