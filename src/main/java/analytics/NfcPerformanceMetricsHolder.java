package analytics;

/** APDU metrics per reader phase. */
@androidx.annotation.Keep
public class NfcPerformanceMetricsHolder {
    /**
     * These are the same four phases as in NfcStatusCodeCountsHolder. Each metric is null until
     * set, unlike the status-code lists, which start empty.
     */
    private analytics.PerformanceMetricHolder accessControl;
    private analytics.PerformanceMetricHolder document;
    private analytics.PerformanceMetricHolder ldsBuffering;
    private analytics.PerformanceMetricHolder verification;

    public analytics.PerformanceMetricHolder getAccessControl() { return accessControl; }
    public void setAccessControl(analytics.PerformanceMetricHolder value) { this.accessControl = value; }
    public analytics.PerformanceMetricHolder getDocument() { return document; }
    public void setDocument(analytics.PerformanceMetricHolder value) { this.document = value; }
    public analytics.PerformanceMetricHolder getLdsBuffering() { return ldsBuffering; }
    public void setLdsBuffering(analytics.PerformanceMetricHolder value) { this.ldsBuffering = value; }
    public analytics.PerformanceMetricHolder getVerification() { return verification; }
    public void setVerification(analytics.PerformanceMetricHolder value) { this.verification = value; }
}
