package analytics;

/** Query sent for document metadata. */
@androidx.annotation.Keep
public class DocumentMetadataQuery {
    /**
     * All three fields are plain strings with no validation, and each is null until set.
     */
    private String documentId;
    private String functionality;
    private String documentType;

    public String getDocumentId() { return documentId; }
    public void setDocumentId(String value) { this.documentId = value; }
    public String getFunctionality() { return functionality; }
    public void setFunctionality(String value) { this.functionality = value; }
    public String getDocumentType() { return documentType; }
    public void setDocumentType(String value) { this.documentType = value; }
}
