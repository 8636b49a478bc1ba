/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.logging;

import java.util.Objects;

public final class Assert {
    private Assert() {
    }

    public static void requireNotNull(Object value) {
        Objects.requireNonNull(value);
    }
}
