/*
 * Lists four result-page statuses, from none through success and warning to error, exposed as a
 * cached entries list.
 */
package com.pelmelin.core.resultpage.model;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@Keep
public enum Status {
    NONE,
    SUCCESS,
    WARNING,
    ERROR;

    private static final EnumEntries<Status> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Status> getEntries() {
        return $ENTRIES;
    }
}
