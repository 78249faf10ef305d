package analytics;

/** Access control verdicts (BAC, PACE, EAC-TA) as logged. */
@androidx.annotation.Keep
public class AccessControlHolder {
    /**
     * Each verdict string pairs with its Reason field, and all of them are null until set.
     */
    private String bac;
    private String bacReason;
    private String pace;
    private String paceReason;
    private String eacta;
    private String eactaReason;
    /**
     * This is null until set, not an empty list, and the setter stores the caller's list as given.
     */
    private java.util.List<String> credentialTypesUsed;

    public String getBac() { return bac; }
    public void setBac(String value) { this.bac = value; }
    public String getBacReason() { return bacReason; }
    public void setBacReason(String value) { this.bacReason = value; }
    public String getPace() { return pace; }
    public void setPace(String value) { this.pace = value; }
    public String getPaceReason() { return paceReason; }
    public void setPaceReason(String value) { this.paceReason = value; }
    public String getEacta() { return eacta; }
    public void setEacta(String value) { this.eacta = value; }
    public String getEactaReason() { return eactaReason; }
    public void setEactaReason(String value) { this.eactaReason = value; }
    public java.util.List<String> getCredentialTypesUsed() { return credentialTypesUsed; }
    public void setCredentialTypesUsed(java.util.List<String> value) { this.credentialTypesUsed = value; }
}
