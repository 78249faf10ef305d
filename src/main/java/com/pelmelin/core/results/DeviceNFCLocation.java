/*
 * Names where a device's NFC reader can sit: a four-row by three-column grid over the back, plus
 * one front position, exposed as a cached entries list.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@Keep
public enum DeviceNFCLocation {
    BACK_TOP_LEFT,
    BACK_TOP_MIDDLE,
    BACK_TOP_RIGHT,
    BACK_ABOVE_MIDDLE_LEFT,
    BACK_ABOVE_MIDDLE,
    BACK_ABOVE_MIDDLE_RIGHT,
    BACK_MIDDLE_LEFT,
    BACK_MIDDLE,
    BACK_MIDDLE_RIGHT,
    BACK_BOTTOM_LEFT,
    BACK_BOTTOM_MIDDLE,
    BACK_BOTTOM_RIGHT,
    /**
     * The only front position; all other constants lie on the back of the device.
     */
    FRONT_TOP_LEFT;

    private static final EnumEntries<DeviceNFCLocation> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<DeviceNFCLocation> getEntries() {
        return ENTRIES;
    }
}
