package model;

/** ICAO DG12 (additional document details) facts. */
@androidx.annotation.Keep
public class SummaryData {
    /**
     * All fields are boxed, so null means a fact was not set, which differs from false.
     */
    private Boolean issueDatePresent;
    private Boolean authorityPresent;
    private Boolean frontImagePresent;
    private Boolean backImagePresent;
    private Boolean endorsementsPresent;
    private Boolean otherPersonsPresent;
    /**
     * The list is held as given, so changes made through the getter reach this object.
     */
    private java.util.List<Integer> extraValues;
    /**
     * Issue year and issue time are set separately, and nothing here keeps them in step.
     */
    private Integer issueYear;
    private Long issueTimeMillis;
    /**
     * The personalization date is kept as a string, not in milliseconds like the issue time.
     */
    private String personalizationDate;
    private String serialNumber;
    private Boolean requirementsPresent;

    public Boolean getIssueDatePresent() { return issueDatePresent; }
    public void setIssueDatePresent(Boolean value) { this.issueDatePresent = value; }
    public Boolean getAuthorityPresent() { return authorityPresent; }
    public void setAuthorityPresent(Boolean value) { this.authorityPresent = value; }
    public Boolean getFrontImagePresent() { return frontImagePresent; }
    public void setFrontImagePresent(Boolean value) { this.frontImagePresent = value; }
    public Boolean getBackImagePresent() { return backImagePresent; }
    public void setBackImagePresent(Boolean value) { this.backImagePresent = value; }
    public Boolean getEndorsementsPresent() { return endorsementsPresent; }
    public void setEndorsementsPresent(Boolean value) { this.endorsementsPresent = value; }
    public Boolean getOtherPersonsPresent() { return otherPersonsPresent; }
    public void setOtherPersonsPresent(Boolean value) { this.otherPersonsPresent = value; }
    public java.util.List<Integer> getExtraValues() { return extraValues; }
    public void setExtraValues(java.util.List<Integer> value) { this.extraValues = value; }
    public Integer getIssueYear() { return issueYear; }
    public void setIssueYear(Integer value) { this.issueYear = value; }
    public Long getIssueTimeMillis() { return issueTimeMillis; }
    public void setIssueTimeMillis(Long value) { this.issueTimeMillis = value; }
    public String getPersonalizationDate() { return personalizationDate; }
    public void setPersonalizationDate(String value) { this.personalizationDate = value; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String value) { this.serialNumber = value; }
    public Boolean getRequirementsPresent() { return requirementsPresent; }
    public void setRequirementsPresent(Boolean value) { this.requirementsPresent = value; }
}
