package api;

/** Metadata API calls. */
@androidx.annotation.Keep
public class ApiMetadataHolder {
    /**
     * Both calls are null until set, and each holds its own record.
     */
    private kj.ApiAnalyticsHolder documentInfo;
    private kj.ApiAnalyticsHolder deviceInfo;

    public kj.ApiAnalyticsHolder getDocumentInfo() { return documentInfo; }
    public void setDocumentInfo(kj.ApiAnalyticsHolder value) { this.documentInfo = value; }
    public kj.ApiAnalyticsHolder getDeviceInfo() { return deviceInfo; }
    public void setDeviceInfo(kj.ApiAnalyticsHolder value) { this.deviceInfo = value; }
}
