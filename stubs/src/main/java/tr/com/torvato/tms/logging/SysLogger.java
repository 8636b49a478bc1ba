/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands each call on to slf4j, whose {} placeholders it keeps.
 */
public class SysLogger<T> {
    private final Logger logger;

    SysLogger(Class<T> type) {
        this.logger = LoggerFactory.getLogger(type);
    }

    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    public void error(String format, Object... args) {
        logger.error(format, args);
    }
}
