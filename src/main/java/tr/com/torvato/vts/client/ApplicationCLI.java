/*
 * Runs an interactive console client: it builds a VtsConnection against a fixed or system-property
 * endpoint, starts it, then turns each line of standard input into a STOMP frame. "sub" and
 * "unsub" send SUBSCRIBE and UNSUBSCRIBE for one room destination, a "lat,lon" line becomes a
 * MESSAGE carrying a point plus fixed vehicle and driver data, and "exit" or end of input stops
 * the connection. The two listener classes only print a line when they are called, and the
 * sent-listener is told after every dispatched write.
 */
package tr.com.torvato.vts.client;

import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

import tr.com.torvato.tms.connection.ConnectionMetadata;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.session.spi.SessionManager;

public class ApplicationCLI {


    public static void main(final String[] args) throws Exception {
        // VtsConnection.start connects to this port, not to the one written in the URI, so a
        // vts.uri pointing at another port also needs this value changed.
        int port = 9094;
        ApplicationCLI cli = new ApplicationCLI();
        cli.run(port);
    }

    public void run(final int port) throws URISyntaxException, IOException, InterruptedException {
        // The second and third arguments are password and auth; start sends only username and
        // password, as the STOMP login and passcode headers.
        VtsCredential credential = new VtsCredential("demo-user", "secret", "secret");
        ConnectionMetadata metadata = new ConnectionMetadata();
        // The system property vts.uri points the client at another server, e.g. one on this machine.
        String uri = System.getProperty("vts.uri", "http://203.0.113.10:9094/vts-endpoint/websocket");
        // The whole URI string is stored as the host, but start resolves the host from
        // metadata.uri() instead.
        metadata.setHost(uri);
        metadata.setPort(port);
        metadata.setUri(new URI(uri));

        // The chained setters all return the same config, so the calls build one object;
        // connected, disconnected and failure listeners stay unset here.
        VtsConnectionConfig cfg = new VtsConnectionConfig()
                .setCredential(credential)
                .setMetadata(metadata)
                .setMessageListener(new MessageListenerImpl())
                .setMessageSentListener(new MessageSentListenerImpl())
                .setQueueFactory(new VtsQueueFactory())
                .setTopicFactory(new VtsTopicFactory());

        VtsConnection connection = new VtsConnection(cfg);
        // Blocks until the handshake and the CONNECT write finish; a failure is thrown out of run
        // before any console input is read.
        connection.start();
        // read commands from the stdin
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        // Commands are matched without regard to case; any line that is not a command is read as a
        // position, and one that is not a position either is skipped. End of input counts as exit.
        while (true) {
            String command = console.readLine();
            // readLine returns null at end of input, e.g. when stdin is a closed pipe, which is
            // treated like "exit" so the loop cannot spin on null.
            if (command == null || "exit".equalsIgnoreCase(command)) {
                connection.stop();
                return;
            } else if ("sub".equalsIgnoreCase(command)) {
                VtsMessage message = new VtsMessage(StompCommand.SUBSCRIBE);
                // The subscription id is the destination itself, so the later UNSUBSCRIBE with the
                // same id refers to this same subscription.
                message.setHeaderProperty(StompHeaders.ID, "/vts-broker/room/message");
                message.setHeaderProperty(StompHeaders.DESTINATION, "/vts-broker/room/message");
                connection.dispatch(message);
                continue;
            } else if ("unsub".equalsIgnoreCase(command)) {
                VtsMessage message = new VtsMessage(StompCommand.UNSUBSCRIBE);
                message.setHeaderProperty(StompHeaders.ID, "/vts-broker/room/message");
                message.setHeaderProperty(StompHeaders.DESTINATION, "/vts-broker/room/message");
                connection.dispatch(message);
                continue;
            }
            String[] p = command.split(",");
            double lat, lon;
            // For "41.0,29.0" lat is 41.0 and lon 29.0; "41.0" alone fails on p[1], "a,b" fails
            // parsing, and fields past the second, as in "1,2,3", are ignored.
            try {
                lat = Double.parseDouble(p[0]);
                lon = Double.parseDouble(p[1]);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                System.out.println("Not a command or a position: " + command);
                continue;
            }

            // Vehicle and driver are rebuilt with the same fixed values for every position line.
            VtsVehicle vehicle = new VtsVehicle("fiat-siena", "2000TDI", "42 BT 810");
            VtsDriverUser driver = new VtsDriverUser.Builder()
                    .setEmail("demo.user@mail.example")
                    .setFullname("Demo Driver")
                    .setUsername("demo-user")
                    .setPasscode("mypasscode")
                    .setGsm("05550000000")
                    .setRole(new VtsRole(3, "USER_ROLE"))
                    .build();

            VtsPoint point = new VtsPoint(lat, lon);
            VtsMessage message = new VtsMessage(StompCommand.MESSAGE);
            message.setHeaderProperty(StompHeaders.DESTINATION, "/vts-destination/message");
            message.setPoint(point);
            // The "to" property carries the room destination that subscribers listen on, while the
            // STOMP destination header targets the server's message endpoint.
            message.setStringProperty("to", "/vts-broker/room/message");
            message.setBoolProperty("is_start", true);
            message.setBoolProperty("is_end", false);
            // A new random op_code is generated for each position, so no two dispatched points
            // share one.
            message.setStringProperty("op_code", UUID.randomUUID().toString());
            message.setVehicle(vehicle);
            message.setDriver(driver);

            // Because a sent-listener is configured, dispatch waits for this write to finish
            // before the next line is read.
            connection.dispatch(message);
        }
    }

    /**
     * Inner class so it can be created from run; it prints a line each time a message event is
     * passed to it.
     */
    private class MessageListenerImpl implements VtsMessageListener {
        @Override
        public void onMessage(VtsMessageEvent event) {
            System.out.println("Message received.");
        }
    }


    /**
     * Called once per dispatched frame, after its write completes successfully or with an error.
     */
    private class MessageSentListenerImpl implements VtsMessageSentListener {
        @Override
        public void onSuccess(SessionManager session, Message message) {
            System.out.println("Message sent.");
        }

        @Override
        public void onError(SessionManager session, Message message, Throwable throwable) {
            System.out.println("Message send error.");
        }
    }

}
