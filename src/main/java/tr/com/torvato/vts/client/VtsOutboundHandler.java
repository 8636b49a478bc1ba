package tr.com.torvato.vts.client;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

public class VtsOutboundHandler extends ChannelOutboundHandlerAdapter {
    
    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {

        // The caller's promise succeeds as soon as the frame is passed on, not when the write
        // finishes. Other messages go through unchanged.
        if(msg instanceof VtsMessage){
            VtsMessageEncoder encoder = new VtsMessageEncoder((VtsMessage) msg);
            TextWebSocketFrame f = encoder.encodeText();
            ctx.writeAndFlush(f);
            if(promise != null){
                promise.setSuccess();
            }
        } else {
            super.write(ctx, msg, promise);
        }
        
    }
    
}
