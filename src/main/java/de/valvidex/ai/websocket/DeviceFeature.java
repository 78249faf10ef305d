package de.valvidex.ai.websocket;

/**
 * Capabilities the client announces with START.
 */
public enum DeviceFeature {
    /**
     * Jackson writes these by constant name, so renaming one changes the wire value.
     */
    SECURITY_FEATURE_RECORDING,
    LIVENESS_RECORDING,
    BELLERA_LIVENESS,
    OTP_AUTH,
    NFC
}
