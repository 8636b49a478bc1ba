/*
 * Queue factory that hands out a new AscendingQueue bound to the given session, with or without
 * options.
 */
package tr.com.torvato.vts.client;

import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.queue.QueueFactory;
import tr.com.torvato.tms.queue.QueueOptions;
import tr.com.torvato.tms.queue.impl.AscendingQueue;
import tr.com.torvato.tms.session.Session;

public class VtsQueueFactory implements QueueFactory {

    @Override
    public Queue createQueue(Session session) {
        return new AscendingQueue(session);
    }

    @Override
    public Queue createQueue(Session session, QueueOptions context) {        
        return new AscendingQueue(session, context);        
    }
    
}
