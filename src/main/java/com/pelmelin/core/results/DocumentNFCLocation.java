/*
 * Names where the chip sits on a supported document: three passport positions, plus one each for
 * identity cards and EU driving licences.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@Keep
public enum DocumentNFCLocation {
    PASSPORT_FRONT_MIDDLE,
    PASSPORT_FRONT_LOW,
    PASSPORT_INNER_BACK_MIDDLE,
    IDENTITY_CARD_MIDDLE,
    EU_DRIVING_LICENCE_MIDDLE;

    private static final EnumEntries<DocumentNFCLocation> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<DocumentNFCLocation> getEntries() {
        return ENTRIES;
    }
}
