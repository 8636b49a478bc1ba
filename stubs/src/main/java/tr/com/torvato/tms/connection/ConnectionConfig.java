/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.connection;

import java.nio.charset.Charset;

import tr.com.torvato.tms.listener.BytesMessageListener;
import tr.com.torvato.tms.listener.ConnectedListener;
import tr.com.torvato.tms.listener.ConnectingListener;
import tr.com.torvato.tms.listener.DisconnectedListener;
import tr.com.torvato.tms.listener.DisconnectingListener;
import tr.com.torvato.tms.listener.FailureListener;
import tr.com.torvato.tms.listener.MapMessageListener;
import tr.com.torvato.tms.listener.ObjectMessageListener;
import tr.com.torvato.tms.listener.TextMessageListener;

public class ConnectionConfig {
    private ConnectedListener connectedListener;
    private ConnectingListener connectingListener;
    private DisconnectedListener disconnectedListener;
    private DisconnectingListener disconnectingListener;
    private TextMessageListener textMessageListener;
    private BytesMessageListener bytesMessageListener;
    private ObjectMessageListener objectMessageListener;
    private MapMessageListener mapMessageListener;
    private FailureListener failureListener;
    private ConnectionMetadata metadata;
    private Charset charset;

    public ConnectionConfig setConnectedListener(ConnectedListener listener) {
        this.connectedListener = listener;
        return this;
    }

    public ConnectionConfig setConnectingListener(ConnectingListener connectingListener) {
        this.connectingListener = connectingListener;
        return this;
    }

    public ConnectionConfig setDisconnectedListener(DisconnectedListener listener) {
        this.disconnectedListener = listener;
        return this;
    }

    public ConnectionConfig setDisconnectingListener(DisconnectingListener disconnectingListener) {
        this.disconnectingListener = disconnectingListener;
        return this;
    }

    public ConnectionConfig setTextMessageListener(TextMessageListener textMessageListener) {
        this.textMessageListener = textMessageListener;
        return this;
    }

    public ConnectionConfig setBytesMessageListener(BytesMessageListener bytesMessageListener) {
        this.bytesMessageListener = bytesMessageListener;
        return this;
    }

    public ConnectionConfig setObjectMessageListener(ObjectMessageListener objectMessageListener) {
        this.objectMessageListener = objectMessageListener;
        return this;
    }

    public ConnectionConfig setMapMessageListener(MapMessageListener mapMessageListener) {
        this.mapMessageListener = mapMessageListener;
        return this;
    }

    public ConnectionConfig setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
        return this;
    }

    public ConnectionConfig setMetadata(ConnectionMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    public ConnectionConfig setCharset(Charset charset) {
        this.charset = charset;
        return this;
    }

    public ConnectedListener getConnectedListener() {
        return this.connectedListener;
    }

    public ConnectingListener getConnectingListener() {
        return this.connectingListener;
    }

    public DisconnectedListener getDisconnectedListener() {
        return this.disconnectedListener;
    }

    public DisconnectingListener getDisconnectingListener() {
        return this.disconnectingListener;
    }

    public FailureListener getFailureListener() {
        return this.failureListener;
    }

    public ConnectionMetadata getMetadata() {
        return this.metadata;
    }
}
