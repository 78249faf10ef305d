package model;

/** LDS and Unicode version and tag list of EF.COM. */
@androidx.annotation.Keep
public class SourceAttrData {
    private String version;
    private String unicodeVersion;
    /**
     * The tag list is held as one string; this class does not parse or check its form.
     */
    private String tags;

    public String getVersion() { return version; }
    public void setVersion(String value) { this.version = value; }
    public String getUnicodeVersion() { return unicodeVersion; }
    public void setUnicodeVersion(String value) { this.unicodeVersion = value; }
    public String getTags() { return tags; }
    public void setTags(String value) { this.tags = value; }
}
