/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.message;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.session.Destination;

public interface TextMessage extends Message {
    void setText(String text);

    String getText();

    <T> T getBody(Class<T> type) throws TMSException;

    Destination getDestination();
}
