/*
 * Submits the user's mobile number for e-signing, split into a country code and the number itself.
 * Jackson deserializes id, token, state and data through the annotated constructor. That
 * constructor pins the command to ESIGNING_INPUT_MOBILE_NUMBER and the version to
 * Version.getCurrent().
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
public class EsigningInputMobileNumberRequest extends WebSocketRequest<EsigningInputMobileNumberRequest.Data> {

  @JsonCreator
  public EsigningInputMobileNumberRequest(@JsonProperty("id") int id, @JsonProperty("token") String token,
      @JsonProperty("state") SessionState state,
      @JsonProperty("data") Data data) {
    super(id, Command.ESIGNING_INPUT_MOBILE_NUMBER, Version.getCurrent(), token, data, state);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {

    /**
     * Both parts are stored exactly as received, with no normalisation or validation. Each is null
     * when its key is absent, and the two are not combined into one number here.
     */
    private final String countryCode;
    private final String mobileNumber;

    @JsonCreator
    public Data(@JsonProperty("countryCode") String countryCode, @JsonProperty("mobileNumber") String mobileNumber) {
      this.countryCode = countryCode;
      this.mobileNumber = mobileNumber;
    }

    public String getCountryCode() {
      return countryCode;
    }

    public String getMobileNumber() {
      return mobileNumber;
    }

    @Override
    public String toString() {
      return "Data{" + "countryCode='" + countryCode + '\'' + ", mobileNumber='" + mobileNumber + '\'' + '}';
    }
  }
}
