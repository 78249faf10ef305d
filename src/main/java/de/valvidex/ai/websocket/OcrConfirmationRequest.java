package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Request that confirms the OCR result.
 */
public class OcrConfirmationRequest extends WebSocketRequest<OcrConfirmationRequest.Data> {

    /**
     * Sends the user's confirmation of the OCR result.
     *
     * @param id        unsigned integer: sequence number of request and response
     * @param token     a token that defines the allocated session
     * @param nextState the state that is expected
     * @param data      the confirmation data
     */
    protected OcrConfirmationRequest(@JsonProperty("id") int id,
                                     @JsonProperty("token") String token,
                                     @JsonProperty("state") SessionState nextState,
                                     @JsonProperty("data") Data data) {
        // The constructor is protected and has no @JsonCreator, so Jackson cannot build this
        // request from JSON with it; subclasses or same-package code create it.
        super(id, Command.OCR_CONFIRMATION, Version.getCurrent(), token, data, nextState);
    }

    /**
     * The class {@link Data} is the payload of this request.
     * It contains whether the user has confirmed the data.
     */
    public static class Data implements DataPayload {

        private static final String FIELD_CONFIRMED = "confirmed";

        @JsonProperty(FIELD_CONFIRMED)
        private final boolean confirmed;

        /**
         * A missing "confirmed" key deserializes to false, which reads as the user rejecting the
         * OCR result.
         */
        @JsonCreator
        public Data(@JsonProperty(FIELD_CONFIRMED) boolean confirmed) {
            this.confirmed = confirmed;
        }

        public boolean isConfirmed() {
            return confirmed;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "confirmed=" + confirmed +
                    '}';
        }
    }
}
