package app.passport;

import java.io.Serializable;

/**
 * A file of an ISO 18013 driving licence chip (eDL). Knows the tags of the eDL data groups.
 */
public abstract class DrivingLicenseFile implements Serializable {

    /**
     * The data group number for an eDL file tag (DG11 also comes under the alternative tag 0x62).
     */
    public static int toDataGroupNumber(int tag) {
        switch (tag) {
            case 0x61: return 1;
            case 0x6B: return 2;
            case 0x6C: return 3;
            case 0x65: return 4;
            case 0x67: return 5;
            case 0x75: return 6;
            case 0x63: return 7;
            case 0x76: return 8;
            case 0x70: return 9;
            case 0x6D:
            case 0x62: return 11;
            case 0x71: return 12;
            case 0x6F: return 13;
            case 0x6E: return 14;
            default:
                throw new NumberFormatException("Unknown eDL tag " + Integer.toHexString(tag));
        }
    }
}
