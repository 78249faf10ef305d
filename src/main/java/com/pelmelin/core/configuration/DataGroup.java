/*
 * Names thirty data groups, sixteen ICAO ones followed by fourteen EDL ones, in that declaration
 * order.
 */
package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum DataGroup {
    ICAO_DG1,
    ICAO_DG2,
    ICAO_DG3,
    ICAO_DG4,
    ICAO_DG5,
    ICAO_DG6,
    ICAO_DG7,
    ICAO_DG8,
    ICAO_DG9,
    ICAO_DG10,
    ICAO_DG11,
    ICAO_DG12,
    ICAO_DG13,
    ICAO_DG14,
    ICAO_DG15,
    ICAO_DG16,
    EDL_DG1,
    EDL_DG2,
    EDL_DG3,
    EDL_DG4,
    EDL_DG5,
    EDL_DG6,
    EDL_DG7,
    EDL_DG8,
    EDL_DG9,
    EDL_DG10,
    EDL_DG11,
    EDL_DG12,
    EDL_DG13,
    EDL_DG14;

    /**
     * Entries keep declaration order, so ICAO_DG16 sits at index 15 and EDL_DG1 at index 16.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
