/*
 * Wraps one VtsMessage as a text-message event. Every instance reports the same fixed id and name,
 * so receivers can tell events apart only by the message they carry.
 */
package tr.com.torvato.vts.client;

import tr.com.torvato.tms.event.TextMessageEvent;

public class VtsMessageEvent implements TextMessageEvent {

    public static final int EVENT_ID = 171;
    public static final String EVENT_NAME = "VTS_MESSAGE_EVENT";
    
    private final VtsMessage message;

    public VtsMessageEvent(VtsMessage message) {
        this.message = message;
    }

    @Override
    public String name() {
        return VtsMessageEvent.EVENT_NAME;
    }

    @Override
    public int id() {
        return VtsMessageEvent.EVENT_ID;
    }

    @Override
    public VtsMessage getMessage() {
        return this.message;
    }

}
