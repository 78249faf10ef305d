package kj;

/** Duration and timeout of one API call. */
@androidx.annotation.Keep
public class ApiAnalyticsHolder {
    private Long duration;
    /**
     * Boxed: null means not recorded, which differs from false.
     */
    private Boolean timeout;

    public Long getDuration() { return duration; }
    public void setDuration(Long value) { this.duration = value; }
    public Boolean getTimeout() { return timeout; }
    public void setTimeout(Boolean value) { this.timeout = value; }
}
