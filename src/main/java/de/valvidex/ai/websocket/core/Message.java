package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A feedback message of a response: text keys with their parameters and how long to show it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {

    @JsonProperty("titleKey")
    private final String titleKey;
    /**
     * Both parameter lists are stored as received, not copied. Either one is null when its key is
     * absent, so check before iterating.
     */
    @JsonProperty("titleParams")
    private final List<String> titleParams;
    @JsonProperty("descriptionKey")
    private final String descriptionKey;
    @JsonProperty("descriptionParams")
    private final List<String> descriptionParams;
    /**
     * A primitive int, so a message without displayDuration deserializes to 0.
     */
    @JsonProperty("displayDuration")
    private final int displayDuration;

    @JsonCreator
    public Message(@JsonProperty("titleKey") String titleKey,
                   @JsonProperty("titleParams") List<String> titleParams,
                   @JsonProperty("descriptionKey") String descriptionKey,
                   @JsonProperty("descriptionParams") List<String> descriptionParams,
                   @JsonProperty("displayDuration") int displayDuration) {
        this.titleKey = titleKey;
        this.titleParams = titleParams;
        this.descriptionKey = descriptionKey;
        this.descriptionParams = descriptionParams;
        this.displayDuration = displayDuration;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public List<String> getTitleParams() {
        return titleParams;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    public List<String> getDescriptionParams() {
        return descriptionParams;
    }

    public int getDisplayDuration() {
        return displayDuration;
    }

    @Override
    public String toString() {
        // Leaves out the parameters and the duration; only the two keys appear in logs.
        return "Message{titleKey='" + titleKey + "', descriptionKey='" + descriptionKey + "'}";
    }
}
