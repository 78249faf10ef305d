/*
 * Three amounts of NFC result data, NONE, SIMPLE and ALL, which getEntries returns in that order.
 */
package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum NFCResultDataMode {
    NONE,
    SIMPLE,
    ALL;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
