package analytics;

/** Device and its NFC properties. */
@androidx.annotation.Keep
public class DeviceInfoHolder {
    private String brand;
    private String manufacturer;
    private String model;
    private String osVersion;
    private String platform;
    /**
     * This is read with isEmulator() and written with setEmulator(). It is boxed, so null means
     * not recorded.
     */
    private Boolean isEmulator;
    private String computeFrameworkUsed;
    /**
     * This is a single string, while VizStartedEventBuilder reports supported frameworks as a
     * list.
     */
    private String computeFrameworksSupported;
    /**
     * This is spelled Apdu here but APDU in ChipHolder, so the accessor names differ between the
     * two classes.
     */
    private Boolean extendedLengthApduSupported;
    /**
     * This is boxed, so an unknown limit stays null rather than 0.
     */
    private Integer maxTransceiveLength;

    public String getBrand() { return brand; }
    public void setBrand(String value) { this.brand = value; }
    public String getManufacturer() { return manufacturer; }
    public void setManufacturer(String value) { this.manufacturer = value; }
    public String getModel() { return model; }
    public void setModel(String value) { this.model = value; }
    public String getOsVersion() { return osVersion; }
    public void setOsVersion(String value) { this.osVersion = value; }
    public String getPlatform() { return platform; }
    public void setPlatform(String value) { this.platform = value; }
    public Boolean isEmulator() { return isEmulator; }
    public void setEmulator(Boolean value) { this.isEmulator = value; }
    public String getComputeFrameworkUsed() { return computeFrameworkUsed; }
    public void setComputeFrameworkUsed(String value) { this.computeFrameworkUsed = value; }
    public String getComputeFrameworksSupported() { return computeFrameworksSupported; }
    public void setComputeFrameworksSupported(String value) { this.computeFrameworksSupported = value; }
    public Boolean getExtendedLengthApduSupported() { return extendedLengthApduSupported; }
    public void setExtendedLengthApduSupported(Boolean value) { this.extendedLengthApduSupported = value; }
    public Integer getMaxTransceiveLength() { return maxTransceiveLength; }
    public void setMaxTransceiveLength(Integer value) { this.maxTransceiveLength = value; }
}
