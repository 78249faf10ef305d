package mj;

/** Security object (SOD) of the document: data group hashes, signer and algorithms. */
@androidx.annotation.Keep
public class DocumentHolder {
    /**
     * Byte fields are kept by reference, not copied; callers share the arrays.
     */
    private byte[] rawBytes;
    /**
     * One field per data group 1 to 16; each stays null until set.
     */
    private byte[] dg1;
    private byte[] dg2;
    private byte[] dg3;
    private byte[] dg4;
    private byte[] dg5;
    private byte[] dg6;
    private byte[] dg7;
    private byte[] dg8;
    private byte[] dg9;
    private byte[] dg10;
    private byte[] dg11;
    private byte[] dg12;
    private byte[] dg13;
    private byte[] dg14;
    private byte[] dg15;
    private byte[] dg16;
    /**
     * Versions are kept as the given text and are not parsed.
     */
    private String ldsVersion;
    private String unicodeVersion;
    private byte[] signature;
    private byte[] issuerBytes;
    private String signatureAlgorithm;
    /**
     * Kept as text: X.509 serial numbers may be up to 20 bytes, beyond a long.
     */
    private String serialNumber;
    private String digestAlgorithm;
    /**
     * A String here, unlike the Integer documentType in Dg1Holder.
     */
    private String documentType;
    /**
     * The certificate bytes and the error text are set separately; setting one does not clear the
     * other.
     */
    private byte[] docSigningCertificateBytes;
    private String docSigningCertificateError;

    public byte[] getRawBytes() { return rawBytes; }
    public void setRawBytes(byte[] value) { this.rawBytes = value; }
    public byte[] getDg1() { return dg1; }
    public void setDg1(byte[] value) { this.dg1 = value; }
    public byte[] getDg2() { return dg2; }
    public void setDg2(byte[] value) { this.dg2 = value; }
    public byte[] getDg3() { return dg3; }
    public void setDg3(byte[] value) { this.dg3 = value; }
    public byte[] getDg4() { return dg4; }
    public void setDg4(byte[] value) { this.dg4 = value; }
    public byte[] getDg5() { return dg5; }
    public void setDg5(byte[] value) { this.dg5 = value; }
    public byte[] getDg6() { return dg6; }
    public void setDg6(byte[] value) { this.dg6 = value; }
    public byte[] getDg7() { return dg7; }
    public void setDg7(byte[] value) { this.dg7 = value; }
    public byte[] getDg8() { return dg8; }
    public void setDg8(byte[] value) { this.dg8 = value; }
    public byte[] getDg9() { return dg9; }
    public void setDg9(byte[] value) { this.dg9 = value; }
    public byte[] getDg10() { return dg10; }
    public void setDg10(byte[] value) { this.dg10 = value; }
    public byte[] getDg11() { return dg11; }
    public void setDg11(byte[] value) { this.dg11 = value; }
    public byte[] getDg12() { return dg12; }
    public void setDg12(byte[] value) { this.dg12 = value; }
    public byte[] getDg13() { return dg13; }
    public void setDg13(byte[] value) { this.dg13 = value; }
    public byte[] getDg14() { return dg14; }
    public void setDg14(byte[] value) { this.dg14 = value; }
    public byte[] getDg15() { return dg15; }
    public void setDg15(byte[] value) { this.dg15 = value; }
    public byte[] getDg16() { return dg16; }
    public void setDg16(byte[] value) { this.dg16 = value; }
    public String getLdsVersion() { return ldsVersion; }
    public void setLdsVersion(String value) { this.ldsVersion = value; }
    public String getUnicodeVersion() { return unicodeVersion; }
    public void setUnicodeVersion(String value) { this.unicodeVersion = value; }
    public byte[] getSignature() { return signature; }
    public void setSignature(byte[] value) { this.signature = value; }
    public byte[] getIssuerBytes() { return issuerBytes; }
    public void setIssuerBytes(byte[] value) { this.issuerBytes = value; }
    public String getSignatureAlgorithm() { return signatureAlgorithm; }
    public void setSignatureAlgorithm(String value) { this.signatureAlgorithm = value; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String value) { this.serialNumber = value; }
    public String getDigestAlgorithm() { return digestAlgorithm; }
    public void setDigestAlgorithm(String value) { this.digestAlgorithm = value; }
    public String getDocumentType() { return documentType; }
    public void setDocumentType(String value) { this.documentType = value; }
    public byte[] getDocSigningCertificateBytes() { return docSigningCertificateBytes; }
    public void setDocSigningCertificateBytes(byte[] value) { this.docSigningCertificateBytes = value; }
    public String getDocSigningCertificateError() { return docSigningCertificateError; }
    public void setDocSigningCertificateError(String value) { this.docSigningCertificateError = value; }
}
