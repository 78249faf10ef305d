package com.bellera.sdk.core.model;

import f1.y_2;

import kotlin.enums.EnumEntries;

import tg.o_2;

/**
 * Declaration order matters because toCameraQuality switches on ordinal; reordering SD and HD
 * swaps their camera mapping.
 */
public enum VideoQuality {
    SD,
    HD;

    private static final EnumEntries $ENTRIES = zg.a_2.a(values());

    VideoQuality() {
    }

    public static final VideoQuality[] createValues() {
        return new VideoQuality[]{SD, HD};
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final y_2 toCameraQuality() {
        int ordinal = ordinal();
        switch (ordinal) {
            case 0:
                return y_2.a;
            case 1:
                return y_2.b;
            // Unreachable while there are only two constants; adding a constant without a case
            // here makes this throw.
            default:
                throw new o_2();
        }
    }
}
