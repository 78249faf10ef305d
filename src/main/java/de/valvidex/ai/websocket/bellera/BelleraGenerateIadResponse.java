/*
 * Jackson-readable response for the BELLERA_GENERATE_IAD command. The annotated constructor binds
 * the JSON fields id, token, next_state and data, and the nested payload holds one token string.
 * Unknown properties are skipped at both levels. The protocol version is not read from the
 * message; it is always filled from Version.getCurrent().
 */
package de.valvidex.ai.websocket.bellera;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BelleraGenerateIadResponse extends WebSocketResponse<BelleraGenerateIadResponse.Data> {

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    @JsonProperty("token")
    private final String token;

    @JsonCreator
    public Data(@JsonProperty("token") final String token) {
      this.token = token;
    }

    public String getToken() {
      return token;
    }

    @Override
    public String toString() {
      return "Data{token='" + token + "'}";
    }
  }

  @JsonCreator
  public BelleraGenerateIadResponse(
      @JsonProperty("id") final int id,
      @JsonProperty("token") final String token,
      @JsonProperty("next_state") final SessionState nextState,
      @JsonProperty("data") final Data data) {
    // The command is fixed here and not taken from the JSON, so any message decoded into this
    // class counts as BELLERA_GENERATE_IAD; nextState fills the base class's last argument.
    super(id, Command.BELLERA_GENERATE_IAD, Version.getCurrent(), token, data, nextState);
  }
}
