package analytics;

/** Library versions and configuration. */
@androidx.annotation.Keep
public class LibHolder {
    /**
     * The preferences and the configuration are separate objects, each null until set.
     */
    private analytics.MrtdConfigurationPreferencesHolder mrtdConfigurationPreferences;
    private String mobileCountryCode;
    private jj.MiscHolder mrtdConfiguration;
    /**
     * The versions are free-form strings, and nothing here parses or compares them.
     */
    private String coreVersion;
    private String nfcVersion;
    private String ocrVersion;
    private String ocrModelVersion;

    public analytics.MrtdConfigurationPreferencesHolder getMrtdConfigurationPreferences() { return mrtdConfigurationPreferences; }
    public void setMrtdConfigurationPreferences(analytics.MrtdConfigurationPreferencesHolder value) { this.mrtdConfigurationPreferences = value; }
    public String getMobileCountryCode() { return mobileCountryCode; }
    public void setMobileCountryCode(String value) { this.mobileCountryCode = value; }
    public jj.MiscHolder getMrtdConfiguration() { return mrtdConfiguration; }
    public void setMrtdConfiguration(jj.MiscHolder value) { this.mrtdConfiguration = value; }
    public String getCoreVersion() { return coreVersion; }
    public void setCoreVersion(String value) { this.coreVersion = value; }
    public String getNfcVersion() { return nfcVersion; }
    public void setNfcVersion(String value) { this.nfcVersion = value; }
    public String getOcrVersion() { return ocrVersion; }
    public void setOcrVersion(String value) { this.ocrVersion = value; }
    public String getOcrModelVersion() { return ocrModelVersion; }
    public void setOcrModelVersion(String value) { this.ocrModelVersion = value; }
}
