package de.valvidex.ai.websocket.core;

/**
 * Marker for the payload carried in the "data" field of a socket message.
 */
public interface DataPayload {
}
