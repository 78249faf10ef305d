package jj;

/** Chip authentication key id and protocol. */
@androidx.annotation.Keep
public class CAResultHolder {
    /**
     * Every field starts null; the certificate summary, key id and oid are set independently.
     */
    private jj.CertificateHolder certificate;
    private String keyId;
    private String oid;

    public jj.CertificateHolder getCertificate() { return certificate; }
    public void setCertificate(jj.CertificateHolder value) { this.certificate = value; }
    public String getKeyId() { return keyId; }
    public void setKeyId(String value) { this.keyId = value; }
    public String getOid() { return oid; }
    public void setOid(String value) { this.oid = value; }
}
