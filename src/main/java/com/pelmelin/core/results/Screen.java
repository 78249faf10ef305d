/*
 * Names the flow screens in declared order, from document selection through the visual-zone
 * capture steps to the NFC animation, read and result screens.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@Keep
public enum Screen {
    DOCUMENT_SELECTION,
    VIZ_ANIMATION,
    VIZ_SCAN,
    VIZ_CONFIRMATION,
    VIZ_MANUAL_INPUT,
    VIZ_RESULT,
    NFC_ANIMATION,
    NFC_READ,
    NFC_RESULT;

    private static final EnumEntries<Screen> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Screen> getEntries() {
        return ENTRIES;
    }
}
