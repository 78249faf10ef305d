package jj;

/** Character statistics of scanned MRZ text. */
@androidx.annotation.Keep
public class MrzData {
    /**
     * Every field is boxed and starts null, so an unset count reads as null, not 0.
     */
    private Boolean present;
    private Integer letterCount;
    private Integer digitCount;
    private Integer fillerCount;
    private Integer upperCaseCount;
    private Integer lowerCaseCount;
    private Integer whitespaceCount;
    private Integer otherCount;
    /**
     * Length is set apart from the per-class counts; nothing here keeps them consistent.
     */
    private Integer length;
    /**
     * Scripts and blocks are each held as one string, not as lists.
     */
    private String scripts;
    private String blocks;
    private Boolean asciiEncodable;
    /**
     * Reading asciiEncodable or normalized into a boolean throws NullPointerException while unset.
     */
    private Boolean normalized;

    public Boolean getPresent() { return present; }
    public void setPresent(Boolean value) { this.present = value; }
    public Integer getLetterCount() { return letterCount; }
    public void setLetterCount(Integer value) { this.letterCount = value; }
    public Integer getDigitCount() { return digitCount; }
    public void setDigitCount(Integer value) { this.digitCount = value; }
    public Integer getFillerCount() { return fillerCount; }
    public void setFillerCount(Integer value) { this.fillerCount = value; }
    public Integer getUpperCaseCount() { return upperCaseCount; }
    public void setUpperCaseCount(Integer value) { this.upperCaseCount = value; }
    public Integer getLowerCaseCount() { return lowerCaseCount; }
    public void setLowerCaseCount(Integer value) { this.lowerCaseCount = value; }
    public Integer getWhitespaceCount() { return whitespaceCount; }
    public void setWhitespaceCount(Integer value) { this.whitespaceCount = value; }
    public Integer getOtherCount() { return otherCount; }
    public void setOtherCount(Integer value) { this.otherCount = value; }
    public Integer getLength() { return length; }
    public void setLength(Integer value) { this.length = value; }
    public String getScripts() { return scripts; }
    public void setScripts(String value) { this.scripts = value; }
    public String getBlocks() { return blocks; }
    public void setBlocks(String value) { this.blocks = value; }
    public Boolean getAsciiEncodable() { return asciiEncodable; }
    public void setAsciiEncodable(Boolean value) { this.asciiEncodable = value; }
    public Boolean getNormalized() { return normalized; }
    public void setNormalized(Boolean value) { this.normalized = value; }
}
