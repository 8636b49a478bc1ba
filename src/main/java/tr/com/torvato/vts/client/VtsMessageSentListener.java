/*
 * Completion callback for outbound sends, told of success or failure along with the session
 * manager and the message involved.
 */
package tr.com.torvato.vts.client;

import tr.com.torvato.tms.listener.CompletionListener;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.session.spi.SessionManager;

public interface VtsMessageSentListener extends CompletionListener {

    void onSuccess(SessionManager session, Message message);
    
    void onError(SessionManager session, Message message, Throwable exception);
    
}
