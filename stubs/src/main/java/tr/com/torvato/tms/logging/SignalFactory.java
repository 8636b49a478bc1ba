/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.logging;

import tr.com.torvato.tms.TMSException;

public final class SignalFactory {
    public static final Throwable INVAL = new TMSException("Invalid.");

    private SignalFactory() {
    }
}
