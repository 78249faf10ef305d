package access;

import java.util.logging.Level;

/**
 * Receives the failures of a read and of its verification; they are reported, not thrown.
 */
public interface PassportLogger {
    /**
     * DefaultPassportLogger accepts a null throwable and then logs a null message.
     */
    void log(Level level, Throwable t);
}
