package de.valvidex.ai.websocket.otpauth;

/**
 * Outcome of an ENTER_OTP request, for a code check or for a resend.
 */
public enum OtpAuthResult {
    /**
     * The first three answer OTP_CONFIRM and the last three answer OTP_RESEND. Names travel as
     * text.
     */
    OTP_DONE,
    OTP_FAILED,
    OTP_MAX_TRIES,
    RESEND_DONE,
    RESEND_FAILED,
    RESEND_MAX_TRIES
}
