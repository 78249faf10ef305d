package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * NFC result mode options.
 *
 */
@Keep
public enum NFCResultMode {
    /**
     * Do not show any data if no NFC scanning was performed.
     */
    NONE,

    /**
     * Only UID and document data will be available.
     */
    SIMPLE,

    /**
     * Security objects will be returned as well.
     */
    ALL
}
