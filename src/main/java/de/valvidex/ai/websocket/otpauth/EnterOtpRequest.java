/*
 * Request for the ENTER_OTP command that carries an OTP code together with the operation it
 * belongs to. Jackson builds the nested Data from the otpAuthOperation and otpCode properties and
 * ignores unknown ones. The outer constructor fixes the command and takes the protocol version
 * from Version.getCurrent(), so only id, token, state and the payload vary between instances.
 */
package de.valvidex.ai.websocket.otpauth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnterOtpRequest extends WebSocketRequest<EnterOtpRequest.Data> {

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    private final OtpAuthOperation otpAuthOperation;
    private final String otpCode;

    @JsonCreator
    public Data(
        @JsonProperty("otpAuthOperation") final OtpAuthOperation otpAuthOperation,
        @JsonProperty("otpCode") final String otpCode) {

      this.otpAuthOperation = otpAuthOperation;
      this.otpCode = otpCode;
    }

    public OtpAuthOperation getOtpAuthOperation() {
      return otpAuthOperation;
    }

    public String getOtpCode() {
      return otpCode;
    }

    @Override
    public String toString() {
      return "Data{otpAuthOperation='" + otpAuthOperation + "',otpCode='" + otpCode + "'}";
    }
  }

  public EnterOtpRequest(
      @JsonProperty("id") final int id,
      @JsonProperty("token") final String token,
      @JsonProperty("state") final SessionState state,
      @JsonProperty("data") final Data data) {
    // The session state goes into the same base-class slot that responses fill with next_state.
    super(id, Command.ENTER_OTP, Version.getCurrent(), token, data, state);
  }
}
