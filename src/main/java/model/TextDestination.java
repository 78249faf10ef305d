package model;

/** eDL DG12 facts and scan-versus-chip comparison. */
@androidx.annotation.Keep
public class TextDestination {
    private String method;
    /**
     * Boxed, so an unset length is null rather than zero.
     */
    private Integer length;
    private String marks;

    public String getMethod() { return method; }
    public void setMethod(String value) { this.method = value; }
    public Integer getLength() { return length; }
    public void setLength(Integer value) { this.length = value; }
    public String getMarks() { return marks; }
    public void setMarks(String value) { this.marks = value; }
}
