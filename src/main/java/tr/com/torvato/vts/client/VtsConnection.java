/*
 * Opens a WebSocket connection with Netty, sends STOMP frames over it and tears it down again. The
 * constructor copies everything from a VtsConnectionConfig and builds the handshaker, the inbound
 * and outbound handlers and the HTTP handler set given to VtsInitializer. start must come before
 * dispatch, dispatchAsync or stop: it creates the event loop, connects, waits for the handshake
 * and writes a CONNECT frame, and a listener on that write sets the state to CONNECTED. stop
 * closes the channel, shuts the loop down and clears channelFuture, after which dispatch is
 * rejected; SessionManagerImpl instances serve send listeners and sessions by building messages,
 * queues and topics.
 */
package tr.com.torvato.vts.client;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.FutureListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.connection.Connection;
import tr.com.torvato.tms.connection.ConnectionMetadata;
import tr.com.torvato.tms.connection.ConnectionState;
import tr.com.torvato.tms.event.ConnectedEvent;
import tr.com.torvato.tms.event.DisconnectedEvent;
import tr.com.torvato.tms.event.impl.ConnectedEventImpl;
import tr.com.torvato.tms.event.impl.DisconnectedEventImpl;
import tr.com.torvato.tms.listener.ConnectedListener;
import tr.com.torvato.tms.listener.ConnectingListener;
import tr.com.torvato.tms.listener.DisconnectedListener;
import tr.com.torvato.tms.listener.DisconnectingListener;
import tr.com.torvato.tms.listener.FailureListener;
import tr.com.torvato.tms.logging.SignalFactory;
import tr.com.torvato.tms.logging.SysLogCache;
import tr.com.torvato.tms.logging.SysLogger;
import tr.com.torvato.tms.message.BytesMessage;
import tr.com.torvato.tms.message.MapMessage;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.message.ObjectMessage;
import tr.com.torvato.tms.message.TextMessage;
import tr.com.torvato.tms.message.impl.MapMessageImpl;
import tr.com.torvato.tms.message.impl.ObjectMessageImpl;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.queue.QueueFactory;
import tr.com.torvato.tms.queue.QueueOptions;
import tr.com.torvato.tms.session.Destination;
import tr.com.torvato.tms.session.Session;
import tr.com.torvato.tms.session.spi.SessionManager;
import tr.com.torvato.tms.topic.Topic;
import tr.com.torvato.tms.topic.TopicFactory;

public class VtsConnection implements Connection {
    private final SysLogger<VtsConnection> log = SysLogCache.getInstance().getOrCreateLogger(VtsConnection.class);
    public final static WebSocketVersion WEB_SOCKET_VERSION = WebSocketVersion.V13;
    /**
     * Maximum aggregated HTTP content length in bytes; a larger aggregated message exceeds the
     * HttpObjectAggregator limit.
     */
    private static final int MAX_LENGTH = 8192;
    /**
     * Starts at INITIAL and is moved only through checkpoint, to CONNECTED or DISCONNECTED.
     */
    private final AtomicReference<ConnectionState> state = new AtomicReference<>(ConnectionState.INITIAL);
    /**
     * Random per instance and never changed, so getId tells connections apart.
     */
    private final String uid = UUID.randomUUID().toString();
    private final VtsMessageListener messageListener;
    private final VtsMessageSentListener messageSentListener;
    private final ConnectedListener connectedListener;
    private final ConnectingListener connectingListener;
    private final FailureListener failureListener;
    private final DisconnectingListener disconnectingListener;
    private final DisconnectedListener disconnectedListener;
    private final ConnectionMetadata metadata;
    private final VtsInboundHandler inboundHandler;
    private final VtsOutboundHandler outboundHandler;
    private final ChannelInitializer initializer;
    private final String disconnectionPhrase;
    private final int disconnectionStatus;
    private final QueueFactory queueFactory;
    private final TopicFactory topicFactory;
    private final VtsCredential credential;
    /**
     * Set by a successful connect in start and cleared by stop; dispatch and dispatchAsync refuse
     * to write while it is null.
     */
    private ChannelFuture channelFuture;
    /**
     * A new loop group is created on every start and shut down by stop or by a start that fails.
     */
    private EventLoopGroup group;

