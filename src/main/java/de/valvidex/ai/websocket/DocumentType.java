package de.valvidex.ai.websocket;

/**
 * Document kinds the server classifies and the user can pick by hand.
 */
public enum DocumentType {
    /**
     * Each paper variant is its own constant, sent by name, not a separate flag.
     */
    PASSPORT,
    IDCARD,
    IDCARD_PAPER,
    RESIDENCE_PERMIT,
    RESIDENCE_PERMIT_PAPER,
    DRIVERS_LICENSE,
    DRIVERS_LICENSE_PAPER
}
