/*
 * Describes four MRZ layouts by how many rows each has and how many characters each row holds.
 */
package com.pelmelin.core.animations.uikit.images;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum MrzDocumentFormat {
    TD1_IDENTITY_CARD(3, 30),
    TD2_IDENTITY_CARD(2, 36),
    TD3_PASSPORT(2, 44),
    EU_DL(1, 30);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int characterLength;
    private final int rows;

    /**
     * Arguments arrive as rows first, then characters per row, so TD1_IDENTITY_CARD(3, 30) means
     * three rows of 30 characters.
     */
    MrzDocumentFormat(int rows, int characterLength) {
        this.rows = rows;
        this.characterLength = characterLength;
    }

    public final int getCharacterLength() {
        return characterLength;
    }

    public final int getRows() {
        return rows;
    }
}
