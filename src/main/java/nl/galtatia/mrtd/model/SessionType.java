/*
 * Lists the session types STANDARD, LIGHT and DTC_VC, with the entries cached as Kotlin
 * EnumEntries.
 */
package nl.galtatia.mrtd.model;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum SessionType {
    STANDARD,
    LIGHT,
    DTC_VC;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
