/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.queue;

import tr.com.torvato.tms.message.Message;

public interface Queue {
    boolean offer(Message message);

    void commit();
}
