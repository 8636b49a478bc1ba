/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.event.impl;

import tr.com.torvato.tms.event.ConnectedEvent;
import tr.com.torvato.tms.message.Message;

public class ConnectedEventImpl implements ConnectedEvent {
    private final Message message;

    public ConnectedEventImpl(Message message) {
        this.message = message;
    }

    @Override
    public Message getMessage() {
        return this.message;
    }
}
