/*
 * Drives a client-side WebSocket handshake over Netty, then turns incoming frames into listener
 * callbacks. The order is fixed. handlerAdded creates the handshake promise, channelActive sends
 * the upgrade request, and channelRead0 treats messages as the upgrade response until the
 * handshaker reports completion, settling the promise either way. After that, text frames are
 * decoded into VtsMessage objects for the message listener, close frames go to the disconnecting
 * listener, and pong frames are only logged. Any exception fails a still-pending handshake
 * promise, is reported to the failure listener, and closes the channel.
 */
package tr.com.torvato.vts.client;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;

import tr.com.torvato.tms.event.FailureEvent;
import tr.com.torvato.tms.event.impl.FailureEventImpl;
import tr.com.torvato.tms.listener.DisconnectingListener;
import tr.com.torvato.tms.listener.FailureListener;
import tr.com.torvato.tms.logging.SysLogCache;
import tr.com.torvato.tms.logging.SysLogger;

/**
 * Raw SimpleChannelInboundHandler type, so every inbound object reaches channelRead0 as Object,
 * and the superclass releases it after the call returns.
 */
public class VtsInboundHandler extends SimpleChannelInboundHandler {

    private final SysLogger log = SysLogCache.getInstance().getOrCreateLogger(VtsInboundHandler.class);
    private final WebSocketClientHandshaker handshaker;
    private final VtsMessageListener messageListener;
    private final DisconnectingListener disconnectingListener;
    private final FailureListener failureListener;
    /**
     * Null until handlerAdded runs, so handshakeFuture() returns null if called before the handler
     * is in a pipeline.
     */
    private ChannelPromise handshakeFuture;
    /**
     * Created on the first text frame and reused for every later frame on this channel.
     */
    private VtsMessageDecoder decoder;

    public VtsInboundHandler(WebSocketClientHandshaker handshaker,
            VtsMessageListener messageListener,
            DisconnectingListener disconnectingListener,
            FailureListener failureListener) {
        this.handshaker = handshaker;
        this.messageListener = messageListener;
        this.disconnectingListener = disconnectingListener;
        this.failureListener = failureListener;
    }

    /**
     * Callers can wait on this to learn whether the upgrade succeeded; it is failed either by a
     * handshake error or by any exception caught before completion.
     */
    public ChannelFuture handshakeFuture() {
        return handshakeFuture;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        handshakeFuture = ctx.newPromise();
        log.info("Handler added to channel.");
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // Sends the HTTP upgrade request as soon as the connection is up; the server's reply comes
        // back through channelRead0.
        handshaker.handshake(ctx.channel());
        log.info("Channel active.");
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        log.info("Channel in-active.");
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        Channel ch = ctx.channel();

        // Until completion, each inbound message is cast to FullHttpResponse; any other type
        // throws ClassCastException, which is not caught here and so reaches exceptionCaught.
        if (!handshaker.isHandshakeComplete()) {
            try {
                handshaker.finishHandshake(ch, (FullHttpResponse) msg);
                log.info("Connection established, handshake message: {}. \n", msg);
                handshakeFuture.setSuccess();
            } catch (WebSocketHandshakeException e) {
                log.info("Handshake error: {}.", e.getMessage());
                handshakeFuture.setFailure(e);
            }
            // Returning here keeps the upgrade response out of the frame dispatch below.
            return;
        }

        // After the handshake, non-frame objects are dropped without a log line; ping and binary
        // frames fall to the unknown-frame branch.
        if (msg instanceof WebSocketFrame) {
            if (msg instanceof TextWebSocketFrame) {
                decodeMessage((TextWebSocketFrame) msg);
            } else if (msg instanceof CloseWebSocketFrame) {
                decodeCloseFrame((CloseWebSocketFrame) msg);
            } else if (msg instanceof PongWebSocketFrame) {
                decodePongFrame((PongWebSocketFrame) msg);
            } else {
                log.info("Unknown WebSocketFrame received {}.", msg);
            }
        }
    }

    protected void decodeMessage(TextWebSocketFrame frame) {
        String text = frame.text();
        if (decoder == null) {
            decoder = new VtsMessageDecoder();
        }
        // Each text frame yields exactly one VtsMessage and one event, delivered synchronously on
        // the event loop thread.
        VtsMessage msg = decoder.decode(text);
        VtsMessageEvent event = new VtsMessageEvent(msg);
        messageListener.onMessage(event);
        log.info("Message received, length: {}", text.length());
    }

    protected void decodeCloseFrame(CloseWebSocketFrame frame) {        
        // A null listener is allowed; the close frame is then only logged, and this handler does
        // not close the channel itself.
        if(this.disconnectingListener != null) {
            VtsDisconnectingEvent event = new VtsDisconnectingEvent(frame.reasonText(), frame.statusCode());
            this.disconnectingListener.onDisconnecting(event);
        }
        log.info("Disconnecting frame received with phrase {} and status {} ",frame.reasonText(), frame.statusCode());
    }
    
    protected void decodePongFrame(PongWebSocketFrame frame) {
        log.info("Pong received.");
    }
    
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // The isDone guard is needed because Netty throws IllegalStateException when failing a
        // promise that is already complete, for example after a successful handshake.
        if (!handshakeFuture.isDone()) {
            handshakeFuture.setFailure(cause);
        }
        if (this.failureListener != null) {
            FailureEvent event = new FailureEventImpl(cause);
            this.failureListener.onError(event);
        }
        log.info("Exception occured: {}.", cause);
        // Closed only after listeners are notified, so they see the cause while the channel is
        // still open.
        ctx.close();
    }

}
