/*
 * Sent under NFC_DATA_VERIFICATION, this request hands over a readIdSessionId string. Jackson
 * fills id, token, state and the one-field data payload through the annotated creators. The
 * request constructor adds the command and Version.getCurrent().
 */
package de.valvidex.ai.websocket.nfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * The request that passes in the readIdSessionId.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NfcDataVerificationRequest extends WebSocketRequest<NfcDataVerificationRequest.Data> {

  @JsonCreator
  public NfcDataVerificationRequest(@JsonProperty("id") int id, @JsonProperty("token") String token,
      @JsonProperty("state") SessionState state,
      @JsonProperty("data") Data data) {
    super(id, Command.NFC_DATA_VERIFICATION, Version.getCurrent(), token, data, state);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {

    /**
     * Uses the camel-case key readIdSessionId, while StartNfcComponentResponse uses snake_case
     * keys, so both spellings occur across these messages. The value is passed through without
     * validation and is null when absent.
     */
    @JsonProperty("readIdSessionId")
    private final String readIdSessionId;

    @JsonCreator
    public Data(@JsonProperty("readIdSessionId") String readIdSessionId) {
      this.readIdSessionId = readIdSessionId;
    }

    public String getReadIdSessionId() {
      return readIdSessionId;
    }

    @Override
    public String toString() {
      return "Data{" +
          "readIdSessionId='" + readIdSessionId + '\'' +
          '}';
    }
  }
}
