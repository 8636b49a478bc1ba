/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.event;

import tr.com.torvato.tms.message.TextMessage;

public interface TextMessageEvent {
    String name();

    int id();

    TextMessage getMessage();
}