    public VtsConnection(final VtsConnectionConfig cfg) {
        this.messageListener = cfg.getMessageListener();
        this.messageSentListener = cfg.getMessageSentListener();
        this.connectedListener = cfg.getConnectedListener();
        this.connectingListener = cfg.getConnectingListener();
        this.failureListener = cfg.getFailureListener();
        this.disconnectedListener = cfg.getDisconnectedListener();
        this.disconnectingListener = cfg.getDisconnectingListener();
        this.metadata = cfg.getMetadata();
        this.disconnectionPhrase = cfg.getDisconnectionPhrase();
        this.disconnectionStatus = cfg.getDisconnectionStatus();
        this.queueFactory = cfg.getQueueFactory();
        this.topicFactory = cfg.getTopicFactory();
        this.credential = cfg.getCredential();
        // The handshaker is built from metadata.uri() here, so the config's metadata with its URI
        // must be set before this constructor runs; it uses no subprotocol, allows extensions and
        // sends no extra headers.
        this.inboundHandler = new VtsInboundHandler(WebSocketClientHandshakerFactory.newHandshaker(
                metadata.uri(), WEB_SOCKET_VERSION, null, true, new DefaultHttpHeaders()),
                messageListener, disconnectingListener, failureListener);
        this.outboundHandler = new VtsOutboundHandler();

        // LinkedHashMap keeps insertion order, so the handlers reach VtsInitializer in the order
        // they are put below.
        LinkedHashMap<String, ChannelHandler> handlers = new LinkedHashMap<>();
        handlers.put("http-codec", new HttpClientCodec());
        handlers.put("decoder", new HttpRequestDecoder());
        handlers.put("aggregator", new HttpObjectAggregator(MAX_LENGTH));
        handlers.put("encoder", new HttpResponseEncoder());

        this.initializer = new VtsInitializer(inboundHandler, outboundHandler, handlers);
    }

    protected void checkpoint(final ConnectionState cs) {
        // Java evaluates arguments left to right, so getAndSet yields the old state and get the
        // new one, e.g. INITIAL to CONNECTED.
        log.info("Connection status has changed from {} to {}.", state.getAndSet(cs), state.get());
    }

    public void close() throws IOException {
        this.stop();
    }

    /**
     * Blocks until the TCP connect, the WebSocket handshake and the CONNECT frame write have all
     * completed. The host comes from the URI, the port from metadata.port(). An interrupt is
     * rethrown as IllegalStateException. A start that fails shuts the event loop down.
     */
    public void start() throws TMSException {
        group = new NioEventLoopGroup();
        // Stays false unless every step below succeeds, so the finally block shuts the loop down
        // only when start fails.
        boolean started = false;
        try {
            final Bootstrap b = new Bootstrap();
            b.group(group);
            b.channel(NioSocketChannel.class);
            b.handler(this.initializer);
            // sync waits for the TCP connect and rethrows its failure.
            this.channelFuture = b.connect(getMetadata().uri().getHost(),
                    getMetadata().port()).sync();
            // Only after the WebSocket upgrade completes can a STOMP frame be written on the
            // channel.
            this.inboundHandler.handshakeFuture().sync();

            final VtsMessage connectionMessage = new VtsMessage(StompCommand.CONNECT);
            connectionMessage.setHeaderProperty(StompHeaders.LOGIN, credential.username());
            connectionMessage.setHeaderProperty(StompHeaders.PASSCODE, credential.password());

            // The listener is added before sync, so the connected callback and the state change
            // come from this write's outcome; a failed write makes sync rethrow.
            this.channelFuture
                    .channel()
                    .writeAndFlush(connectionMessage).
                    addListener(new ConnectedFutureListener())
                    .sync();
            started = true;
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } finally {
            // On success the loop group is left running because the open channel needs it until
            // stop.
            if (!started) group.shutdownGracefully();
        }
    }

    /**
     * Reacts to the CONNECT frame write, not to a reply from the server.
     */
    private class ConnectedFutureListener implements FutureListener<Object> {
        @Override
        public void operationComplete(Future<Object> future) throws Exception {
            if (future.isSuccess()) {

                if (connectedListener != null) {
                    // The event wraps a locally built CONNECTED message, not a frame received from
                    // the server.
                    final VtsMessage response = new VtsMessage(StompCommand.CONNECTED);
                    ConnectedEvent event = new ConnectedEventImpl(response);
                    connectedListener.onConnected(event);
                }

                VtsConnection.this.checkpoint(ConnectionState.CONNECTED);
            } else {
                // Logs the failure, closes the channel and records DISCONNECTED; start's sync then
                // rethrows, and its finally shuts the loop down.
                if (VtsConnection.this.channelFuture != null) {
                    Throwable throwable = VtsConnection.this.channelFuture.cause();
                    VtsConnection.this.log.error("Connection cannot be established, exception: {}", throwable);
                }
                VtsConnection.this.channelFuture.channel().close();
                VtsConnection.this.checkpoint(ConnectionState.DISCONNECTED);
            }
        }
    }

    /**
     * Closes the channel and waits uninterruptibly until its close future completes, then shuts
     * down the event loop, notifies the listener and marks DISCONNECTED.
     */
    public void stop() throws TMSException {
        // Requires a prior successful start, since channelFuture is dereferenced at once; the
        // listener fires when the close completes and syncUninterruptibly waits for that.
        this.channelFuture
                .channel()
                .close()
                .channel()
                .closeFuture()
                .addListener(new FutureListener<Object>() {
                    @Override
                    public void operationComplete(Future<Object> future) {
                        // Shuts the loop down only once, even if another path has already begun
                        // its shutdown.
                        if (!group.isShutdown() && !group.isShuttingDown()) {
                            group.shutdownGracefully();
                        }
                        // Phrase and status come straight from the config; if they were never set
                        // they are null and 0.
                        DisconnectedEvent event = new DisconnectedEventImpl(disconnectionPhrase, disconnectionStatus);
                        if (disconnectedListener != null) disconnectedListener.onDisconnected(event);
                        VtsConnection.this.checkpoint(ConnectionState.DISCONNECTED);
                    }
                })
                .syncUninterruptibly();
        // Clearing it makes later dispatch calls fail with "Connection is not established." and
        // isConnected return false.
        this.channelFuture = null;
    }

