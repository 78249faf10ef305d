package model;

/** ICAO DG15 bytes and key algorithm. */
@androidx.annotation.Keep
public class KeyData {
    private byte[] rawBytes;
    private String algorithm;

    /**
     * The getter and setter share the array itself, so outside changes show through.
     */
    public byte[] getRawBytes() { return rawBytes; }
    public void setRawBytes(byte[] value) { this.rawBytes = value; }
    public String getAlgorithm() { return algorithm; }
    public void setAlgorithm(String value) { this.algorithm = value; }
}
