/*
 * Pairs each of four date separators with its character.
 */
package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum DateSeparator {
    HYPHENS("-"),
    STROKES("/"),
    DOTS("."),
    SPACES(" ");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String separatorChar;

    DateSeparator(String str) {
        this.separatorChar = str;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * Returns the character instead of the constant name, so DOTS prints as "." while name() still
     * gives "DOTS".
     */
    @Override
    public String toString() {
        return this.separatorChar;
    }
}
