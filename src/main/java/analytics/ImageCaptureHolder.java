package analytics;

/** Result of one VIZ image capture. */
@androidx.annotation.Keep
public class ImageCaptureHolder {
    /**
     * Each nested result is a separate object, and each is null until set.
     */
    private nl.galtatia.logging.data.MRZOCR mrzOcr;
    private jj.QualityCriteriaHolder qualityCriteria;
    private jj.FeaturesHolder features;
    private String captureMode;
    /**
     * Both After fields are boxed, so null means that event was not recorded.
     */
    private Long documentCapturedAfter;
    private Long documentFirstSeenAfter;
    /**
     * This is null, not 0, when the count was not recorded.
     */
    private Integer numberOfFullResAttempts;
    private nl.galtatia.logging.data.Dimension dimension;
    /**
     * This is an Integer, so it cannot hold a size above Integer.MAX_VALUE.
     */
    private Integer fileSize;
    private String pageCaptureConfigurationName;

    public nl.galtatia.logging.data.MRZOCR getMrzOcr() { return mrzOcr; }
    public void setMrzOcr(nl.galtatia.logging.data.MRZOCR value) { this.mrzOcr = value; }
    public jj.QualityCriteriaHolder getQualityCriteria() { return qualityCriteria; }
    public void setQualityCriteria(jj.QualityCriteriaHolder value) { this.qualityCriteria = value; }
    public jj.FeaturesHolder getFeatures() { return features; }
    public void setFeatures(jj.FeaturesHolder value) { this.features = value; }
    public String getCaptureMode() { return captureMode; }
    public void setCaptureMode(String value) { this.captureMode = value; }
    public Long getDocumentCapturedAfter() { return documentCapturedAfter; }
    public void setDocumentCapturedAfter(Long value) { this.documentCapturedAfter = value; }
    public Long getDocumentFirstSeenAfter() { return documentFirstSeenAfter; }
    public void setDocumentFirstSeenAfter(Long value) { this.documentFirstSeenAfter = value; }
    public Integer getNumberOfFullResAttempts() { return numberOfFullResAttempts; }
    public void setNumberOfFullResAttempts(Integer value) { this.numberOfFullResAttempts = value; }
    public nl.galtatia.logging.data.Dimension getDimension() { return dimension; }
    public void setDimension(nl.galtatia.logging.data.Dimension value) { this.dimension = value; }
    public Integer getFileSize() { return fileSize; }
    public void setFileSize(Integer value) { this.fileSize = value; }
    public String getPageCaptureConfigurationName() { return pageCaptureConfigurationName; }
    public void setPageCaptureConfigurationName(String value) { this.pageCaptureConfigurationName = value; }
}
