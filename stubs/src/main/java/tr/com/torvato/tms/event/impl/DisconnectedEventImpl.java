/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.event.impl;

import tr.com.torvato.tms.event.DisconnectedEvent;

public class DisconnectedEventImpl implements DisconnectedEvent {
    private final String phrase;
    private final int status;

    public DisconnectedEventImpl(String phrase, int status) {
        this.phrase = phrase;
        this.status = status;
    }

    @Override
    public String getPhrase() {
        return this.phrase;
    }

    @Override
    public int getStatus() {
        return this.status;
    }
}
