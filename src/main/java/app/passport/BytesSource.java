package app.passport;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import net.sf.scuba.tlv.TLVInputStream;

/**
 * EF.DG5 of an ISO 18013 driving licence: the holder's signature image (tag 5F43) with its image
 * format (tag 89: 0x03 JPEG, 0x04 JPEG 2000).
 */
public class BytesSource extends DrivingLicenseDataGroup {
    private static final int DG5_TAG = 0x67;
    private byte[] bytes = new byte[0];
    private String mimeType = "image/jpeg";

    public BytesSource(InputStream inputStream) throws IOException {
        final TLVInputStream in = inputStream instanceof TLVInputStream ? (TLVInputStream) inputStream : new TLVInputStream(inputStream);
        int tag = in.readTag();
        if (tag != DG5_TAG) {
            throw new IllegalArgumentException("Wrong tag, expected " + Integer.toHexString(DG5_TAG) + ", found " + Integer.toHexString(tag));
        }
        in.readLength();
        try {
            while (true) {
                tag = in.readTag();
                in.readLength();
                final byte[] value = in.readValue();
                if (tag == 0x5F43) {
                    bytes = value;
                } else if (tag == 0x89 && value.length > 0) {
                    mimeType = value[0] == 0x04 ? "image/jp2" : "image/jpeg";
                }
            }
        } catch (EOFException e) {
            // The data group ends after its last element.
        }
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getMimeType() {
        return mimeType;
    }
}
