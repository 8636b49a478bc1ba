/*
 * Drives VtsConnection against a stub STOMP-over-WebSocket broker that each test starts on a free
 * port and stops afterwards. config(port) points the client at that broker and routes every
 * received frame into the received queue. nextOpCode polls that queue, so a test checks delivery
 * by reading back the op_code it put in a position. drain waits for the connection's event loop to
 * catch up, so the tests need not sleep.
 */
package tr.com.torvato.vts.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.TooLongFrameException;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.ReferenceCountUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.VtsServerStub;
import tr.com.torvato.tms.connection.ConnectionMetadata;
import tr.com.torvato.tms.event.ConnectedEvent;
import tr.com.torvato.tms.event.DisconnectedEvent;
import tr.com.torvato.tms.event.DisconnectingEvent;
import tr.com.torvato.tms.event.FailureEvent;
import tr.com.torvato.tms.logging.SignalFactory;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.session.Session;
import tr.com.torvato.tms.session.Subscription;
import tr.com.torvato.tms.session.spi.SessionManager;

class VtsConnectionTest {
    /**
     * This is both the subscribed destination and the body's "to" field; the stub broker routes by
     * "to" when the body has it, so positions whose header destination differs still reach this
     * room.
     */
    private static final String ROOM = "/vts-broker/room/message";
    /**
     * The message listener fills this queue, and the test thread polls it with a timeout.
     */
    private final LinkedBlockingQueue<VtsMessage> received = new LinkedBlockingQueue<>();
    private VtsServerStub server;

    @BeforeEach
    void startServer() throws InterruptedException {
        server = new VtsServerStub();
        server.start(0);
    }

    @AfterEach
    void stopServer() {
        server.stop(1000, "test done");
    }

    private VtsConnectionConfig config(int port) {
        ConnectionMetadata metadata = new ConnectionMetadata();
        metadata.setPort(port);
        // The path must be the stub's PATH, the only one its WebSocket handler upgrades.
        metadata.setUri(URI.create("http://127.0.0.1:" + port + VtsServerStub.PATH));
        return new VtsConnectionConfig()
                .setMetadata(metadata)
                .setCredential(new VtsCredential("demo-user", "secret", "secret"))
                .setMessageListener(event -> received.add(event.getMessage()))
                .setQueueFactory(new VtsQueueFactory())
                .setTopicFactory(new VtsTopicFactory());
    }