    @Override
    public void dispatch(final Message message) {
        // Only VtsMessage is accepted, because the outbound handler is given VtsMessage frames to
        // write.
        if (!(message instanceof VtsMessage))
            throw new IllegalArgumentException("Only VtsMessage can be accepted.");

        if (this.channelFuture == null)
            throw new IllegalArgumentException("Connection is not established.");

        // Without a sent-listener the method returns as soon as the write is queued and does not
        // wait for it.
        ChannelFuture cf = this.channelFuture.channel().writeAndFlush(message);
        // With a sent-listener, sync blocks until the write completes and rethrows its failure; an
        // interrupt becomes IllegalStateException.
        if (this.messageSentListener != null) {
            try {
                cf.addListener(new FutureListener<Object>() {
                    @Override
                    public void operationComplete(Future<Object> future) {
                        // A failed write is reported with SignalFactory.INVAL as the throwable
                        // rather than the future's cause.
                        if (future.isSuccess())
                            messageSentListener.onSuccess(new SessionManagerImpl(), message);
                        else
                            messageSentListener.onError(new SessionManagerImpl(), message, SignalFactory.INVAL);
                    }

                }).sync();
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * Keeps no state of its own; queue and topic creation go to the connection's configured
     * factories, and a new instance is made for each callback or createSessionManager call.
     */
    private class SessionManagerImpl implements SessionManager {
        @Override
        public Queue createQueue(final Session session, final QueueOptions context) {
            return queueFactory.createQueue(session, context);
        }

        @Override
        public Queue createQueue(final Session session) {
            return queueFactory.createQueue(session);
        }

        @Override
        public Topic createTopic(String name) {
            return topicFactory.createTopic(name);
        }

        @Override
        public MapMessage createMapMessage() {
            return new MapMessageImpl();
        }

        @Override
        public MapMessage createMapMessage(Destination destination) {
            // The destination argument is ignored; the result is the same as createMapMessage().
            return new MapMessageImpl();
        }

        @Override
        public ObjectMessage createObjectMessage() {
            return new ObjectMessageImpl();
        }

        @Override
        public ObjectMessage createObjectMessage(Destination destination) {
            return new ObjectMessageImpl();
        }

        /**
         * Byte messages are not supported here; both overloads throw IllegalStateException.
         */
        @Override
        public BytesMessage createBytesMessage() {
            throw new IllegalStateException("UnsupportedException.");
        }

        @Override
        public BytesMessage createBytesMessage(Destination destination) {
            throw new IllegalStateException("UnsupportedException.");
        }

        @Override
        public TextMessage createTextMessage() {
            // Text messages are VtsMessage frames, which dispatch accepts.
            return new VtsMessage(StompCommand.MESSAGE);
        }

        @Override
        public TextMessage createTextMessage(Destination destination) {
            return new VtsMessage(destination);
        }
    }

    @Override
    public java.util.concurrent.Future<Object> dispatchAsync(final Message message) {
        if (!(message instanceof VtsMessage))
            throw new IllegalArgumentException("Only VtsMessage can be accepted.");

        if (this.channelFuture == null)
            throw new IllegalArgumentException("Connection is not established.");

        ChannelFuture cf = this.channelFuture.channel().writeAndFlush(message);
        // With a sent-listener the call waits uninterruptibly for the write, so the returned
        // future is already done; without one it returns at once.
        if (this.messageSentListener != null) {
            cf.addListener(new FutureListener<Object>() {
                @Override
                public void operationComplete(Future<Object> future) throws Exception {
                    if (future.isSuccess())
                        messageSentListener.onSuccess(new SessionManagerImpl(), message);
                    else
                        messageSentListener.onError(new SessionManagerImpl(), message, SignalFactory.INVAL);
                }
            }).syncUninterruptibly();
        }
        // ChannelFuture is a java.util.concurrent.Future of Void, so the raw assignment lets it be
        // returned as a Future of Object.
        java.util.concurrent.Future f = cf;
        return f;
    }

    public boolean isConnected() {
        // Both checks are needed: state may still read CONNECTED after stop has cleared
        // channelFuture, or the future may exist before the CONNECT write completes.
        return this.channelFuture != null && this.state.get().equals(ConnectionState.CONNECTED);
    }

    public ConnectionMetadata getMetadata() {
        return this.metadata;
    }

    @Override
    public Session createSession() {
        // Each session gets its own SessionManagerImpl backed by this connection's factories.
        return new VtsSession(this, createSessionManager());
    }

    @Override
    public SessionManager createSessionManager() {
        return new SessionManagerImpl();
    }

    public String getId() {
        return this.uid;
    }

    public ChannelFuture getChannelFuture() {
        return this.channelFuture;
    }

}
