/*
 * Two capture qualities, SD and HD, each mapped one to one onto the CameraX Quality of the same
 * name.
 */
package com.bellera.sdk.core.model;

import androidx.camera.video.Quality;

import kotlin.enums.EnumEntries;

public enum VideoQuality {
    SD,
    HD;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    VideoQuality() {
    }

    public static final VideoQuality[] createValues() {
        return new VideoQuality[]{SD, HD};
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * Switches on ordinal, so reordering the constants changes the mapping; the default branch
     * cannot be reached with two constants.
     */
    public final Quality toCameraQuality() {
        int ordinal = ordinal();
        switch (ordinal) {
            case 0:
                return Quality.SD;
            case 1:
                return Quality.HD;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }
}
