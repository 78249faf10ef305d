package jj;

/** Active authentication key and algorithms. */
@androidx.annotation.Keep
public class AAConfigHolder {
    private String digestAlgorithm;
    /**
     * The array is stored and returned as given, not copied, so callers share and can change it.
     */
    private byte[] publicKeyBytes;
    private String signatureAlgorithm;

    public String getDigestAlgorithm() { return digestAlgorithm; }
    public void setDigestAlgorithm(String value) { this.digestAlgorithm = value; }
    public byte[] getPublicKeyBytes() { return publicKeyBytes; }
    public void setPublicKeyBytes(byte[] value) { this.publicKeyBytes = value; }
    public String getSignatureAlgorithm() { return signatureAlgorithm; }
    public void setSignatureAlgorithm(String value) { this.signatureAlgorithm = value; }
}
