package analytics;

/** One logged exception. */
@androidx.annotation.Keep
public class ExceptionLogItemHolder {
    private String category;
    private jj.LogLevel level;
    private String message;
    /**
     * The stack trace is kept as text, and no Throwable is held.
     */
    private String stackTrace;
    /**
     * This is a boxed Long, so null means the time was not recorded.
     */
    private Long timestamp;

    public String getCategory() { return category; }
    public void setCategory(String value) { this.category = value; }
    public jj.LogLevel getLevel() { return level; }
    public void setLevel(jj.LogLevel value) { this.level = value; }
    public String getMessage() { return message; }
    public void setMessage(String value) { this.message = value; }
    public String getStackTrace() { return stackTrace; }
    public void setStackTrace(String value) { this.stackTrace = value; }
    public Long getTimestamp() { return timestamp; }
    public void setTimestamp(Long value) { this.timestamp = value; }
}
