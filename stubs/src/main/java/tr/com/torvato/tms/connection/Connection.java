/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.connection;

import java.util.concurrent.Future;

import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.session.Session;
import tr.com.torvato.tms.session.spi.SessionManager;

public interface Connection {
    void dispatch(Message message);

    Future<Object> dispatchAsync(Message message);

    Session createSession();

    SessionManager createSessionManager();
}
