/*
 * Session over a connection that tracks connection state in an atomic reference, maps
 * subscriptions to topics and maps queue ids to queues. Subscribing and unsubscribing build
 * SUBSCRIBE and UNSUBSCRIBE messages and pass them to connection.dispatch. Synchronous sends,
 * subscription changes, commits and offers are serialized on one mutex, while state checks run
 * before taking it. connect must come before subscribe or unsubscribe, and close only records the
 * DISCONNECTED state.
 */
package tr.com.torvato.vts.client;

import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.connection.Connection;
import tr.com.torvato.tms.connection.ConnectionState;
import tr.com.torvato.tms.logging.SysLogCache;
import tr.com.torvato.tms.logging.SysLogger;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.session.Session;
import tr.com.torvato.tms.session.Subscription;
import tr.com.torvato.tms.session.spi.SessionManager;
import tr.com.torvato.tms.topic.Topic;

public class VtsSession implements Session {

    private final SysLogger<VtsSession> log = SysLogCache.getInstance().getOrCreateLogger(VtsSession.class);
    private Connection connection;
    /**
     * Starts as INITIAL and changes only through checkpoint.
     */
    private final AtomicReference<ConnectionState> state;
    /**
     * Keyed by Subscription, so lookups rely on that type's equals and hashCode.
     */
    private final ConcurrentHashMap<Subscription, Topic> topics;
    private final ConcurrentHashMap<String, Queue> queues;

    private SessionManager manager;

    /**
     * Guards dispatch ordering and the commit loop; getTopic, sendAsync and the queue add, remove
     * and get methods do not take it.
     */
    private final Object mutex = new Object();

    /**
     * The manager given here is kept only until connect, which replaces it with one created by the
     * connection.
     */
    public VtsSession(VtsConnection connection, SessionManager sm) {
        this.state = new AtomicReference<>(ConnectionState.INITIAL);
        this.topics = new ConcurrentHashMap<>(32);
        this.queues = new ConcurrentHashMap<>(16);
        this.connection = connection;
        this.manager = sm;
    }

    protected void checkpoint(ConnectionState cs) {
        // Arguments are evaluated left to right, so the old state comes from getAndSet and the new
        // one is read afterwards.
        this.log.info("Client status has changed from {} to {}.", this.state.getAndSet(cs), this.state.get());
    }

    @Override
    public void flush() throws IOException {

    }

    @Override
    public void commit() throws TMSException {
        // Commits each queue in map iteration order and then flushes, which does nothing here; an
        // IOException would be rethrown unchecked.
        synchronized (mutex) {
            for (Map.Entry<String, Queue> entry : queues.entrySet()) {
                Queue value = entry.getValue();
                value.commit();
            }
            try {
                this.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void connect(Connection connection) {
        // Checked outside the lock, so connecting from INITIAL or DISCONNECTED is allowed and only
        // a second connect while CONNECTED throws.
        if (state.get().equals(ConnectionState.CONNECTED)) {
            throw new IllegalStateException("Client already connected.");
        }
        synchronized (mutex) {
            this.manager = connection.createSessionManager();
            this.connection = connection;
            checkpoint(ConnectionState.CONNECTED);
        }
    }

    @Override
    public void close() throws IOException {
        checkpoint(ConnectionState.DISCONNECTED);
    }

    @Override
    public ConnectionState state() {
        return this.state.get();
    }

    @Override
    public Topic subscribe(Subscription subscription) {
        // Any state other than CONNECTED, including INITIAL, rejects the call.
        if (!state.get().equals(ConnectionState.CONNECTED)) {
            throw new IllegalStateException("Client is not connected.");
        }
        synchronized (mutex) {
            // The topic is stored before the frame is dispatched, so it stays mapped if dispatch
            // throws. Subscribing again with an equal subscription replaces the stored topic.
            Topic topic = manager.createTopic(subscription.getName());
            topics.put(subscription, topic);
            
            VtsMessage msg = new VtsMessage(StompCommand.SUBSCRIBE);
            // The subscription name serves as both id and destination; unsubscribe sends the same
            // id so the server can match it.
            msg.setHeaderProperty(StompHeaders.ID, subscription.getName());
            msg.setHeaderProperty(StompHeaders.DESTINATION, subscription.getName());

            connection.dispatch(msg);

            return topics.get(subscription);
        }
    }

    @Override
    public Topic unsubscribe(Subscription subscription) {
        if (!state.get().equals(ConnectionState.CONNECTED)) {
            throw new IllegalStateException("Client is not connected.");
        }
        // An unknown subscription returns null without sending anything.
        if (!topics.containsKey(subscription)) {
            return null;
        }

        synchronized (mutex) {

            VtsMessage m = new VtsMessage(StompCommand.UNSUBSCRIBE);
            m.setHeaderProperty(StompHeaders.ID, subscription.getName());

            connection.dispatch(m);

            return topics.remove(subscription);
        }
    }

    // read only, no locking
    @Override
    public Topic getTopic(Subscription subscription) {
        return topics.get(subscription);
    }

    @Override
    public void send(Message message) {
        synchronized (mutex) {
            connection.dispatch(message);
        }
    }

    // async message send, returns a future without taking the session lock.
    @Override
    public Future<Object> sendAsync(Message message) {
        // Skips the mutex, so this message may interleave with synchronous sends.
        return connection.dispatchAsync(message);
    }    

    @Override
    public Queue addQueue(String qid, Queue queue) {
        // A duplicate qid throws; otherwise put returns the previous mapping, which is null here.
        if (queues.containsKey(qid)) {
            throw new IllegalStateException("Queue exists with given qid, queues cannot be overridden.");
        }
        return queues.put(qid, queue);
    }

    @Override
    public Queue removeQueue(String qid) {
        return queues.remove(qid);
    }

    @Override
    public Queue getQueue(String qid) {
        return queues.get(qid);
    }

    @Override
    public boolean offer(String qid, Message message) {
        synchronized (mutex) {
            Queue q = queues.get(qid);
            // An unknown qid gives false instead of throwing.
            return q != null && q.offer(message);
        }
    }

    @Override
    public SessionManager getManager() {
        return manager;
    }

}
