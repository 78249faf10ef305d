package nl.galtatia.mrtd.model;

import kotlin.enums.EnumEntries;

import enums.EnumEntriesFactory;

/**
 * Document families the reader handles; ICAO_MRTD covers passports and ID cards.
 */
public enum DocumentType {
    ICAO_MRTD,
    EU_EDL;

    /**
     * Built once from values(), in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
