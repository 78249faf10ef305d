package de.valvidex.ai.websocket;

/**
 * Whether a document was held upright or upside down.
 */
public enum DocumentOrientation {
    /**
     * Sent by constant name with a manual classification.
     */
    UP,
    DOWN
}
