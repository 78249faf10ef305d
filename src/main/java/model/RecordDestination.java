package model;

/** eDL DG1 facts. */
@androidx.annotation.Keep
public class RecordDestination {
    /**
     * Every field is boxed, so null means a fact was not set, which differs from false or zero.
     */
    private String mrzText;
    private String documentType;
    private Boolean hasSurname;
    private Boolean hasDocumentNumber;
    private Boolean hasOptionalData;
    private Boolean hasPlaceOfBirth;
    private Integer birthYear;
    private String flag;
    /**
     * Birth year, birth millis and expiry millis are set separately, and nothing here keeps them
     * consistent.
     */
    private Long birthMillis;
    private Long expiryMillis;

    public String getMrzText() { return mrzText; }
    public void setMrzText(String value) { this.mrzText = value; }
    public String getDocumentType() { return documentType; }
    public void setDocumentType(String value) { this.documentType = value; }
    public Boolean getHasSurname() { return hasSurname; }
    public void setHasSurname(Boolean value) { this.hasSurname = value; }
    public Boolean getHasDocumentNumber() { return hasDocumentNumber; }
    public void setHasDocumentNumber(Boolean value) { this.hasDocumentNumber = value; }
    public Boolean getHasOptionalData() { return hasOptionalData; }
    public void setHasOptionalData(Boolean value) { this.hasOptionalData = value; }
    public Boolean getHasPlaceOfBirth() { return hasPlaceOfBirth; }
    public void setHasPlaceOfBirth(Boolean value) { this.hasPlaceOfBirth = value; }
    public Integer getBirthYear() { return birthYear; }
    public void setBirthYear(Integer value) { this.birthYear = value; }
    public String getFlag() { return flag; }
    public void setFlag(String value) { this.flag = value; }
    public Long getBirthMillis() { return birthMillis; }
    public void setBirthMillis(Long value) { this.birthMillis = value; }
    public Long getExpiryMillis() { return expiryMillis; }
    public void setExpiryMillis(Long value) { this.expiryMillis = value; }
}
