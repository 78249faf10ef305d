package de.valvidex.ai.websocket.core;

/**
 * Protocol version written into every socket message.
 */
public final class Version {

    /**
     * Every response constructor passes this value, so one change here updates all of them.
     */
    private static final String CURRENT = "2.12.0";

    private Version() {
    }

    public static String getCurrent() {
        return CURRENT;
    }
}
