/*
 * Callback that VtsInboundHandler invokes once for each decoded text frame.
 */
package tr.com.torvato.vts.client;

public interface VtsMessageListener {

    void onMessage(VtsMessageEvent event);
    
}
