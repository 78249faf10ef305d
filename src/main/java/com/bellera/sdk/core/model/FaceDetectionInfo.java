/*
 * Enumerates nine face-check outcomes: face count, distance, four move directions and a good
 * position; getEntries returns one list built at class load.
 */
package com.bellera.sdk.core.model;

import kotlin.enums.EnumEntries;

public enum FaceDetectionInfo {
    TOO_MANY_FACES,
    NO_FACES_DETECTED,
    FACE_TOO_CLOSE,
    FACE_TOO_FAR,
    MOVE_LEFT,
    MOVE_RIGHT,
    MOVE_UP,
    MOVE_DOWN,
    GOOD_POSITION;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
