package jj;

/** java.util.logging level of a logged exception. */
@androidx.annotation.Keep
public class LogLevel {
    private String name;
    /**
     * Numeric level as in java.util.logging.Level.intValue(), e.g. 800 for INFO and 900 for
     * WARNING.
     */
    private Integer value;
    private String resourceBundleName;

    public String getName() { return name; }
    public void setName(String value) { this.name = value; }
    public Integer getValue() { return value; }
    public void setValue(Integer value) { this.value = value; }
    public String getResourceBundleName() { return resourceBundleName; }
    public void setResourceBundleName(String value) { this.resourceBundleName = value; }
}
