/*
 * Value type for one entry of the document options map: a country code with its document types,
 * bound to the JSON keys country_code and document_types.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DocumentOption {
    static final String FIELD_COUNTRY_CODE = "country_code";
    static final String FIELD_DOCUMENT_TYPE = "document_types";

    @JsonProperty(FIELD_COUNTRY_CODE)
    private String countryCode;

    /**
     * Package-visible, and the getter returns this same list rather than a copy, so changes
     * through either reach this object.
     */
    @JsonProperty(FIELD_DOCUMENT_TYPE)
    List<DocumentType> documentTypes;

    @JsonCreator
    public DocumentOption(@JsonProperty(FIELD_COUNTRY_CODE) String countryCode, @JsonProperty(FIELD_DOCUMENT_TYPE) List<DocumentType> documentTypes) {
        this.countryCode = countryCode;
        // Both values are stored as given; a missing key leaves them null.
        this.documentTypes = documentTypes;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public List<DocumentType> getDocumentTypes() {
        return documentTypes;
    }

    @Override
    public String toString() {
        return "{" +
                "country_code=" + countryCode +
                ", document_types=" + documentTypes +
                '}';
    }
}
