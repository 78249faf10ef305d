package access;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger used when a reader is given none: writes to java.util.logging.
 */
public class DefaultPassportLogger implements PassportLogger {
    /**
     * Every instance shares this one logger, so its level and handlers come from java.util.logging
     * configuration.
     */
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd");

    @Override
    public void log(Level level, Throwable t) {
        // A null throwable is logged with a null message.
        LOGGER.log(level, t == null ? null : t.getMessage(), t);
    }
}
