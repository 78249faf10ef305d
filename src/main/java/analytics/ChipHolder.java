package analytics;

/** Chip read outcome, tag technologies, verification and access control. */
@androidx.annotation.Keep
public class ChipHolder {
    private Boolean chipRead;
    /**
     * This is spelled APDU here, while DeviceInfoHolder spells it Apdu, so the two accessor names
     * differ.
     */
    private Boolean extendedLengthAPDUSupported;
    /**
     * This is null until set, not an empty list.
     */
    private java.util.List<nl.galtatia.logging.data.ChipType> chipTypes;
    /**
     * Verification and access control start as empty instances, so their fields can be filled
     * without a null check. The setters can still replace them with null.
     */
    private jj.VerificationStatusHolder verification = new jj.VerificationStatusHolder();
    private analytics.AccessControlHolder accessControl = new AccessControlHolder();

    public Boolean getChipRead() { return chipRead; }
    public void setChipRead(Boolean value) { this.chipRead = value; }
    public Boolean getExtendedLengthAPDUSupported() { return extendedLengthAPDUSupported; }
    public void setExtendedLengthAPDUSupported(Boolean value) { this.extendedLengthAPDUSupported = value; }
    public java.util.List<nl.galtatia.logging.data.ChipType> getChipTypes() { return chipTypes; }
    public void setChipTypes(java.util.List<nl.galtatia.logging.data.ChipType> value) { this.chipTypes = value; }
    public jj.VerificationStatusHolder getVerification() { return verification; }
    public void setVerification(jj.VerificationStatusHolder value) { this.verification = value; }
    public analytics.AccessControlHolder getAccessControl() { return accessControl; }
    public void setAccessControl(analytics.AccessControlHolder value) { this.accessControl = value; }
}
