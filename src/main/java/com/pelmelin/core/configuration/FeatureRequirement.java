/*
 * Three levels for a feature, declared in rising order from NOT_REQUIRED through PREFERRED to
 * REQUIRED.
 */
package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum FeatureRequirement {
    NOT_REQUIRED,
    PREFERRED,
    REQUIRED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
