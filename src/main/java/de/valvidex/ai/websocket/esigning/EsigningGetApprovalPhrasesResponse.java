package de.valvidex.ai.websocket.esigning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

import java.util.List;
import java.util.Map;

/**
 * The texts the user approves before signing, with their linked documents, and the documents to
 * sign.
 */
public class EsigningGetApprovalPhrasesResponse extends WebSocketResponse<EsigningGetApprovalPhrasesResponse.Data> {

  @JsonCreator
  public EsigningGetApprovalPhrasesResponse(@JsonProperty("id") int id, @JsonProperty("token") String token,
      @JsonProperty("next_state") SessionState nextState, @JsonProperty("data") Data data) {
    // Command and version are fixed here; only id, token, next_state and data are taken from the
    // JSON.
    super(id, Command.ESIGNING_GET_APPROVAL_PHRASES, Version.getCurrent(), token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {

    /**
     * Both lists are stored as received, with no copy taken. Either one is null when its key is
     * absent, so callers check before iterating.
     */
    @JsonProperty("approvalPhrases")
    private final List<ApprovalPhrase> approvalPhrases;
    @JsonProperty("documents")
    private final List<Document> documents;

    @JsonCreator
    public Data(@JsonProperty("approvalPhrases") List<ApprovalPhrase> approvalPhrases,
        @JsonProperty("documents") List<Document> documents) {
      this.approvalPhrases = approvalPhrases;
      this.documents = documents;
    }

    public List<ApprovalPhrase> getApprovalPhrases() {
      return approvalPhrases;
    }

    public List<Document> getDocuments() {
      return documents;
    }

    /**
     * A text to approve; "$(key)" placeholders in it stand for the links of the same key.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ApprovalPhrase {

      @JsonProperty("translatedText")
      private final String translatedText;
      /**
       * Keyed by the name inside the placeholder, e.g. "$(terms)" in the text uses
       * links.get("terms"). A null map means the text has no links.
       */
      @JsonProperty("links")
      private final Map<String, ApprovalLink> links;

      @JsonCreator
      public ApprovalPhrase(@JsonProperty("translatedText") String translatedText,
          @JsonProperty("links") Map<String, ApprovalLink> links) {
        this.translatedText = translatedText;
        this.links = links;
      }

      public String getTranslatedText() {
        return translatedText;
      }

      public Map<String, ApprovalLink> getLinks() {
        return links;
      }
    }

    /**
     * A link inside an approval text, with the PDF it points to as Base64.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ApprovalLink {

      @JsonProperty("translatedText")
      private final String translatedText;
      @JsonProperty("link")
      private final String link;
      /**
       * The whole PDF travels inline, so one reply can be large. Decode it from Base64 before
       * opening it.
       */
      @JsonProperty("binaryBase64Content")
      private final String binaryBase64Content;

      @JsonCreator
      public ApprovalLink(@JsonProperty("translatedText") String translatedText,
          @JsonProperty("link") String link,
          @JsonProperty("binaryBase64Content") String binaryBase64Content) {
        this.translatedText = translatedText;
        this.link = link;
        this.binaryBase64Content = binaryBase64Content;
      }

      public String getTranslatedText() {
        return translatedText;
      }

      public String getLink() {
        return link;
      }

      public String getBinaryBase64Content() {
        return binaryBase64Content;
      }
    }

    /**
     * A document to sign: its name and its PDF as Base64.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Document {

      @JsonProperty("name")
      private final String name;
      /**
       * The same inline Base64 PDF form as ApprovalLink, so the same decoding applies.
       */
      @JsonProperty("binaryBase64Content")
      private final String binaryBase64Content;

      @JsonCreator
      public Document(@JsonProperty("name") String name,
          @JsonProperty("binaryBase64Content") String binaryBase64Content) {
        this.name = name;
        this.binaryBase64Content = binaryBase64Content;
      }

      public String getName() {
        return name;
      }

      public String getBinaryBase64Content() {
        return binaryBase64Content;
      }
    }
  }
}
