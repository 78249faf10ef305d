package analytics;

/** Status words per reader phase, in order of arrival. */
@androidx.annotation.Keep
public class NfcStatusCodeCountsHolder {
    /**
     * The lists start empty rather than null, so entries can be appended at once. A setter can
     * still put in null or the caller's own list, which is then shared.
     */
    private java.util.List<StatusCodeCount> accessControl = new java.util.ArrayList<>();
    private java.util.List<StatusCodeCount> document = new java.util.ArrayList<>();
    private java.util.List<StatusCodeCount> ldsBuffering = new java.util.ArrayList<>();
    private java.util.List<StatusCodeCount> verification = new java.util.ArrayList<>();

    public java.util.List<StatusCodeCount> getAccessControl() { return accessControl; }
    public void setAccessControl(java.util.List<StatusCodeCount> value) { this.accessControl = value; }
    public java.util.List<StatusCodeCount> getDocument() { return document; }
    public void setDocument(java.util.List<StatusCodeCount> value) { this.document = value; }
    public java.util.List<StatusCodeCount> getLdsBuffering() { return ldsBuffering; }
    public void setLdsBuffering(java.util.List<StatusCodeCount> value) { this.ldsBuffering = value; }
    public java.util.List<StatusCodeCount> getVerification() { return verification; }
    public void setVerification(java.util.List<StatusCodeCount> value) { this.verification = value; }
}
