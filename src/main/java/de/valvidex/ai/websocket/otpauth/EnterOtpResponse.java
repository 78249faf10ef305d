package de.valvidex.ai.websocket.otpauth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Reply to an ENTER_OTP request: the outcome of the check or of the resend.
 */
public class EnterOtpResponse extends WebSocketResponse<EnterOtpResponse.Data> {

  @JsonCreator
  public EnterOtpResponse(@JsonProperty("id") int id, @JsonProperty("token") String token,
      @JsonProperty("next_state") SessionState nextState, @JsonProperty("data") Data data) {
    // Command and version come from this class, not from the JSON.
    super(id, Command.ENTER_OTP, Version.getCurrent(), token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {

    /**
     * One field serves both operations: the OTP_ values answer a confirm and the RESEND_ values
     * answer a resend. It is null when absent, and an unrecognised name fails deserialization by
     * default.
     */
    @JsonProperty("otpAuthResult")
    private final OtpAuthResult otpAuthResult;

    @JsonCreator
    public Data(@JsonProperty("otpAuthResult") OtpAuthResult otpAuthResult) {
      this.otpAuthResult = otpAuthResult;
    }

    public OtpAuthResult getOtpAuthResult() {
      return otpAuthResult;
    }

    @Override
    public String toString() {
      return "Data{otpAuthResult=" + otpAuthResult + '}';
    }
  }
}
