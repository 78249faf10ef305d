package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * Level of constraints for all VIZ (visual inspection zone) OCR (Optical Character Recognition) checks.
 *
 */
@Keep
public enum Diligence {
    /**
     * Checks and filters are omitted.
     */
    LOW,
    /**
     * Averagely strict to limit faulty readings.
     */
    MEDIUM,
    /**
     * Strict in limiting faulty readings.
     */
    HIGH,
}
