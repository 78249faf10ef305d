/*
 * Serializable holder for a message shown to the user, either plain feedback or a confirmation,
 * described by text keys with parameter lists, a display duration, a cancel reason and a message
 * id. Fields are set only by the constructor and read back through getters; there are no setters.
 */
package de.valvidex.core.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * Plain Old Java Object for Feedback types
 *
 */
public class IDnowUserFeedbackData implements Serializable {

    public enum Type {
        USER_FEEDBACK,
        USER_CONFIRMATION
    }

    private Type type;
    private String titleKey;
    private List<String> titleParams;
    private String descriptionKey;
    private String acceptKey;
    private String rejectKey;
    private int displayDuration;
    private List<String> descriptionParams;
    private String cancelReason;
    private int messageID;


    /**
     * Parameter order differs from field order: descriptionKey comes before titleParams, and both
     * lists follow the two keys. The lists are stored by reference, not copied, and must be
     * serializable list implementations for the object to serialize.
     */
    public IDnowUserFeedbackData(Type type, String titleKey, String descriptionKey, List<String> titleParams, List<String> descriptionParams, int displayDuration, String cancelReason, int messageID) {
        this.type = type;
        this.titleKey = titleKey;
        this.descriptionKey = descriptionKey;
        this.displayDuration = displayDuration;
        this.titleParams = titleParams;
        this.descriptionParams = descriptionParams;
        this.cancelReason = cancelReason;
        this.messageID = messageID;
    }

    public String getAcceptKey() {
        return acceptKey;
    }

    public String getCancelReason() {
        return cancelReason;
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

    public int getMessageID() {
        return messageID;
    }

    public String getRejectKey() {
        return rejectKey;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public List<String> getTitleParams() {
        return titleParams;
    }

    public Type getType() {
        return type;
    }
}
