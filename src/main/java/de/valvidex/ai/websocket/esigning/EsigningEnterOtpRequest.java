/*
 * Carries the one-time password the user typed, under the ESIGNING_ENTER_OTP command. Jackson
 * fills id, token, state and a data payload holding one otpCode string. The constructor fixes the
 * command and passes Version.getCurrent().
 */
package de.valvidex.ai.websocket.esigning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningEnterOtpRequest extends WebSocketRequest<EsigningEnterOtpRequest.Data> {

  public EsigningEnterOtpRequest(@JsonProperty("id") int id, @JsonProperty("token") String token,
      @JsonProperty("state") SessionState state,
      @JsonProperty("data") Data data) {
    // The command is fixed here, so a message with a different command name still becomes this
    // type once Jackson is asked for it.
    super(id, Command.ESIGNING_ENTER_OTP, Version.getCurrent(), token, data, state);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {

    /**
     * Kept as a String with no format or length check here; a missing otpCode key leaves it null.
     */
    private final String otpCode;

    @JsonCreator
    public Data(@JsonProperty("otpCode") String otpCode) {
      this.otpCode = otpCode;
    }

    public String getOtpCode() {
      return otpCode;
    }

    @Override
    public String toString() {
      return "Data{" + "otpCode='" + otpCode + '\'' + '}';
    }
  }
}
