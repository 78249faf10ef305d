/*
 * Lets the client report whether its identity document supports NFC, under the
 * DOCUMENT_SUPPORTS_NFC command. Jackson builds the request through the annotated constructor from
 * id, token, state and a data payload holding one boolean. The constructor supplies the command
 * and Version.getCurrent() itself, so neither comes from the message.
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
 * The request to check if the user is supporting a NFC enabled document.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentSupportsNfcRequest extends WebSocketRequest<DocumentSupportsNfcRequest.Data> {

  @JsonCreator
  public DocumentSupportsNfcRequest(@JsonProperty("id") int id, @JsonProperty("token") String token,
      @JsonProperty("state") SessionState state,
      @JsonProperty("data") Data data
  ) {
    // The state is read from the plain state key, unlike the responses, which read next_state.
    super(id, Command.DOCUMENT_SUPPORTS_NFC, Version.getCurrent(), token, data, state);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {

    /**
     * The field annotation drives serialization and the creator parameter drives decoding, so both
     * use the same key. As a primitive, an absent key decodes as false under Jackson's defaults,
     * which is indistinguishable from an explicit false.
     */
    @JsonProperty("documentSupportsNfc")
    private final boolean documentSupportsNfc;

    @JsonCreator
    public Data(@JsonProperty("documentSupportsNfc")
        boolean documentSupportsNfc) {
      this.documentSupportsNfc = documentSupportsNfc;
    }

    public boolean isDocumentSupportsNfc() {
      return documentSupportsNfc;
    }

    @Override
    public String toString() {
      return "Data{" +
          "documentSupportsNfc=" + documentSupportsNfc +
          '}';
    }
  }
}
