/*
 * Represents the request sent with the ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS command, whose
 * payload is a single confirm flag. Jackson builds it from id, token, state and data. The
 * constructor supplies the command and the version itself, so neither is read from the message.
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
public class EsigningConsentScreenAndSendOtpSmsRequest extends WebSocketRequest<EsigningConsentScreenAndSendOtpSmsRequest.Data> {

  public EsigningConsentScreenAndSendOtpSmsRequest(@JsonProperty("id") int id, @JsonProperty("token") String token,
      @JsonProperty("state") SessionState state,
      @JsonProperty("data") Data data) {
    // Version.getCurrent() is passed at construction, so a decoded request carries the local
    // version rather than one taken from the message.
    super(id, Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS, Version.getCurrent(), token, data, state);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {

    /**
     * Because confirm is a primitive, a message without this key decodes as false under Jackson's
     * default settings instead of failing.
     */
    @JsonProperty("confirm")
    private final boolean confirm;

    @JsonCreator
    public Data(@JsonProperty("confirm") boolean confirm) {
      this.confirm = confirm;
    }

    public boolean isConfirm() {
      return confirm;
    }

    @Override
    public String toString() {
      return "Data{" + "confirm=" + confirm + '}';
    }
  }
}
