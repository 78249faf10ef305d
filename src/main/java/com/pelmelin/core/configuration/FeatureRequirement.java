package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import zg.EnumEntriesFactory;

/**
 * Three levels, from NOT_REQUIRED up to REQUIRED.
 */
@Keep
public enum FeatureRequirement {
    NOT_REQUIRED,
    PREFERRED,
    REQUIRED;

    private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
