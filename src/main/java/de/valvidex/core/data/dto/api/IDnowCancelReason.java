package de.valvidex.core.data.dto.api;

/**
 * Type used to instantiate IDnow Cancel reasons
 */
public class IDnowCancelReason {
    private String ackMessage;
    private String code;
    private String confirmationMessage;
    private String label;

    /**
     * Constructor to instantiate IDnow Cancel Reasons
     *
     * @param code IDnow specific code
     * @param label Label which will be presented to the user
     * @param confirmationMessage Confirmation message
     * @param ackMessage Acknowledgement message
     */
    public IDnowCancelReason(String code, String label, String confirmationMessage, String ackMessage) {
        // When built by the customizations deserializer, any missing JSON field arrives as an
        // empty string rather than null.
        this.code = code;
        this.label = label;
        this.confirmationMessage = confirmationMessage;
        this.ackMessage = ackMessage;
    }

    /**
     * Gets the acknowledgement message stored by this object
     *
     * @return Acknowledgement message
     */
    public String getAckMessage() {
        // Empty when the server supplied no acknowledgement message.
        return this.ackMessage;
    }

    /**
     * Gets the code
     *
     * @return Code
     */
    public String getCode() {
        // Identifies the reason to the server, while the label is what the user sees.
        return this.code;
    }

    /**
     * Gets the confirmation message
     *
     * @return Confirmation message
     */
    public String getConfirmationMessage() {
        return this.confirmationMessage;
    }

    /**
     * Gets the label
     *
     * @return Label
     */
    public String getLabel() {
        // Shown to the user when choosing a cancel reason.
        return this.label;
    }

    /**
     * Sets the acknowledgement message
     *
     * @param ackMessage Acknowledgement message
     */
    public void setAckMessage(String ackMessage) {
        this.ackMessage = ackMessage;
    }

    /**
     * Sets the code
     *
     * @param code Code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Sets the confirmation message
     *
     * @param confirmationMessage Confirmation message
     */
    public void setConfirmationMessage(String confirmationMessage) {
        this.confirmationMessage = confirmationMessage;
    }

    /**
     * Sets the label
     *
     * @param label Label
     */
    public void setLabel(String label) {
        this.label = label;
    }
}
