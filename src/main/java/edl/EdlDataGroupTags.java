package edl;

/**
 * File identifiers of the ISO 18013-3 driving licence: EF.DGn is file 00 0n.
 */
public final class EdlDataGroupTags {
    private EdlDataGroupTags() {
    }

    public static short toTag(int dataGroupNumber) {
        if (dataGroupNumber < 1 || dataGroupNumber > 16) {
            throw new NumberFormatException("Unknown data group number " + dataGroupNumber);
        }
        // E.g. data group 11 gives 0x000B; a number outside 1 to 16 throws instead.
        return (short) dataGroupNumber;
    }
}
