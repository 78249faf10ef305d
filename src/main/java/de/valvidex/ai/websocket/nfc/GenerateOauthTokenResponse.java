/*
 * Answers GENERATE_OAUTH_TOKEN with a payload holding one OAuth token string. Unlike the requests,
 * its session state is read from the next_state key, the same key MessagePackHelper.getNextState
 * looks up.
 */
package de.valvidex.ai.websocket.nfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * This Response contains an OAuth token.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenerateOauthTokenResponse extends WebSocketResponse<GenerateOauthTokenResponse.Data> {

  /**
   * Two tokens coexist. The token parameter belongs to the message envelope, while Data.token
   * holds the generated OAuth token, and the two are set independently.
   */
  @JsonCreator
  public GenerateOauthTokenResponse(@JsonProperty("id") int id, @JsonProperty("token") String token,
      @JsonProperty("next_state") SessionState state, @JsonProperty("data") Data data) {
    super(id, Command.GENERATE_OAUTH_TOKEN, Version.getCurrent(), token, data, state);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {

    /**
     * Stored as received; an absent key leaves it null.
     */
    @JsonProperty("token")
    private final String token;

    @JsonCreator
    public Data(@JsonProperty("token") String token) {
      this.token = token;
    }

    public String getToken() {
      return token;
    }

    @Override
    public String toString() {
      return "Data{" +
          "token='" + token + '\'' +
          '}';
    }
  }
}
