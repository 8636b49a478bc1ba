/*
 * Builds the Netty pipeline of each new socket channel, with the map's handlers first, so bytes
 * read from the socket pass through them before the client's inbound handler, and what the
 * outbound handler writes passes back through them toward the socket.
 */
package tr.com.torvato.vts.client;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adds the given handlers under their names in the map's order, then the inbound and outbound
 * handlers.
 */
public class VtsInitializer extends ChannelInitializer<SocketChannel> {

    private final VtsInboundHandler inboundHandler;
    private final VtsOutboundHandler outboundHandler;
    /**
     * Pipeline names must be unique, so a map key of "inbound" or "outbound" makes one of the two
     * adds at the end of initChannel fail.
     */
    private final LinkedHashMap<String, ChannelHandler> handlers;

    public VtsInitializer(VtsInboundHandler inboundHandler, VtsOutboundHandler outboundHandler,
            LinkedHashMap<String, ChannelHandler> handlers) {
        this.inboundHandler = inboundHandler;
        this.outboundHandler = outboundHandler;
        this.handlers = handlers;
    }

    @Override
    protected void initChannel(SocketChannel ch) {
        ChannelPipeline pipeline = ch.pipeline();
        for (Map.Entry<String, ChannelHandler> entry : handlers.entrySet()) {
            pipeline.addLast(entry.getKey(), entry.getValue());
        }
        pipeline.addLast("inbound", inboundHandler);
        pipeline.addLast("outbound", outboundHandler);
    }

}
