package jj;

/** MRTD configuration of the read. */
@androidx.annotation.Keep
public class MiscHolder {
    /**
     * Flags are boxed: null means not set, which differs from false, and unboxing null throws.
     */
    private Boolean aaEnabled;
    /**
     * The list is kept by reference, not copied.
     */
    private java.util.List<Integer> allowedFIDs;
    private Boolean bacByDefaultEnabled;
    /**
     * Kept as a string; nothing here parses or checks it as a URL.
     */
    private String clientServerBaseUrl;
    /**
     * Null means no value was set, which differs from zero retries.
     */
    private Integer clientServerHttpRetries;
    private Integer clientServerHttpWaitPeriod;
    private String cscaKeyStoreTypeName;
    private Boolean debugModeEnabled;
    /**
     * A String here, while Dg1Holder holds its documentType as an Integer.
     */
    private String documentType;
    private Boolean dscsEnabled;
    private Boolean eaccaEnabled;
    private Boolean extendedLengthAPDUEnabled;
    private Integer extendedLengthMaxBufferBlockSize;
    private Integer nfcMinimalIsoDepTimeout;
    private Integer nfcReaderModePresenceCheckDelay;
    private Boolean paceEnabled;
    /**
     * Free text here; no check limits it to known values.
     */
    private String accessControlPriority;
    private Boolean isDefault;

    public Boolean getAaEnabled() { return aaEnabled; }
    public void setAaEnabled(Boolean value) { this.aaEnabled = value; }
    public java.util.List<Integer> getAllowedFIDs() { return allowedFIDs; }
    public void setAllowedFIDs(java.util.List<Integer> value) { this.allowedFIDs = value; }
    public Boolean getBacByDefaultEnabled() { return bacByDefaultEnabled; }
    public void setBacByDefaultEnabled(Boolean value) { this.bacByDefaultEnabled = value; }
    public String getClientServerBaseUrl() { return clientServerBaseUrl; }
    public void setClientServerBaseUrl(String value) { this.clientServerBaseUrl = value; }
    public Integer getClientServerHttpRetries() { return clientServerHttpRetries; }
    public void setClientServerHttpRetries(Integer value) { this.clientServerHttpRetries = value; }
    public Integer getClientServerHttpWaitPeriod() { return clientServerHttpWaitPeriod; }
    public void setClientServerHttpWaitPeriod(Integer value) { this.clientServerHttpWaitPeriod = value; }
    public String getCscaKeyStoreTypeName() { return cscaKeyStoreTypeName; }
    public void setCscaKeyStoreTypeName(String value) { this.cscaKeyStoreTypeName = value; }
    public Boolean getDebugModeEnabled() { return debugModeEnabled; }
    public void setDebugModeEnabled(Boolean value) { this.debugModeEnabled = value; }
    public String getDocumentType() { return documentType; }
    public void setDocumentType(String value) { this.documentType = value; }
    public Boolean getDscsEnabled() { return dscsEnabled; }
    public void setDscsEnabled(Boolean value) { this.dscsEnabled = value; }
    public Boolean getEaccaEnabled() { return eaccaEnabled; }
    public void setEaccaEnabled(Boolean value) { this.eaccaEnabled = value; }
    public Boolean getExtendedLengthAPDUEnabled() { return extendedLengthAPDUEnabled; }
    public void setExtendedLengthAPDUEnabled(Boolean value) { this.extendedLengthAPDUEnabled = value; }
    public Integer getExtendedLengthMaxBufferBlockSize() { return extendedLengthMaxBufferBlockSize; }
    public void setExtendedLengthMaxBufferBlockSize(Integer value) { this.extendedLengthMaxBufferBlockSize = value; }
    public Integer getNfcMinimalIsoDepTimeout() { return nfcMinimalIsoDepTimeout; }
    public void setNfcMinimalIsoDepTimeout(Integer value) { this.nfcMinimalIsoDepTimeout = value; }
    public Integer getNfcReaderModePresenceCheckDelay() { return nfcReaderModePresenceCheckDelay; }
    public void setNfcReaderModePresenceCheckDelay(Integer value) { this.nfcReaderModePresenceCheckDelay = value; }
    public Boolean getPaceEnabled() { return paceEnabled; }
    public void setPaceEnabled(Boolean value) { this.paceEnabled = value; }
    public String getAccessControlPriority() { return accessControlPriority; }
    public void setAccessControlPriority(String value) { this.accessControlPriority = value; }
    /**
     * The getter and setter drop the field's "is" prefix, so tools that match accessors to fields
     * by name may not pair them.
     */
    public Boolean isDefault() { return isDefault; }
    public void setDefault(Boolean value) { this.isDefault = value; }
}
