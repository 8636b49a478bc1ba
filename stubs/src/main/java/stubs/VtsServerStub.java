/*
 * Stand-in for the VTS server, which can't be had here: a small STOMP broker over WebSocket on
 * Netty, for runs and tests of the client. It keeps each connection's subscriptions and routes
 * what is sent to a room to every subscription on that room.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.MessageToMessageCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.handler.codec.stomp.StompSubframeAggregator;
import io.netty.handler.codec.stomp.StompSubframeDecoder;
import io.netty.handler.codec.stomp.StompSubframeEncoder;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class VtsServerStub {
    public static final String PATH = "/vts-endpoint/websocket";
    private static final int MAX_LENGTH = 65536;
    /**
     * A connection's subscriptions: destination by subscription id.
     */
    private static final AttributeKey<Map<String, String>> SUBSCRIPTIONS = AttributeKey.valueOf("subscriptions");
    private final EventLoopGroup group = new NioEventLoopGroup();
    private final ChannelGroup clients = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private final ObjectMapper mapper = new ObjectMapper();
    private final AtomicLong messageIds = new AtomicLong();
    private Channel server;

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9094;
        VtsServerStub stub = new VtsServerStub();
        stub.start(port);
        System.out.println("VTS server stand-in at ws://127.0.0.1:" + stub.port() + PATH);
        stub.server.closeFuture().sync();
    }

    /**
     * Listens on 127.0.0.1; port 0 takes a free one, which port() then tells.
     */
    public void start(int port) throws InterruptedException {
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(MAX_LENGTH),
                                new WebSocketServerProtocolHandler(PATH), new TextFrameCodec(),
                                new StompSubframeDecoder(), new StompSubframeAggregator(MAX_LENGTH),
                                new StompSubframeEncoder(), new Broker());
                    }
                })
                .bind("127.0.0.1", port).sync().channel();
    }

    public int port() {
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    /**
     * Sends each open connection a close frame with the given status and reason, closes it, then
     * stops listening.
     */
    public void stop(int status, String reason) {
        clients.writeAndFlush(new CloseWebSocketFrame(status, reason)).awaitUninterruptibly();
        clients.close().awaitUninterruptibly();
        server.close().awaitUninterruptibly();
        group.shutdownGracefully();
    }

    /**
     * Carries STOMP bytes in WebSocket text frames, both ways.
     */
    private static class TextFrameCodec extends MessageToMessageCodec<TextWebSocketFrame, ByteBuf> {
        @Override
        protected void encode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) {
            out.add(new TextWebSocketFrame(msg.retain()));
        }

        @Override
        protected void decode(ChannelHandlerContext ctx, TextWebSocketFrame msg, List<Object> out) {
            out.add(msg.content().retain());
        }
    }

    private class Broker extends SimpleChannelInboundHandler<StompFrame> {
        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            ctx.channel().attr(SUBSCRIPTIONS).set(new ConcurrentHashMap<>());
            clients.add(ctx.channel());
            ctx.fireChannelActive();
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, StompFrame frame) throws Exception {
            Map<String, String> subscriptions = ctx.channel().attr(SUBSCRIPTIONS).get();
            StompHeaders headers = frame.headers();
            switch (frame.command()) {
                case CONNECT:
                case STOMP:
                    ctx.writeAndFlush(new DefaultStompFrame(StompCommand.CONNECTED));
                    break;
                case SUBSCRIBE:
                    subscriptions.put(headers.getAsString(StompHeaders.ID), headers.getAsString(StompHeaders.DESTINATION));
                    break;
                case UNSUBSCRIBE:
                    subscriptions.remove(headers.getAsString(StompHeaders.ID));
                    break;
                case SEND:
                case MESSAGE:
                    String body = frame.content().toString(StandardCharsets.UTF_8);
                    JsonNode to = mapper.readTree(body).get("to");
                    deliver(to != null ? to.asText() : headers.getAsString(StompHeaders.DESTINATION), body);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the body as a MESSAGE frame to every subscription on the destination.
     */
    private void deliver(String destination, String body) {
        for (Channel client : clients) {
            for (Map.Entry<String, String> subscription : client.attr(SUBSCRIPTIONS).get().entrySet()) {
                if (subscription.getValue().equals(destination)) {
                    StompFrame message = new DefaultStompFrame(StompCommand.MESSAGE,
                            Unpooled.copiedBuffer(body, StandardCharsets.UTF_8));
                    message.headers().set(StompHeaders.DESTINATION, destination)
                            .set(StompHeaders.SUBSCRIPTION, subscription.getKey())
                            .set(StompHeaders.MESSAGE_ID, String.valueOf(messageIds.incrementAndGet()));
                    client.writeAndFlush(message);
                }
            }
        }
    }
}
