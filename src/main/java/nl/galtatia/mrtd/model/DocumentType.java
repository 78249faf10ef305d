/*
 * Lists the document types ICAO_MRTD and EU_EDL, with their entries cached as Kotlin EnumEntries.
 */
package nl.galtatia.mrtd.model;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum DocumentType {
    ICAO_MRTD,
    EU_EDL;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
