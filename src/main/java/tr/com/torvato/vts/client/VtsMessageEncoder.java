package tr.com.torvato.vts.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.stomp.StompCommand;

import java.util.Map;

import tr.com.torvato.tms.logging.Assert;
import tr.com.torvato.tms.util.ObjectMapperBuilder;
import tr.com.torvato.tms.util.Standards;

/**
 * Encodes a {@link VtsMessage} into a stomp frame.
 */
public class VtsMessageEncoder {

    private final VtsMessage message;

    public VtsMessageEncoder(VtsMessage stomp) {
        Assert.requireNotNull(stomp);
        this.message = stomp;
    }

    @Override
    public String toString() {
        return encode();
    }

    public String encode() {

        StringBuilder buffer = new StringBuilder();
        
        buffer.append(message.getCommand());
        buffer.append("\n");
        
        // iterate headers
        for (Map.Entry<String, Object> header : message.getHeaders().entrySet()) {
            buffer.append(header.getKey());
            buffer.append(":");
            buffer.append(header.getValue());
            buffer.append("\n");
        }
        
        buffer.append("\n");
        if (hasPayload(this.message)) {
            try {
                ObjectMapper mapper = new ObjectMapperBuilder().build();
                String js = mapper.writeValueAsString(message);
                buffer.append(js);
            } catch (JsonProcessingException e) {
                throw new IllegalStateException("Cannot write json.");
            }
        }
        
        buffer.append('\u0000');
        return buffer.toString();
    }    
    
    private boolean hasPayload(VtsMessage m) {        
        if(m.getCommand().equals(StompCommand.CONNECT.name())){
            return false;
        }
        if(m.getCommand().equals(StompCommand.SUBSCRIBE.name())){
            return false;
        }
        if(m.getCommand().equals(StompCommand.UNSUBSCRIBE.name())){
            return false;
        }
        return true;        
    }

    /**
     * Encodes the stomp message into a TextWebSocketFrame.
     *
     * @return {@link TextWebSocketFrame}
     */
    public TextWebSocketFrame encodeText() {
        return new TextWebSocketFrame(encode());
    }

    /**
     * Encodes the stomp message into a BinaryWebSocketFrame.
     *
     * @param stomp {@link VtsMessage}
     * @return {@link BinaryWebSocketFrame}
     */
    public BinaryWebSocketFrame encodeBinary(VtsMessage stomp) {
        String text = encode();
        byte[] bytes = text.getBytes(Standards.CHARSET);
        ByteBuf buf = Unpooled.copiedBuffer(bytes);
        return new BinaryWebSocketFrame(buf);
    }

}
