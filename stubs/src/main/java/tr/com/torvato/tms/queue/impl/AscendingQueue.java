/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.queue.impl;

import java.util.concurrent.ConcurrentLinkedQueue;

import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.queue.QueueOptions;
import tr.com.torvato.tms.session.Session;

/**
 * Keeps offered messages in order; commit sends them through the session, oldest first.
 */
public class AscendingQueue implements Queue {
    private final ConcurrentLinkedQueue<Message> messages = new ConcurrentLinkedQueue<>();
    private final Session session;

    public AscendingQueue(Session session) {
        this(session, null);
    }

    public AscendingQueue(Session session, QueueOptions options) {
        this.session = session;
    }

    @Override
    public boolean offer(Message message) {
        return messages.offer(message);
    }

    @Override
    public void commit() {
        for (Message m = messages.poll(); m != null; m = messages.poll()) {
            session.send(m);
        }
    }
}
