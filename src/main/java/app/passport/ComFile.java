/*
 * Parses a TLV-encoded index file in one pass in the constructor. The file holds an outer tag, a
 * two-byte version, a list of one-byte tags and an optional DER-encoded set of security objects.
 * The parsed values are exposed as the raw tag list, the tags mapped through toDataGroupNumber, a
 * major.minor version string and a one-line summary. A wrong tag at any step throws
 * IllegalArgumentException.
 */
package app.passport;

import net.sf.scuba.tlv.TLVInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;

public class ComFile extends DrivingLicenseFile {
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.euedl.lds");
    private int versionMajor;
    private int versionMinor;
    private List tagList;
    private SecurityObject[] securityObjects;

    public ComFile(InputStream inputStream) throws IOException {
        TLVInputStream tlvInput;
        ASN1InputStream in;
        ASN1Set set;
        ASN1Sequence sequence;
        SecurityObject securityObject;

        if (inputStream instanceof TLVInputStream) {
            tlvInput = (TLVInputStream) inputStream;
        } else {
            tlvInput = new TLVInputStream(inputStream);
        }
        int tag = tlvInput.readTag();
        if (tag != 96) {
            throw new IllegalArgumentException("Wrong tag, expected " + Integer.toHexString(96) + ", found " + Integer.toHexString(tag));
        }
        // Lengths are consumed but not checked; the next readTag reads inside the outer value, and
        // each readValue takes the length just read.
        tlvInput.readLength();
        tag = tlvInput.readTag();
        if (tag != 24321) {
            throw new IllegalArgumentException("Wrong LDS version tag, expected " + Integer.toHexString(24321) + ", found " + Integer.toHexString(tag));
        }
        tlvInput.readLength();
        byte[] value = tlvInput.readValue();
        if (value.length != 2) {
            throw new IllegalArgumentException("Wrong length of LDS version object, expected 2, found " + value.length);
        }

        // Version bytes are stored sign-extended, so bytes 1 and 0 give "1.0".
        versionMajor = value[0];
        versionMinor = value[1];
        tag = tlvInput.readTag();
        if (tag != 92) {
            throw new IllegalArgumentException("Wrong tag list tag, expected " + Integer.toHexString(92) + ", found " + Integer.toHexString(tag));
        }
        tlvInput.readLength();
        byte[] tagList = tlvInput.readValue();
        this.tagList = new ArrayList();
        for (byte currentElement : tagList) {
            // Masking stores each tag unsigned, so byte -31 becomes 225.
            this.tagList.add(Integer.valueOf(currentElement & 0xff));
        }
        // Only an EOFException from this block is tolerated; any other read or cast failure
        // propagates out of the constructor.
        try {
            tag = tlvInput.readTag();
            if (tag != 134) {
                throw new IllegalArgumentException("Wrong security object indicator tag, expected " + Integer.toHexString(134) + ", found " + Integer.toHexString(tag));
            }
            tlvInput.readLength();
            byte[] sobjBytes = tlvInput.readValue();
            in = new ASN1InputStream(sobjBytes);
            try {
                // The bytes must hold an ASN.1 SET whose elements are SEQUENCEs, or the casts
                // throw ClassCastException.
                set = (ASN1Set) in.readObject();
            } finally {
                in.close();
            }
            securityObjects = new SecurityObject[set.size()];
            for (int i = 0; i < set.size(); ++i) {
                sequence = (ASN1Sequence) set.getObjectAt(i);
                securityObject = new SecurityObject(sequence);

                // Each element is first parsed as a plain SecurityObject to read its type; type
                // 0x0D is parsed again from the same sequence as ExtendedSecurityObject.
                if (securityObject.getType() == 0x0D) {
                    securityObjects[i] = new ExtendedSecurityObject(sequence);
                } else {
                    securityObjects[i] = securityObject;
                }
            }
        } catch (EOFException e) {
            // No security object indicator follows the tag list
            securityObjects = new SecurityObject[0];
            LOGGER.log(Level.FINE, "End of file", e);
        }
    }

    public List getDataGroups() {
        List groups = new ArrayList();
        for (Integer currentTag : (List<Integer>) tagList) {
            groups.add(DrivingLicenseFile.toDataGroupNumber(currentTag.intValue()));
        }
        return groups;
    }

    public List getTagList() {
        // Returns the live list, not a copy, so changes made by callers alter this object's state.
        return tagList;
    }

    public String getVersion() {
        return versionMajor + "." + versionMinor;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("COMFile: ");
        result.append("Version " + versionMajor + "." + versionMinor);
        result.append(", ");
        result.append("[");
        int r = 0;
        int t = tagList.size();
        for (Integer tag : (List<Integer>) tagList) {
            result.append("DG");
            result.append(DrivingLicenseFile.toDataGroupNumber(tag.intValue()));
            // r counts tags written, so with three tags a separator follows only the first two.
            if (r < t - 1) {
                result.append(", ");
            }
            r++;
        }
        result.append("]");
        // securityObjects is never null here, because the constructor assigns it both after
        // parsing and in the EOF path.
        for (SecurityObject securityObject : securityObjects) {
            result.append(" ");
            result.append(securityObject.toString());
        }
        return result.toString();
    }
}
