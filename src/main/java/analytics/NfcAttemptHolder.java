package analytics;

/** One NFC read attempt. */
@androidx.annotation.Keep
public class NfcAttemptHolder {
    private String accessControlPriority;
    /**
     * This is boxed, so an attempt without an access control result keeps null rather than false.
     */
    private Boolean accessControlSuccess;
    private Long accessControlTime;
    /**
     * This is null, not 0, when the resume count was not recorded.
     */
    private Integer resumeAttempts;

    public String getAccessControlPriority() { return accessControlPriority; }
    public void setAccessControlPriority(String value) { this.accessControlPriority = value; }
    public Boolean getAccessControlSuccess() { return accessControlSuccess; }
    public void setAccessControlSuccess(Boolean value) { this.accessControlSuccess = value; }
    public Long getAccessControlTime() { return accessControlTime; }
    public void setAccessControlTime(Long value) { this.accessControlTime = value; }
    public Integer getResumeAttempts() { return resumeAttempts; }
    public void setResumeAttempts(Integer value) { this.resumeAttempts = value; }
}
