/*
 * Collects the settings VtsConnection reads in its constructor: the message and sent listeners,
 * queue and topic factories, credential and the phrase and status reported on disconnect. All
 * setters return this config, so one chained expression builds it. The listener, metadata and
 * charset setters inherited from ConnectionConfig are overridden only to narrow the return type to
 * VtsConnectionConfig, so a chain can go on to the settings declared here.
 */
package tr.com.torvato.vts.client;

import java.nio.charset.Charset;

import tr.com.torvato.tms.connection.ConnectionConfig;
import tr.com.torvato.tms.connection.ConnectionMetadata;
import tr.com.torvato.tms.listener.BytesMessageListener;
import tr.com.torvato.tms.listener.ConnectedListener;
import tr.com.torvato.tms.listener.ConnectingListener;
import tr.com.torvato.tms.listener.DisconnectedListener;
import tr.com.torvato.tms.listener.DisconnectingListener;
import tr.com.torvato.tms.listener.FailureListener;
import tr.com.torvato.tms.listener.MapMessageListener;
import tr.com.torvato.tms.listener.ObjectMessageListener;
import tr.com.torvato.tms.listener.TextMessageListener;
import tr.com.torvato.tms.queue.QueueFactory;
import tr.com.torvato.tms.topic.TopicFactory;

/**
 * Fields never set stay null, or 0 for disconnectionStatus; VtsConnection checks only its
 * listeners for null before use.
 */
public class VtsConnectionConfig extends ConnectionConfig {
    private VtsMessageListener messageListener;
    private VtsMessageSentListener messageSentListener;
    /**
     * Passed into the DisconnectedEvent that stop builds, together with disconnectionStatus.
     */
    private String disconnectionPhrase;
    /**
     * Defaults to 0 when not set, and that value is then reported on disconnect.
     */
    private int disconnectionStatus;
    private QueueFactory queueFactory;
    private TopicFactory topicFactory;
    /**
     * Required before start runs, because start reads username and password from it for the
     * CONNECT frame.
     */
    private VtsCredential credential;

    /**
     * Replaces any earlier credential; the last call in a chain wins.
     */
    public VtsConnectionConfig setCredential(VtsCredential credential) {
        this.credential = credential;
        return this;
    }

    public VtsConnectionConfig setQueueFactory(QueueFactory queueFactory) {
        this.queueFactory = queueFactory;
        return this;
    }

    public VtsConnectionConfig setTopicFactory(final TopicFactory topicFactory) {
        this.topicFactory = topicFactory;
        return this;
    }

    public VtsConnectionConfig setDisconnectionPhrase(String disconnectionPhrase) {
        this.disconnectionPhrase = disconnectionPhrase;
        return this;
    }

    public VtsConnectionConfig setDisconnectionStatus(int disconnectionStatus) {
        this.disconnectionStatus = disconnectionStatus;
        return this;
    }

    /**
     * When set, dispatch blocks until each write completes so the listener can be told of the
     * outcome.
     */
    public VtsConnectionConfig setMessageSentListener(VtsMessageSentListener messageSentListener) {
        this.messageSentListener = messageSentListener;
        return this;
    }

    /**
     * Given to the inbound handler when the connection is constructed, so changing it afterwards
     * has no effect on an existing connection.
     */
    public VtsConnectionConfig setMessageListener(VtsMessageListener messageListener) {
        this.messageListener = messageListener;
        return this;
    }

    public VtsCredential getCredential() {
        return this.credential;
    }

    public QueueFactory getQueueFactory() {
        return this.queueFactory;
    }

    public TopicFactory getTopicFactory() {
        return this.topicFactory;
    }

    public String getDisconnectionPhrase() {
        return this.disconnectionPhrase;
    }

    public int getDisconnectionStatus() {
        return  this.disconnectionStatus;
    }

    public VtsMessageSentListener getMessageSentListener() {
        return this.messageSentListener;
    }

    public VtsMessageListener getMessageListener() {
        return this.messageListener;
    }

    /**
     * Covariant return: delegates to the superclass, then returns this with the narrower type.
     */
    @Override
    public VtsConnectionConfig setConnectedListener(ConnectedListener listener) {
        super.setConnectedListener(listener);
        return this;
    }

    @Override
    public VtsConnectionConfig setConnectingListener(ConnectingListener connectingListener) {
        super.setConnectingListener(connectingListener);
        return this;
    }

    @Override
    public VtsConnectionConfig setDisconnectedListener(DisconnectedListener listener) {
        super.setDisconnectedListener(listener);
        return this;
    }

    @Override
    public VtsConnectionConfig setDisconnectingListener(DisconnectingListener disconnectingListener) {
        super.setDisconnectingListener(disconnectingListener);
        return this;
    }

    @Override
    public VtsConnectionConfig setTextMessageListener(TextMessageListener textMessageListener) {
        super.setTextMessageListener(textMessageListener);
        return this;
    }

    @Override
    public VtsConnectionConfig setBytesMessageListener(BytesMessageListener bytesMessageListener) {
        super.setBytesMessageListener(bytesMessageListener);
        return this;
    }

    @Override
    public VtsConnectionConfig setObjectMessageListener(ObjectMessageListener objectMessageListener) {
        super.setObjectMessageListener(objectMessageListener);
        return this;
    }

    @Override
    public VtsConnectionConfig setMapMessageListener(MapMessageListener mapMessageListener) {
        super.setMapMessageListener(mapMessageListener);
        return this;
    }

    @Override
    public VtsConnectionConfig setFailureListener(FailureListener failureListener) {
        super.setFailureListener(failureListener);
        return this;
    }

    /**
     * The metadata's URI is used by VtsConnection both for the handshaker and for the host to
     * connect to, so it must be set before the connection is constructed.
     */
    @Override
    public VtsConnectionConfig setMetadata(ConnectionMetadata metadata) {
        super.setMetadata(metadata);
        return this;
    }

    @Override
    public VtsConnectionConfig setCharset(Charset charset) {
        super.setCharset(charset);
        return this;
    }
}
