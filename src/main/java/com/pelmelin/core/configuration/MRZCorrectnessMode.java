package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * MRZ correctness options.
 *
 */
@Keep
public enum MRZCorrectnessMode {
    /**
     * Do not show any data.
     */
    NONE,

    /**
     * Show only the data for the components of ReadID: MRZ, NFC.
     */
    ACCESS_CONTROL,

    /**
     * Show only the data for the components of ReadID: MRZ, NFC, advance passenger information.
     */
    ADVANCE_PASSENGER_INFORMATION,

    /**
     * Show all data.
     */
    ALL
}
