// Stand-in for the host platform: a logger (writes to java.util.logging at FINE).
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message) {
        logger.fine(message);
    }

    /** {@code {}} placeholders take the arguments in order. */
    public void info(String message, Object... args) {
        if (logger.isLoggable(Level.FINE)) {
            StringBuilder text = new StringBuilder(message);
            for (Object arg : args) {
                int at = text.indexOf("{}");
                if (at < 0) {
                    break;
                }
                text.replace(at, at + 2, String.valueOf(arg));
            }
            logger.fine(text.toString());
        }
    }

    /**
     * Logs at FINE, hidden by default java.util.logging settings; a real error logs at error
     * level.
     */
    public void error(String message) {
        logger.fine(message);
    }

    public void error(Throwable e) {
        logger.log(Level.FINE, e.getMessage(), e);
    }
}
