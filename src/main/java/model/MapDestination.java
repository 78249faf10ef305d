package model;

/** eDL DG11 field presence. */
@androidx.annotation.Keep
public class MapDestination {
    /**
     * Each flag is a nullable Boolean, so null stays apart from false; unboxing one that is unset
     * throws a NullPointerException.
     */
    private Boolean hasField128;
    private Boolean documentCode;
    private Boolean hasField129;
    private Boolean hasField135;
    private Boolean hasField130;
    private Boolean hasField133;
    private Boolean hasField134;
    private Boolean hasField132;

    /**
     * No getter supplies a default; a field never set reads as null.
     */
    public Boolean getHasField128() { return hasField128; }
    public void setHasField128(Boolean value) { this.hasField128 = value; }
    public Boolean getDocumentCode() { return documentCode; }
    public void setDocumentCode(Boolean value) { this.documentCode = value; }
    public Boolean getHasField129() { return hasField129; }
    public void setHasField129(Boolean value) { this.hasField129 = value; }
    public Boolean getHasField135() { return hasField135; }
    public void setHasField135(Boolean value) { this.hasField135 = value; }
    public Boolean getHasField130() { return hasField130; }
    public void setHasField130(Boolean value) { this.hasField130 = value; }
    public Boolean getHasField133() { return hasField133; }
    public void setHasField133(Boolean value) { this.hasField133 = value; }
    public Boolean getHasField134() { return hasField134; }
    public void setHasField134(Boolean value) { this.hasField134 = value; }
    public Boolean getHasField132() { return hasField132; }
    public void setHasField132(Boolean value) { this.hasField132 = value; }
}
