package analytics;

/** Preferences the read was configured with. */
@androidx.annotation.Keep
public class MrtdConfigurationPreferencesHolder {
    /**
     * Both preferences are stored as text rather than enums, and null means not recorded.
     */
    private String accessControlPreference;
    private String extendedLengthAPDUPreference;

    public String getAccessControlPreference() { return accessControlPreference; }
    public void setAccessControlPreference(String value) { this.accessControlPreference = value; }
    public String getExtendedLengthAPDUPreference() { return extendedLengthAPDUPreference; }
    public void setExtendedLengthAPDUPreference(String value) { this.extendedLengthAPDUPreference = value; }
}
