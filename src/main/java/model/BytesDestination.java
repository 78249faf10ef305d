package model;

/** eDL biometric/signature data group size and type. */
@androidx.annotation.Keep
public class BytesDestination {
    /**
     * Boxed: null means not set, which differs from a length of 0.
     */
    private Integer length;
    private String metadata;

    public Integer getLength() { return length; }
    public void setLength(Integer value) { this.length = value; }
    public String getMetadata() { return metadata; }
    public void setMetadata(String value) { this.metadata = value; }
}
