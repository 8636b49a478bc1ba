/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.logging;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one logger a class.
 */
public class SysLogCache {
    private static final SysLogCache INSTANCE = new SysLogCache();
    private final ConcurrentHashMap<Class<?>, SysLogger<?>> loggers = new ConcurrentHashMap<>();

    public static SysLogCache getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> SysLogger<T> getOrCreateLogger(Class<T> type) {
        return (SysLogger<T>) loggers.computeIfAbsent(type, SysLogger::new);
    }
}
