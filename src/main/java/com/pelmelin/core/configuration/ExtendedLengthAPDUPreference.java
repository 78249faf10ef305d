package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import zg.EnumEntriesFactory;

/**
 * Kept enum; only two choices exist.
 */
@Keep
public enum ExtendedLengthAPDUPreference {
    AUTO,
    DISABLED;

    private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
