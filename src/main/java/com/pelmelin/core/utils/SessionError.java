/*
 * Names the session steps that can fail, committing, retrieving or downloading images, with
 * entries cached once for reuse.
 */
package com.pelmelin.core.utils;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@Keep
public enum SessionError {
    COMMIT,
    RETRIEVE,
    DOWNLOAD_IMAGES;

    private static final EnumEntries<SessionError> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SessionError> getEntries() {
        return ENTRIES;
    }
}
