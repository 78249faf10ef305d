/*
 * Classifies chip support as supported, unsupported, no chip present or unknown, with the entries
 * list built once and reused.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@Keep
public enum NFCChipSupport {
    SUPPORTED,
    UNSUPPORTED,
    NO_NFC_CHIP,
    UNKNOWN;

    private static final EnumEntries<NFCChipSupport> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<NFCChipSupport> getEntries() {
        return ENTRIES;
    }
}
