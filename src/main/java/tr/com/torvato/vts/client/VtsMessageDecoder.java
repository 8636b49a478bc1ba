package tr.com.torvato.vts.client;

import io.netty.handler.codec.stomp.StompCommand;

/**
 * Decodes a stomp frame into a {@link VtsMessage}, the inverse of {@link VtsMessageEncoder}: the
 * command line, one "name:value" line per header, a blank line, then the body up to the NUL.
 */
public class VtsMessageDecoder {

    public VtsMessage decode(String frame) {
        int headerEnd = frame.indexOf("\n\n");
        String[] lines = frame.substring(0, headerEnd).split("\n");
        VtsMessage message = new VtsMessage(StompCommand.valueOf(lines[0]));
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            message.setHeaderProperty(lines[i].substring(0, colon), lines[i].substring(colon + 1));
        }
        message.setContent(frame.substring(headerEnd + 2, frame.indexOf('\u0000', headerEnd)));
        return message;
    }

}
