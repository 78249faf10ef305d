/*
 * Lists the access control choices between BAC and PACE: automatic, prefer one, or allow only one.
 */
package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum AccessControlOption {
    AUTO,
    BAC_PREFERRED,
    PACE_PREFERRED,
    BAC_ONLY,
    PACE_ONLY;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
