/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.listener;

import tr.com.torvato.tms.event.FailureEvent;

public interface FailureListener {
    void onError(FailureEvent event);
}
