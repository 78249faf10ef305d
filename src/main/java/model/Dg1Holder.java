package model;

/** ICAO DG1 (MRZ) facts and the scan-versus-chip comparison. */
@androidx.annotation.Keep
public class Dg1Holder {
    /**
     * E.g. 88 for a TD3 MRZ (2 × 44), 72 for TD2 (2 × 36), 90 for TD1 (3 × 30).
     */
    private Integer mrzLength;
    /**
     * A single CheckDigitData, so at most one differing character is recorded.
     */
    private model.CheckDigitData errorCorrection;
    /**
     * Four comparison results kept side by side; none is derived from another here.
     */
    private String comparison;
    private String frontComparison;
    private String backComparison;
    private String customComparison;
    /**
     * Kept as text; nothing here parses it as a date.
     */
    private String dateOfExpiry;
    /**
     * An Integer here, while MiscHolder and DocumentHolder hold documentType as a String.
     */
    private Integer documentType;
    /**
     * The three gender flags are independent; nothing stops more than one being true.
     */
    private Boolean genderSupported;
    private Boolean genderUnknown;
    private Boolean genderUnspecified;
    /**
     * Null means not checked, which differs from false.
     */
    private Boolean issuingStateMatches;
    private String nationality;
    /**
     * Presence flags only; the optional data itself is not kept.
     */
    private Boolean firstOptionalDataPresent;
    private Boolean secondOptionalDataPresent;
    private Boolean thirdOptionalDataPresent;
    /**
     * Only presence, length, scripts and blocks of each name are kept, not the name itself.
     */
    private Boolean primaryNamePresent;
    private Integer primaryNameLength;
    private String primaryNameScripts;
    private String primaryNameBlocks;
    private Boolean secondaryNamePresent;
    private Integer secondaryNameLength;
    private String secondaryNameScripts;
    private String secondaryNameBlocks;
    private Boolean dateOfBirthPresent;
    /**
     * Kept as text, separate from dateOfBirthPresent.
     */
    private String birthYearPrefix;

    public Integer getMrzLength() { return mrzLength; }
    public void setMrzLength(Integer value) { this.mrzLength = value; }
    public model.CheckDigitData getErrorCorrection() { return errorCorrection; }
    public void setErrorCorrection(model.CheckDigitData value) { this.errorCorrection = value; }
    public String getComparison() { return comparison; }
    public void setComparison(String value) { this.comparison = value; }
    public String getFrontComparison() { return frontComparison; }
    public void setFrontComparison(String value) { this.frontComparison = value; }
    public String getBackComparison() { return backComparison; }
    public void setBackComparison(String value) { this.backComparison = value; }
    public String getCustomComparison() { return customComparison; }
    public void setCustomComparison(String value) { this.customComparison = value; }
    public String getDateOfExpiry() { return dateOfExpiry; }
    public void setDateOfExpiry(String value) { this.dateOfExpiry = value; }
    public Integer getDocumentType() { return documentType; }
    public void setDocumentType(Integer value) { this.documentType = value; }
    public Boolean getGenderSupported() { return genderSupported; }
    public void setGenderSupported(Boolean value) { this.genderSupported = value; }
    public Boolean getGenderUnknown() { return genderUnknown; }
    public void setGenderUnknown(Boolean value) { this.genderUnknown = value; }
    public Boolean getGenderUnspecified() { return genderUnspecified; }
    public void setGenderUnspecified(Boolean value) { this.genderUnspecified = value; }
    public Boolean getIssuingStateMatches() { return issuingStateMatches; }
    public void setIssuingStateMatches(Boolean value) { this.issuingStateMatches = value; }
    public String getNationality() { return nationality; }
    public void setNationality(String value) { this.nationality = value; }
    public Boolean getFirstOptionalDataPresent() { return firstOptionalDataPresent; }
    public void setFirstOptionalDataPresent(Boolean value) { this.firstOptionalDataPresent = value; }
    public Boolean getSecondOptionalDataPresent() { return secondOptionalDataPresent; }
    public void setSecondOptionalDataPresent(Boolean value) { this.secondOptionalDataPresent = value; }
    public Boolean getThirdOptionalDataPresent() { return thirdOptionalDataPresent; }
    public void setThirdOptionalDataPresent(Boolean value) { this.thirdOptionalDataPresent = value; }
    public Boolean getPrimaryNamePresent() { return primaryNamePresent; }
    public void setPrimaryNamePresent(Boolean value) { this.primaryNamePresent = value; }
    public Integer getPrimaryNameLength() { return primaryNameLength; }
    public void setPrimaryNameLength(Integer value) { this.primaryNameLength = value; }
    public String getPrimaryNameScripts() { return primaryNameScripts; }
    public void setPrimaryNameScripts(String value) { this.primaryNameScripts = value; }
    public String getPrimaryNameBlocks() { return primaryNameBlocks; }
    public void setPrimaryNameBlocks(String value) { this.primaryNameBlocks = value; }
    public Boolean getSecondaryNamePresent() { return secondaryNamePresent; }
    public void setSecondaryNamePresent(Boolean value) { this.secondaryNamePresent = value; }
    public Integer getSecondaryNameLength() { return secondaryNameLength; }
    public void setSecondaryNameLength(Integer value) { this.secondaryNameLength = value; }
    public String getSecondaryNameScripts() { return secondaryNameScripts; }
    public void setSecondaryNameScripts(String value) { this.secondaryNameScripts = value; }
    public String getSecondaryNameBlocks() { return secondaryNameBlocks; }
    public void setSecondaryNameBlocks(String value) { this.secondaryNameBlocks = value; }
    public Boolean getDateOfBirthPresent() { return dateOfBirthPresent; }
    public void setDateOfBirthPresent(Boolean value) { this.dateOfBirthPresent = value; }
    public String getBirthYearPrefix() { return birthYearPrefix; }
    public void setBirthYearPrefix(String value) { this.birthYearPrefix = value; }
}
