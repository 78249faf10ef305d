package jj;

/** Summary of one certificate of the chain. */
@androidx.annotation.Keep
public class CertificateHolder {
    private String type;
    private String issuer;
    /**
     * Dates are mutable and kept by reference, so a caller changing one changes this record.
     */
    private java.util.Date notAfter;
    private java.util.Date notBefore;
    /**
     * Kept as text: X.509 serial numbers may be up to 20 bytes, more than a long holds.
     */
    private String serialNumber;
    private String signatureAlgorithm;
    private String subject;
    /**
     * Version and x509 are boxed; unboxing either while unset throws NullPointerException.
     */
    private Integer version;
    private Boolean x509;

    public String getType() { return type; }
    public void setType(String value) { this.type = value; }
    public String getIssuer() { return issuer; }
    public void setIssuer(String value) { this.issuer = value; }
    public java.util.Date getNotAfter() { return notAfter; }
    public void setNotAfter(java.util.Date value) { this.notAfter = value; }
    public java.util.Date getNotBefore() { return notBefore; }
    public void setNotBefore(java.util.Date value) { this.notBefore = value; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String value) { this.serialNumber = value; }
    public String getSignatureAlgorithm() { return signatureAlgorithm; }
    public void setSignatureAlgorithm(String value) { this.signatureAlgorithm = value; }
    public String getSubject() { return subject; }
    public void setSubject(String value) { this.subject = value; }
    public Integer getVersion() { return version; }
    public void setVersion(Integer value) { this.version = value; }
    public Boolean getX509() { return x509; }
    public void setX509(Boolean value) { this.x509 = value; }
}