    /**
     * Returns once the tasks queued on the connection's event loop so far have run.
     */
    private static void drain(VtsConnection connection) throws Exception {
        // An event loop runs its tasks in submission order, so once this empty task completes,
        // every task queued earlier has run; the 5-second bound turns a stuck loop into a failure.
        connection.getChannelFuture().channel().eventLoop().submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    private static VtsMessage position(String opCode) {
        VtsMessage message = new VtsMessage(StompCommand.MESSAGE);
        message.setHeaderProperty(StompHeaders.DESTINATION, "/vts-destination/message");
        message.setPoint(new VtsPoint(41.01, 28.97));
        message.setStringProperty("to", ROOM);
        message.setStringProperty("op_code", opCode);
        return message;
    }

    private String nextOpCode() throws Exception {
        VtsMessage message = received.poll(5, TimeUnit.SECONDS);
        assertNotNull(message, "nothing came back");
        assertEquals(StompCommand.MESSAGE.name(), message.getCommand());
        // The stub forwards the body unchanged, so the op_code set in position() comes back as a
        // field of the JSON content.
        return new ObjectMapper().readTree(message.getContent()).get("op_code").asText();
    }

    @Test
    void lifecycleListenersAreTold() throws Exception {
        CompletableFuture<ConnectedEvent> connected = new CompletableFuture<>();
        CompletableFuture<DisconnectedEvent> disconnected = new CompletableFuture<>();
        VtsConnection connection = new VtsConnection(config(server.port())
                .setConnectedListener(connected::complete)
                .setDisconnectedListener(disconnected::complete)
                .setDisconnectionPhrase("bye")
                .setDisconnectionStatus(1000));
        connection.start();
        // Waits for work already queued on the event loop, after which the connected listener is
        // expected to have fired.
        drain(connection);
        assertTrue(connected.isDone());
        assertTrue(connection.isConnected());
        connection.stop();
        DisconnectedEvent event = disconnected.get(5, TimeUnit.SECONDS);
        // The disconnected event carries the phrase and status configured on this client, not
        // values from the server.
        assertEquals("bye", event.getPhrase());
        assertEquals(1000, event.getStatus());
        assertFalse(connection.isConnected());
        // A stopped connection rejects dispatch with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> connection.dispatch(position("late")));

        CompletableFuture<DisconnectingEvent> disconnecting = new CompletableFuture<>();
        VtsConnection other = new VtsConnection(config(server.port()).setDisconnectingListener(disconnecting::complete));
        other.start();
        // Stopping the broker sends a close frame with status 1001 and reason "going away"; the
        // client's disconnecting listener must get exactly these.
        server.stop(1001, "going away");
        DisconnectingEvent closing = disconnecting.get(5, TimeUnit.SECONDS);
        assertEquals("going away", closing.getPhrase());
        assertEquals(1001, closing.getStatus());
        other.stop();
    }

    @Test
    void oversizedUpgradeAnswerFailsStart() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = peer.accept()) {
                    // Reads the upgrade request, or part of it, before answering, so the reply
                    // follows the client's request.
                    socket.getInputStream().read(new byte[4096]);
                    // This sends a 200 answer with a 9000-byte body instead of a WebSocket
                    // upgrade; the test expects that length to exceed what the client accepts, so
                    // start fails with TooLongFrameException.
                    String answer = "HTTP/1.1 200 OK\r\nContent-Length: 9000\r\n\r\n" + "x".repeat(9000);
                    socket.getOutputStream().write(answer.getBytes(StandardCharsets.US_ASCII));
                } catch (Exception ignored) {
                    // the client hangs up once the answer is too long
                }
            }).start();
            CompletableFuture<FailureEvent> failure = new CompletableFuture<>();
            VtsConnection connection = new VtsConnection(config(peer.getLocalPort()).setFailureListener(failure::complete));
            // Threads alive now include the stub broker's own event loop, so only threads that
            // appear during start are checked below; Netty names NioEventLoopGroup threads with
            // the nioEventLoopGroup prefix by default.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            assertThrows(TooLongFrameException.class, connection::start);
            assertInstanceOf(TooLongFrameException.class, failure.get(5, TimeUnit.SECONDS).getCause());
            // The failed start leaves no event loop thread behind.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("nioEventLoopGroup")) {
                    // Graceful shutdown ends its threads only after a quiet period, so each new
                    // thread gets up to 10 seconds to finish.
                    thread.join(10_000);
                    assertFalse(thread.isAlive(), thread.getName());
                }
            }
        }
    }

    @Test
    void dispatchAsyncTellsTheSentListener() throws Exception {
        CompletableFuture<Message> sent = new CompletableFuture<>();
        CompletableFuture<Throwable> failed = new CompletableFuture<>();
        VtsConnection connection = new VtsConnection(config(server.port()).setMessageSentListener(new VtsMessageSentListener() {
            @Override
            public void onSuccess(SessionManager session, Message message) {
                sent.complete(message);
            }

            @Override
            public void onError(SessionManager session, Message message, Throwable exception) {
                failed.complete(exception);
            }
        }));
        connection.start();
        VtsMessage message = position("async");
        Future<Object> future = connection.dispatchAsync(message);
        // The future is already done on return, so dispatchAsync is expected to wait for the
        // write.
        assertTrue(future.isDone());
        assertSame(message, sent.get(5, TimeUnit.SECONDS));

        // A write that fails below the client's own handler reaches the caller and onError.
        IOException broken = new IOException("broken pipe");
        // addFirst puts this handler at the head of the pipeline, the last outbound handler before
        // the socket, so every write from the client's own handlers reaches it and fails.
        connection.getChannelFuture().channel().pipeline().addFirst(new ChannelOutboundHandlerAdapter() {
            @Override
            public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
                // The message goes no further, so this handler must release it as its last user.
                ReferenceCountUtil.release(msg);
                promise.setFailure(broken);
            }
        });
        assertSame(broken, assertThrows(IOException.class, () -> connection.dispatchAsync(position("lost"))));
        // onError receives the SignalFactory.INVAL constant, not the IOException the caller got.
        assertSame(SignalFactory.INVAL, failed.get(5, TimeUnit.SECONDS));
        connection.stop();
    }

    @Test
    void sessionSubscribesSendsAndCommitsQueues() throws Exception {
        VtsConnection connection = new VtsConnection(config(server.port()));
        connection.start();
        // The first frame back is the CONNECTED answer to the client's CONNECT, delivered through
        // the message listener like any other frame.
        assertEquals(StompCommand.CONNECTED.name(), received.poll(5, TimeUnit.SECONDS).getCommand());
        Session session = connection.createSession();
        Subscription room = () -> ROOM;
        // A session must be connected to a connection before it can subscribe.
        assertThrows(IllegalStateException.class, () -> session.subscribe(room));

        session.connect(connection);
        assertNotNull(session.subscribe(room));
        session.send(position("first"));
        assertEquals("first", nextOpCode());
        // Unsubscribing from a destination that has no subscription returns null.
        assertNull(session.unsubscribe(() -> "/vts-broker/room/unknown"));

        session.addQueue("positions", session.getManager().createQueue(session));
        assertThrows(IllegalStateException.class,
                () -> session.addQueue("positions", session.getManager().createQueue(session)));
        // Offering to a queue that was never added returns false, and the message is not sent.
        assertFalse(session.offer("unknown", position("lost")));
        assertTrue(session.offer("positions", position("second")));
        assertTrue(session.offer("positions", position("third")));
        // commit sends the queued messages in the order they were offered, as the two reads below
        // check.
        session.commit();
        assertEquals("second", nextOpCode());
        assertEquals("third", nextOpCode());
        connection.stop();
    }

    @Test
    void sessionManagerMakesTextMessagesOnly() {
        // A session manager can be created from a connection that was never started.
        SessionManager manager = new VtsConnection(config(server.port())).createSessionManager();
        assertInstanceOf(VtsMessage.class, manager.createTextMessage());
        // Only text messages are supported; asking for a bytes message throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, manager::createBytesMessage);
    }
}
