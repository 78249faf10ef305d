/*
 * Error codes a result can report, each with a readable text from toString.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

@Keep
public enum ErrorCode {
    CANCELED,
    UNKNOWN_ERROR,
    CONNECTION_ERROR,
    SERVER_ERROR,
    AUTHORIZATION_ERROR,
    SESSION_EXPIRED,
    NFC_ACCESS_CONTROL_ERROR,
    DOCUMENT_EXPIRED,
    PASSIVE_AUTHENTICATION_ERROR,
    CLONE_DETECTION_ERROR,
    BACKGROUND_TIMEOUT,
    NFC_ERROR,
    NOT_SUPPORTED_DOCUMENT,
    NO_CHIP,
    UNKNOWN_DOCUMENT,
    CAMERA_PERMISSION_DENIED;

    /**
     * Each of the sixteen constants has its own case, so "Undefined" is returned for none of them;
     * name() and valueOf still use the constant names such as NFC_ERROR, while toString gives "NFC
     * error".
     */
    @Override
    public String toString() {
        switch (this) {
            case CANCELED:
                return "Canceled";
            case UNKNOWN_ERROR:
                return "Unknown error";
            case CONNECTION_ERROR:
                return "Connection error";
            case SERVER_ERROR:
                return "Server error";
            case AUTHORIZATION_ERROR:
                return "Authorization error";
            case SESSION_EXPIRED:
                return "Session expired";
            case NFC_ACCESS_CONTROL_ERROR:
                return "NFC access control error";
            case DOCUMENT_EXPIRED:
                return "Document expired";
            case PASSIVE_AUTHENTICATION_ERROR:
                return "Passive authentication error";
            case CLONE_DETECTION_ERROR:
                return "Clone detection error";
            case BACKGROUND_TIMEOUT:
                return "Background timeout";
            case NFC_ERROR:
                return "NFC error";
            case NOT_SUPPORTED_DOCUMENT:
                return "Not supported document";
            case NO_CHIP:
                return "No chip";
            case UNKNOWN_DOCUMENT:
                return "Unknown document";
            case CAMERA_PERMISSION_DENIED:
                return "Camera permission denied";
            default:
                return "Undefined";
        }
    }
}
