/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.connection;

import java.net.URI;

public class ConnectionMetadata {
    private String host;
    private int port;
    private URI uri;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public URI uri() {
        return this.uri;
    }

    public int port() {
        return this.port;
    }
}
