/*
 * Four screen orientation settings: allow all, portrait only, landscape only, or INHERIT, which
 * getEntries lists in that order.
 */
package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum ScreenOrientation {
    ALLOW_ALL,
    PORTRAIT_ONLY,
    LANDSCAPE_ONLY,
    INHERIT;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
