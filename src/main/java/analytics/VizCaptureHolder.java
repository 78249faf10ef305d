package analytics;

/** One VIZ capture (front, back or custom page). */
@androidx.annotation.Keep
public class VizCaptureHolder {
    private nl.galtatia.logging.data.VIZCaptureTrace captureTrace;
    private analytics.OrientationPair deviceOrientation;
    private analytics.CaptureHolder capture;
    private analytics.ImageCaptureHolder imageCapture;
    /**
     * This is null until set, not an empty list.
     */
    private java.util.List<String> allowedPageConfigurations;
    private Long cancelledAfter;
    /**
     * The completion and the failure cause are free text, not enums.
     */
    private String completion;
    private String failureCause;
    /**
     * request and capture are separate CaptureHolder fields, as are result and imageCapture.
     * Setting one field of a pair leaves the other unchanged.
     */
    private analytics.CaptureHolder request;
    private analytics.ImageCaptureHolder result;

    public nl.galtatia.logging.data.VIZCaptureTrace getCaptureTrace() { return captureTrace; }
    public void setCaptureTrace(nl.galtatia.logging.data.VIZCaptureTrace value) { this.captureTrace = value; }
    public analytics.OrientationPair getDeviceOrientation() { return deviceOrientation; }
    public void setDeviceOrientation(analytics.OrientationPair value) { this.deviceOrientation = value; }
    public analytics.CaptureHolder getCapture() { return capture; }
    public void setCapture(analytics.CaptureHolder value) { this.capture = value; }
    public analytics.ImageCaptureHolder getImageCapture() { return imageCapture; }
    public void setImageCapture(analytics.ImageCaptureHolder value) { this.imageCapture = value; }
    public java.util.List<String> getAllowedPageConfigurations() { return allowedPageConfigurations; }
    public void setAllowedPageConfigurations(java.util.List<String> value) { this.allowedPageConfigurations = value; }
    public Long getCancelledAfter() { return cancelledAfter; }
    public void setCancelledAfter(Long value) { this.cancelledAfter = value; }
    public String getCompletion() { return completion; }
    public void setCompletion(String value) { this.completion = value; }
    public String getFailureCause() { return failureCause; }
    public void setFailureCause(String value) { this.failureCause = value; }
    public analytics.CaptureHolder getRequest() { return request; }
    public void setRequest(analytics.CaptureHolder value) { this.request = value; }
    public analytics.ImageCaptureHolder getResult() { return result; }
    public void setResult(analytics.ImageCaptureHolder value) { this.result = value; }
}
