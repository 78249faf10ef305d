package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

import java.util.Collections;
import java.util.List;

/**
 * Response to an {@link OcrRequest}.
 */
public class OcrResponse extends WebSocketResponse<OcrResponse.Data> {

    /**
     * The OcrResponse contains the information about the OCR results.
     *
     * @param id unsigned integer: sequence number of request and response
     * @param token a token that defines the allocated session
     * @param nextState the next state that will be entered
     * @param data the id information as {@link OcrResult}.
     */
    @JsonCreator
    public OcrResponse(@JsonProperty("id") int id,
                       @JsonProperty("token") String token,
                       @JsonProperty("next_state") SessionState nextState,
                       @JsonProperty("data") Data data) {
        super(id, Command.OCR, Version.getCurrent(), token, data, nextState);
    }

    /**
     * The class {@link Data} is the payload of this response.
     * It contains the {@link OcrResult}s of the identified document and some status parameters.
     */
    public static class Data implements DataPayload {

        private static final String FIELD_DOCUMENT_NUMBER = "document_number";
        private static final String FIELD_OCR_RESULTS = "ocr_results";
        private static final String FIELD_OCR_SUCCESS = "ocr_success";
        private static final String FIELD_CAPTURE_PASSPORT_SECOND_PAGE = "capturePassportSecondPage";

        @JsonProperty(FIELD_OCR_SUCCESS)
        private final boolean ocrSuccess;
        @JsonProperty(FIELD_DOCUMENT_NUMBER)
        private final int documentNumber;
        @SwiftType(type = "[OCRResult]")
        @JsonProperty(FIELD_OCR_RESULTS)
        private final List<OcrResult> ocrResults;
        @JsonProperty(FIELD_CAPTURE_PASSPORT_SECOND_PAGE)
        private final boolean capturePassportSecondPage;

        /**
         * JSON keys map by name, so the parameter order here differs from the field order without
         * effect; absent booleans become false and an absent document number becomes 0.
         */
        @JsonCreator
        public Data(@JsonProperty(FIELD_OCR_RESULTS) List<OcrResult> ocrResults,
                    @JsonProperty(FIELD_OCR_SUCCESS) boolean ocrSuccess,
                    @JsonProperty(FIELD_DOCUMENT_NUMBER) int documentNumber,
                    @JsonProperty(FIELD_CAPTURE_PASSPORT_SECOND_PAGE) boolean capturePassportSecondPage) {
            this.ocrSuccess = ocrSuccess;
            this.documentNumber = documentNumber;
            // The list is wrapped read-only; null stays null instead of becoming an empty list, so
            // callers must still check for null.
            this.ocrResults = ocrResults == null ? null : Collections.unmodifiableList(ocrResults);
            this.capturePassportSecondPage = capturePassportSecondPage;
        }

        public int getDocumentNumber() {
            return documentNumber;
        }

        public List<OcrResult> getOcrResults() {
            return ocrResults;
        }

        public boolean isCapturePassportSecondPage() {
            return capturePassportSecondPage;
        }

        public boolean isOcrSuccess() {
            return ocrSuccess;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "ocrResults=" + ocrResults +
                    ", ocrSuccess=" + ocrSuccess +
                    ", documentNumber=" + documentNumber +
                    ", capturePassportSecondPage=" + capturePassportSecondPage +
                    "}";
        }
    }
}
