/*
 * Parses a three-part TLV data group in the constructor: an outer tag, a type-and-string field
 * whose first byte selects direct (0) or reference (1), and a method byte. The getters and
 * toString turn these into readable text. That text is the type name, the string or a data-group
 * reference built from it, and the method byte split into source and method names.
 */
package app.passport;

import net.sf.scuba.tlv.TLVInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Dg12File extends DrivingLicenseDataGroup {
    private byte saiType;
    private String saiValue;
    private byte method;

    public Dg12File(InputStream inputStream) throws IOException {
        TLVInputStream input;
        if (inputStream instanceof TLVInputStream) {
            input = (TLVInputStream) inputStream;
        } else {
            input = new TLVInputStream(inputStream);
        }

        int tag = input.readTag();
        if (tag != 113) {
            throw new IllegalArgumentException("Wrong tag, expected EF_DG12_TAG, found " + Integer.toHexString(tag));
        }

        input.readLength();
        tag = input.readTag();
        if (tag != 130) {
            throw new IllegalArgumentException("Wrong tag, expected TAG_TYPESTRING, found " + Integer.toHexString(tag));
        }

        input.readLength();
        byte[] value = input.readValue();
        // The first byte of the value is the type; the remaining bytes form the string, decoded as
        // ISO-8859-1.
        this.saiType = value[0];
        if (this.saiType != 0 && this.saiType != 1) {
            throw new IllegalArgumentException("Wrong SAI type, expected 1 or 2, found " + Integer.toHexString(this.saiType & 0xff));
        }

        this.saiValue = new String(value, 1, value.length - 1, StandardCharsets.ISO_8859_1);
        tag = input.readTag();
        if (tag != 129) {
            throw new IllegalArgumentException("Wrong tag, expected TAG_METHOD, found " + Integer.toHexString(tag));
        }

        input.readLength();
        value = input.readValue();
        // Only the first byte is kept; describeMethod splits it into two nibbles.
        this.method = value[0];
        input.close();
    }

    private String describeMethod() {
        // The low nibble picks the method and the high nibble the source, so 0x41 gives "MRZ OCR".
        int methodId = this.method & 15;
        // Masking with 15 after the shift drops any sign extension from the byte.
        int sourceId = this.method >> 4 & 15;
        String methodName;
        switch (methodId) {
            case 0:
                methodName = "Manual";
                break;
            case 1:
                methodName = "OCR";
                break;
            case 2:
                methodName = "Barcode";
                break;
            default:
                methodName = "?";
        }

        String result;
        switch (sourceId) {
            case 0:
                result = "Existing Field";
                break;
            case 1:
                result = "Dedicated Field";
                break;
            case 2:
                result = "Barcode";
                break;
            // Source 3 and sources 5 to 15 fall to "?"; case 4 comes last, so it needs no break.
            case 3:
            default:
                result = "?";
                break;
            case 4:
                result = "MRZ";
        }

        return result + " " + methodName;
    }

    private String describeReference() {
        // For type 1 the string must have at least three characters: characters 0 and 2 are taken,
        // so "1,3" gives "DG 1, SEQ 3".
        return this.saiType == 0 ? this.saiValue : String.format("DG %s, SEQ %s", this.saiValue.substring(0, 1), this.saiValue.substring(2, 3));
    }

    private String describeType() {
        // The constructor allows only types 0 and 1, so "Unknown" is never returned for a
        // constructed object.
        String descriptorType = "Unknown";
        switch (this.saiType) {
            case 0:
                descriptorType = "Direct";
                break;
            case 1:
                descriptorType = "Reference";
        }

        return descriptorType;
    }

    public String getMethod() {
        return this.describeMethod();
    }

    public String getDescription() {
        return this.describeType() + ": " + this.describeReference();
    }

    @Override
    public String toString() {
        return "DG12File [Type: " + this.describeType() + ", String: " + this.describeReference() + ", Method: " + this.describeMethod() + "]";
    }
}
