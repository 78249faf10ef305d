package de.valvidex.ai.websocket;

/**
 * The client kind sent with START: the vendor's own app or the SDK inside a customer app.
 */
public enum Platform {
    /**
     * Sent by name with START. A null platform only drops the payload if device features are null
     * too.
     */
    ANDROID_IDNOW,
    ANDROID_SDK
}
