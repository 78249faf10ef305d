package analytics;

/** APDU metrics of one reader phase. */
@androidx.annotation.Keep
public class PerformanceMetricHolder {
    private Integer apduExchangedCount;
    private Integer bytesReceivedCount;
    private Integer bytesSentCount;
    /**
     * All metrics are boxed, so null means not measured, which is distinct from 0.
     */
    private Integer duration;
    private Integer maxCommandApduSize;
    private Integer maxResponseApduSize;
    /**
     * The error is kept as a message string, not an exception.
     */
    private String errorMessage;

    public PerformanceMetricHolder() {}
    /**
     * There are seven positional arguments, six of them adjacent Integers. Received comes before
     * sent, so swapping them still compiles.
     */
    public PerformanceMetricHolder(Integer apduExchangedCount, Integer bytesReceivedCount, Integer bytesSentCount, Integer duration, Integer maxCommandApduSize, Integer maxResponseApduSize, String errorMessage) {
        this.apduExchangedCount = apduExchangedCount;
        this.bytesReceivedCount = bytesReceivedCount;
        this.bytesSentCount = bytesSentCount;
        this.duration = duration;
        this.maxCommandApduSize = maxCommandApduSize;
        this.maxResponseApduSize = maxResponseApduSize;
        this.errorMessage = errorMessage;
    }

    public Integer getApduExchangedCount() { return apduExchangedCount; }
    public void setApduExchangedCount(Integer value) { this.apduExchangedCount = value; }
    public Integer getBytesReceivedCount() { return bytesReceivedCount; }
    public void setBytesReceivedCount(Integer value) { this.bytesReceivedCount = value; }
    public Integer getBytesSentCount() { return bytesSentCount; }
    public void setBytesSentCount(Integer value) { this.bytesSentCount = value; }
    public Integer getDuration() { return duration; }
    public void setDuration(Integer value) { this.duration = value; }
    public Integer getMaxCommandApduSize() { return maxCommandApduSize; }
    public void setMaxCommandApduSize(Integer value) { this.maxCommandApduSize = value; }
    public Integer getMaxResponseApduSize() { return maxResponseApduSize; }
    public void setMaxResponseApduSize(Integer value) { this.maxResponseApduSize = value; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String value) { this.errorMessage = value; }
}
