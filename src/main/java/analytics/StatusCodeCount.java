package analytics;

/** Count of one status word (4 hex digits). */
@androidx.annotation.Keep
public class StatusCodeCount {
    private String statusCode;
    /**
     * This is a primitive int, so the count is 0 and never null until set, unlike the boxed fields
     * in the other holders.
     */
    private int count;

    public StatusCodeCount() {}
    public StatusCodeCount(String statusCode, int count) {
        this.statusCode = statusCode;
        this.count = count;
    }

    public String getStatusCode() { return statusCode; }
    public void setStatusCode(String value) { this.statusCode = value; }
    public int getCount() { return count; }
    public void setCount(int value) { this.count = value; }
}
