package tr.com.torvato.vts.client;

import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.FutureListener;

/**
 * Extends the raw Netty FutureListener and redeclares its callback with a raw Future parameter.
 */
public interface VtsFutureListener extends FutureListener {
    void operationComplete(Future future) throws Exception;
}
