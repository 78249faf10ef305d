package model;

/** ICAO DG14 bytes and PACE protocols. */
@androidx.annotation.Keep
public class RawData {
    private byte[] rawBytes;
    private java.util.List<String> protocols;

    /**
     * The array is stored and returned as given, not copied, so callers share it.
     */
    public byte[] getRawBytes() { return rawBytes; }
    public void setRawBytes(byte[] value) { this.rawBytes = value; }
    public java.util.List<String> getProtocols() { return protocols; }
    public void setProtocols(java.util.List<String> value) { this.protocols = value; }
}
