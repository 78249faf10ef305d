package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Request for a manual document classification.
 */
public class ManualClassificationRequest extends WebSocketRequest<ManualClassificationRequest.Data> {

    /**
     * The ManualClassificationRequest allows a client to set the document information manually.
     *
     * @param id        unsigned integer: sequence number of request and response
     * @param token     a token that defines the allocated session
     * @param nextState the state that is expected
     * @param data      the request data
     */
    @JsonCreator
    public ManualClassificationRequest(@JsonProperty("id") int id,
                                       @JsonProperty("token") String token,
                                       @JsonProperty("state") SessionState nextState,
                                       @JsonProperty("data") Data data) {
        // Unlike responses, the state is read from "state", not "next_state"; it is the state the
        // client expects to be in.
        super(id, Command.MANUAL_CLASSIFICATION, Version.getCurrent(), token, data, nextState);
    }

    /**
     * The class {@link Data} is the payload of this request.
     * It contains information about the document chosen by the user.
     */
    public static class Data implements DataPayload {

        /**
         * These names are package-visible so other classes can refer to the same JSON keys without
         * repeating the strings.
         */
        static final String FIELD_COUNTRY = "document_country_code";
        static final String FIELD_DOCUMENT_ORIENTATION = "document_orientation";
        static final String FIELD_DOCUMENT_TYPE = "document_type";
        static final String FIELD_EXPIRE_DATE = "document_expire_date";

        @JsonProperty(FIELD_COUNTRY)
        private final String documentCountryCode;
        @JsonProperty(FIELD_DOCUMENT_TYPE)
        private final DocumentType documentType;
        @JsonProperty(FIELD_EXPIRE_DATE)
        private final String documentExpireDate;
        @JsonProperty(FIELD_DOCUMENT_ORIENTATION)
        private final DocumentOrientation documentOrientation;

        /**
         * Every field may be absent in the JSON and then stays null; nothing here checks that a
         * country, type or date was given.
         */
        @JsonCreator
        public Data(@JsonProperty(FIELD_COUNTRY) String documentCountryCode,
                    @JsonProperty(FIELD_DOCUMENT_TYPE) DocumentType documentType,
                    @JsonProperty(FIELD_EXPIRE_DATE) String documentExpireDate,
                    @JsonProperty(FIELD_DOCUMENT_ORIENTATION) DocumentOrientation documentOrientation) {
            this.documentCountryCode = documentCountryCode;
            this.documentType = documentType;
            this.documentExpireDate = documentExpireDate;
            this.documentOrientation = documentOrientation;
        }

        public String getDocumentCountryCode() {
            return documentCountryCode;
        }

        public String getDocumentExpireDate() {
            return documentExpireDate;
        }

        public DocumentOrientation getDocumentOrientation() {
            return documentOrientation;
        }

        public DocumentType getDocumentType() {
            return documentType;
        }

        @Override
        public String toString() {
            return "Data{"
                    + "documentCountry=" + documentCountryCode +
                    ", documentType=" + documentType +
                    ", documentExpire=" + documentExpireDate +
                    ", documentOrientation=" + documentOrientation +
                    "}";
        }
    }
}
