package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import zg.EnumEntriesFactory;

/**
 * Order of constants is public via getEntries, so reordering changes entry indices.
 */
@Keep
public enum AccessControlOption {
    AUTO,
    BAC_PREFERRED,
    PACE_PREFERRED,
    BAC_ONLY,
    PACE_ONLY;

    private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
