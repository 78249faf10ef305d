package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The value the user gave for one input field of an additional document.
 */
public class UserInputResult {

    /**
     * value is the text entered or the chosen option's value.
     */
    @JsonProperty("fieldType")
    private final String fieldType;
    @JsonProperty("value")
    private final String value;

    @JsonCreator
    public UserInputResult(@JsonProperty("fieldType") String fieldType,
                           @JsonProperty("value") String value) {
        this.fieldType = fieldType;
        this.value = value;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "UserInputResult{fieldType='" + fieldType + "', value='" + value + "'}";
    }
}
