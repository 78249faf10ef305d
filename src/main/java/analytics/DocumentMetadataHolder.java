package analytics;

/** Document metadata source and info. */
@androidx.annotation.Keep
public class DocumentMetadataHolder {
    private String source;
    /**
     * All timestamps here are boxed Longs, and null means that moment was not recorded.
     */
    private Long creationTimestamp;
    private String nfcChipSupport;
    private String nfcReadLocation;
    private String accessControlSupport;
    /**
     * This is boxed, so null means no fallback result is known, which is distinct from false.
     */
    private Boolean extendedLengthAPDUFallbackSupport;
    private Long fallbackSupportTimestamp;
    private Long failedBacLocationTimestamp;
    /**
     * The getter returns the stored query instance itself, so later changes to that object show
     * here. It is null until set.
     */
    private analytics.DocumentMetadataQuery query;

    public String getSource() { return source; }
    public void setSource(String value) { this.source = value; }
    public Long getCreationTimestamp() { return creationTimestamp; }
    public void setCreationTimestamp(Long value) { this.creationTimestamp = value; }
    public String getNfcChipSupport() { return nfcChipSupport; }
    public void setNfcChipSupport(String value) { this.nfcChipSupport = value; }
    public String getNfcReadLocation() { return nfcReadLocation; }
    public void setNfcReadLocation(String value) { this.nfcReadLocation = value; }
    public String getAccessControlSupport() { return accessControlSupport; }
    public void setAccessControlSupport(String value) { this.accessControlSupport = value; }
    public Boolean getExtendedLengthAPDUFallbackSupport() { return extendedLengthAPDUFallbackSupport; }
    public void setExtendedLengthAPDUFallbackSupport(Boolean value) { this.extendedLengthAPDUFallbackSupport = value; }
    public Long getFallbackSupportTimestamp() { return fallbackSupportTimestamp; }
    public void setFallbackSupportTimestamp(Long value) { this.fallbackSupportTimestamp = value; }
    public Long getFailedBacLocationTimestamp() { return failedBacLocationTimestamp; }
    public void setFailedBacLocationTimestamp(Long value) { this.failedBacLocationTimestamp = value; }
    public analytics.DocumentMetadataQuery getQuery() { return query; }
    public void setQuery(analytics.DocumentMetadataQuery value) { this.query = value; }
}
