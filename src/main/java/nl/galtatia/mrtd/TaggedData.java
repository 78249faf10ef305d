/*
 * Pairs a byte array with an arbitrary tag, both stored and returned as given without copying.
 */
package nl.galtatia.mrtd;

public class TaggedData {
    private final byte[] data;
    private final Object tag;

    TaggedData(final byte[] data, final Object tag) {
        this.data = data;
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public byte[] getData() {
        return data;
    }
}
