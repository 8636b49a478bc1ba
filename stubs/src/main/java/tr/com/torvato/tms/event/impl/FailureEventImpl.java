/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.event.impl;

import tr.com.torvato.tms.event.FailureEvent;

public class FailureEventImpl implements FailureEvent {
    private final Throwable cause;

    public FailureEventImpl(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return this.cause;
    }
}
