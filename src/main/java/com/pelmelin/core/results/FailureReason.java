/*
 * Enumerates why a read can end unsuccessfully, covering timeouts, expired or failed sessions,
 * authorisation, network and TLS errors, NFC faults, user cancellation, denied camera access and
 * document mismatches, with entries cached once.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@Keep
public enum FailureReason {
    BACKGROUND_TIMEOUT,
    SESSION_EXPIRED,
    AUTHORISATION_ERROR,
    SERVER_SESSION_ERROR,
    SSL_ERROR,
    NFC_ACCESS_CONTROL_ERROR,
    CONNECTION_ERROR,
    NFC_ERROR,
    USER_CANCELLED,
    CAMERA_PERMISSION_DENIED,
    NO_CHIP,
    UNSUPPORTED_DOCUMENT,
    WRONG_DOCUMENT_TYPE,
    TOO_MANY_REQUESTS,
    VIZ_CAPTURE_TIMEOUT;

    private static final EnumEntries<FailureReason> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<FailureReason> getEntries() {
        return ENTRIES;
    }
}
