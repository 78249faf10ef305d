package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * An input field the server asks the user to fill for an additional document: a text field, or a
 * dropdown with options.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInputField implements Serializable {

    /**
     * fieldType identifies the field, and the UserInputResult answering it carries the same
     * fieldType.
     */
    @JsonProperty("fieldType")
    private final String fieldType;
    @JsonProperty("fieldLabel")
    private final String fieldLabel;
    /**
     * When dropdown is true the user picks from options. For plain text fields, options may be
     * null or empty.
     */
    @JsonProperty("dropdown")
    private final boolean dropdown;
    @JsonProperty("options")
    private final List<Option> options;

    /**
     * The class is Serializable, so the option list must hold serializable elements. That is why
     * Option implements Serializable too.
     */
    @JsonCreator
    public UserInputField(@JsonProperty("fieldType") String fieldType,
                          @JsonProperty("fieldLabel") String fieldLabel,
                          @JsonProperty("dropdown") boolean dropdown,
                          @JsonProperty("options") List<Option> options) {
        this.fieldType = fieldType;
        this.fieldLabel = fieldLabel;
        this.dropdown = dropdown;
        this.options = options;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldLabel() {
        return fieldLabel;
    }

    public boolean isDropdown() {
        return dropdown;
    }

    public List<Option> getOptions() {
        return options;
    }

    /**
     * One dropdown entry: the text key shown and the value sent back.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Option implements Serializable {

        /**
         * label is a text key to display, and value is what gets sent back as the result.
         */
        @JsonProperty("label")
        private final String label;
        @JsonProperty("value")
        private final String value;

        @JsonCreator
        public Option(@JsonProperty("label") String label, @JsonProperty("value") String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }
}
