package tr.com.torvato.vts.client;

import tr.com.torvato.tms.event.DisconnectingEvent;

/**
 * Built from the reason and status of a close frame the server sent.
 */
public class VtsDisconnectingEvent implements DisconnectingEvent {
    private final String phrase;
    private final int status;

    public VtsDisconnectingEvent(final String phrase, final int status) {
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
