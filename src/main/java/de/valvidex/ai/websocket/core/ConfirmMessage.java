package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A message the user has to accept or reject; the keys name the texts of both buttons.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfirmMessage {

    /**
     * The keys are text keys, not display text; acceptKey and rejectKey name the labels of the two
     * buttons.
     */
    @JsonProperty("titleKey")
    private final String titleKey;
    @JsonProperty("descriptionKey")
    private final String descriptionKey;
    @JsonProperty("acceptKey")
    private final String acceptKey;
    @JsonProperty("rejectKey")
    private final String rejectKey;

    /**
     * Jackson builds the object through this constructor so the fields can stay final. A key
     * missing from the JSON arrives as null, and unknown keys are skipped.
     */
    @JsonCreator
    public ConfirmMessage(@JsonProperty("titleKey") String titleKey,
                          @JsonProperty("descriptionKey") String descriptionKey,
                          @JsonProperty("acceptKey") String acceptKey,
                          @JsonProperty("rejectKey") String rejectKey) {
        this.titleKey = titleKey;
        this.descriptionKey = descriptionKey;
        this.acceptKey = acceptKey;
        this.rejectKey = rejectKey;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    public String getAcceptKey() {
        return acceptKey;
    }

    public String getRejectKey() {
        return rejectKey;
    }
}
