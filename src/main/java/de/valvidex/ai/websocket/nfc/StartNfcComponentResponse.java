/*
 * Answers START_NFC_COMPONENT with document details and an OAuth token. All seven payload fields
 * are strings under snake_case keys, set once by the Jackson creator and read through getters. The
 * envelope state comes from next_state, matching MessagePackHelper.getNextState.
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
 * The response which contains the data necessary to start the NfcComponent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartNfcComponentResponse extends WebSocketResponse<StartNfcComponentResponse.Data> {

  /**
   * Command and version are supplied here, so only id, token, next_state and data are taken from
   * the message.
   */
  @JsonCreator
  public StartNfcComponentResponse(@JsonProperty("id") int id, @JsonProperty("token") String token,
      @JsonProperty("next_state") SessionState state,
      @JsonProperty("data") Data data) {
    super(id, Command.START_NFC_COMPONENT, Version.getCurrent(), token, data, state);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {

    /**
     * Each key below must match the creator parameter of the same name. The field annotation
     * drives serialization and the parameter annotation drives decoding, so a mismatch would make
     * written and read keys differ.
     */
    @JsonProperty("document_type")
    private final String documentType;

    @JsonProperty("document_number")
    private final String documentNumber;

    /**
     * birthday and expiry_date stay plain strings with no date parsing or format imposed here.
     * Whatever text the server sends reaches the getters unchanged.
     */
    @JsonProperty("birthday")
    private final String birthday;

    @JsonProperty("expiry_date")
    private final String expiryDate;

    @JsonProperty("document_code")
    private final String documentCode;

    @JsonProperty("issuing_country")
    private final String issuingCountry;

    /**
     * A separate token from the envelope token passed to the response constructor.
     */
    @JsonProperty("oauth_token")
    private final String oauthToken;

    /**
     * Constructor used by the Jackson deserializer to create the data object.
     */
    @JsonCreator
    public Data(@JsonProperty("document_type") String documentType, @JsonProperty("document_number") String documentNumber,
                @JsonProperty("birthday") String birthday,
                @JsonProperty("expiry_date") String expiryDate,
                @JsonProperty("document_code") String documentCode,
                @JsonProperty("issuing_country") String issuingCountry,
                @JsonProperty("oauth_token") String oauthToken
    ) {
      // Every argument is stored as passed, nulls included, so a key absent from the message
      // leaves its field null rather than failing.
      this.documentType = documentType;
      this.documentNumber = documentNumber;
      this.birthday = birthday;
      this.expiryDate = expiryDate;
      this.documentCode = documentCode;
      this.issuingCountry = issuingCountry;
      this.oauthToken = oauthToken;
    }

    public String getBirthday() {
      return birthday;
    }

    public String getDocumentCode() {
      return documentCode;
    }

    public String getDocumentNumber() {
      return documentNumber;
    }

    public String getDocumentType() {
      return documentType;
    }

    public String getExpiryDate() {
      return expiryDate;
    }

    public String getIssuingCountry() {
      return issuingCountry;
    }

    public String getOauthToken() {
      return oauthToken;
    }

    @Override
    public String toString() {
      // Lists the fields in a different order from their declarations, with oauthToken placed
      // before documentCode and issuingCountry.
      return "Data{" +
          "documentType='" + documentType + '\'' +
          ", documentNumber='" + documentNumber + '\'' +
          ", birthday='" + birthday + '\'' +
          ", expiryDate='" + expiryDate + '\'' +
          ", oauthToken='" + oauthToken + '\'' +
          ", documentCode='" + documentCode + '\'' +
          ", issuingCountry='" + issuingCountry + '\'' +
          '}';
    }
  }
}
