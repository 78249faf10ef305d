/*
 * Parses a TLV data group in the constructor into a map from field tag to decoded string. After
 * the outer tag and an integer field count, it reads tag-length-value triples until the stream
 * ends. Tags 133 to 136 are decoded as UTF-8 and the rest as ISO-8859-1. A wrong outer or integer
 * tag throws IllegalArgumentException, while an unexpected count, additional-info tag or field tag
 * only logs a warning. FIELD_NAMES supplies the labels used by toString.
 */
package app.passport;

import net.sf.scuba.tlv.TLVInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Dg11File extends DrivingLicenseDataGroup {
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.euedl.lds");
    /**
     * Filled by the static block at the end of the class; static initializers run in order, so the
     * map exists before that block and before any constructor.
     */
    private static final Map FIELD_NAMES = new TreeMap();
    private Map fields;

    public Dg11File(InputStream inputStream) throws IOException {
        fields = new TreeMap();
        TLVInputStream tlvInput;
        if (inputStream instanceof TLVInputStream) {
            tlvInput = (TLVInputStream) inputStream;
        } else {
            tlvInput = new TLVInputStream(inputStream);
        }
        int tag = tlvInput.readTag();
        if (tag != 109 && tag != 98) {
            throw new IllegalArgumentException("Wrong tag, expected EF_DG11_TAG or EF_DG11_TAG_ALT, found " + Integer.toHexString(tag));
        }
        tlvInput.readLength();
        tag = tlvInput.readTag();
        if (tag != 2) {
            throw new IllegalArgumentException("Wrong tag, expected INTEGER_TYPE_TAG, found " + Integer.toHexString(tag));
        }
        tlvInput.readLength();
        // Only the first value byte is read, as a signed value.
        int count = tlvInput.readValue()[0];
        if (count != 1) {
            LOGGER.warning("Wrong total fields count, expected 1, found " + count);
        }
        int aiTag = tlvInput.readTag();
        if (aiTag != 32624) {
            LOGGER.warning("Was expecting ADDITIONAL_INFO_TAG, found " + aiTag);
        }
        tlvInput.readLength();
        try {
            // The loop has no exit other than an exception; EOFException is treated as the normal
            // end of the fields.
            while (true) {
                tag = tlvInput.readTag();
                tlvInput.readLength();
                Charset charset = isUtf8Field(tag) ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
                String valueStr = new String(tlvInput.readValue(), charset);
                if (!FIELD_NAMES.keySet().contains(Integer.valueOf(tag))) {
                    LOGGER.log(Level.WARNING, "Unknown tag " + Integer.toHexString(tag) + " in DG11");
                }
                // Unknown tags are still stored, and a repeated tag replaces the earlier value.
                fields.put(Integer.valueOf(tag), valueStr);
            }
        } catch (EOFException e) {
            LOGGER.log(Level.FINE, "Expected end of file", e);
            // This also closes a stream passed in by the caller when it was already a
            // TLVInputStream.
            tlvInput.close();
        }
    }

    private static boolean isUtf8Field(int tag) {
        switch (tag) {
            case 133:
            case 134:
            case 135:
            case 136:
                return true;

            default:
                return false;
        }
    }

    public String getField(int tag) {
        if (!fields.containsKey(Integer.valueOf(tag))) {
            // Absence is signalled by this literal string rather than null.
            return "NOT FOUND";
        }
        return (String) fields.get(Integer.valueOf(tag));
    }

    public Map getFields() {
        // Returns a copy, so callers cannot change the stored fields; entries stay sorted by tag.
        return new TreeMap(fields);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("DG11File [");
        boolean isFirst = true;
        for (Map.Entry entry : (Set<Map.Entry>) fields.entrySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                result.append(", ");
            }
            // A tag missing from FIELD_NAMES yields a null label, which StringBuilder appends as
            // "null".
            String tag = (String) FIELD_NAMES.get((Integer) entry.getKey());
            String value = (String) entry.getValue();
            result.append(tag);
            result.append(": ");
            result.append(value);
        }
        result.append("]");
        return result.toString();
    }

    static {
        FIELD_NAMES.put(128, "BSN");
        FIELD_NAMES.put(129, "Nationality according to ISO 3166");
        FIELD_NAMES.put(130, "Gender");
        FIELD_NAMES.put(131, "Surname of holder in ICAO notation");
        FIELD_NAMES.put(132, "First name(s) of holder in ICAO notation");
        FIELD_NAMES.put(133, "Surname of holder in GBA notation");
        FIELD_NAMES.put(134, "First Name of holder in GBA notation");
        FIELD_NAMES.put(135, "Birth Place in GBA notation");
        FIELD_NAMES.put(136, "Birth Country in GBA notation");
    }
}
