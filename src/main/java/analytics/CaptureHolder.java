package analytics;

/** VIZ capture request and the TD1 flag of a capture. */
@androidx.annotation.Keep
public class CaptureHolder {
    /**
     * Every flag here is boxed, so an unset flag stays null, which is distinct from false.
     */
    private Boolean isTD1;
    private Boolean allowLoweringQualityRequirements;
    private Boolean allowDisregardingFaceImageRequirement;
    private Boolean allowDisregardingMRZRequirement;
    private Boolean allowDisregardingQRCodeRequirement;
    /**
     * This is a boxed Long, so null means no value was recorded rather than 0.
     */
    private Long allowManualCaptureAfter;
    private String description;
    /**
     * The validation is kept as text, not an enum, so any name can be stored.
     */
    private String mrzValidation;
    private Boolean requireNoFingerOnDocument;
    private Boolean requireNoGlareOnDocument;
    private Boolean requireFaceImage;
    private Boolean requireMRZ;
    private Boolean requireQRCode;
    private Boolean requireSharpImage;

    /**
     * The accessors are isTD1 and setTD1, with no get prefix, so code that looks the property up
     * by accessor name must use these.
     */
    public Boolean isTD1() { return isTD1; }
    public void setTD1(Boolean value) { this.isTD1 = value; }
    public Boolean getAllowLoweringQualityRequirements() { return allowLoweringQualityRequirements; }
    public void setAllowLoweringQualityRequirements(Boolean value) { this.allowLoweringQualityRequirements = value; }
    public Boolean getAllowDisregardingFaceImageRequirement() { return allowDisregardingFaceImageRequirement; }
    public void setAllowDisregardingFaceImageRequirement(Boolean value) { this.allowDisregardingFaceImageRequirement = value; }
    public Boolean getAllowDisregardingMRZRequirement() { return allowDisregardingMRZRequirement; }
    public void setAllowDisregardingMRZRequirement(Boolean value) { this.allowDisregardingMRZRequirement = value; }
    public Boolean getAllowDisregardingQRCodeRequirement() { return allowDisregardingQRCodeRequirement; }
    public void setAllowDisregardingQRCodeRequirement(Boolean value) { this.allowDisregardingQRCodeRequirement = value; }
    public Long getAllowManualCaptureAfter() { return allowManualCaptureAfter; }
    public void setAllowManualCaptureAfter(Long value) { this.allowManualCaptureAfter = value; }
    public String getDescription() { return description; }
    public void setDescription(String value) { this.description = value; }
    public String getMrzValidation() { return mrzValidation; }
    public void setMrzValidation(String value) { this.mrzValidation = value; }
    public Boolean getRequireNoFingerOnDocument() { return requireNoFingerOnDocument; }
    public void setRequireNoFingerOnDocument(Boolean value) { this.requireNoFingerOnDocument = value; }
    public Boolean getRequireNoGlareOnDocument() { return requireNoGlareOnDocument; }
    public void setRequireNoGlareOnDocument(Boolean value) { this.requireNoGlareOnDocument = value; }
    public Boolean getRequireFaceImage() { return requireFaceImage; }
    public void setRequireFaceImage(Boolean value) { this.requireFaceImage = value; }
    public Boolean getRequireMRZ() { return requireMRZ; }
    public void setRequireMRZ(Boolean value) { this.requireMRZ = value; }
    public Boolean getRequireQRCode() { return requireQRCode; }
    public void setRequireQRCode(Boolean value) { this.requireQRCode = value; }
    public Boolean getRequireSharpImage() { return requireSharpImage; }
    public void setRequireSharpImage(Boolean value) { this.requireSharpImage = value; }
}
