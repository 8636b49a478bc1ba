/*
 * Outbound Netty handler that turns each written VtsMessage into a text WebSocket frame using
 * VtsMessageEncoder and flushes it at once. Any other object is passed to the next outbound
 * handler unchanged.
 */
package tr.com.torvato.vts.client;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

public class VtsOutboundHandler extends ChannelOutboundHandlerAdapter {
    
    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {

        // The caller's promise completes with the outcome of the frame's write. Other messages go
        // through unchanged.
        if(msg instanceof VtsMessage){
            VtsMessageEncoder encoder = new VtsMessageEncoder((VtsMessage) msg);
            TextWebSocketFrame f = encoder.encodeText();
            if(promise != null){
                // ctx.writeAndFlush starts at this handler's position and moves toward the head,
                // so the frame is not fed back into this write method; it is flushed even if the
                // caller only wrote.
                ctx.writeAndFlush(f, promise);
            } else {
                ctx.writeAndFlush(f);
            }
        } else {
            super.write(ctx, msg, promise);
        }
        
    }
    
}
