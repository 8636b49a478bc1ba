package tr.com.torvato.vts.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;

import java.util.Map;

import org.junit.jupiter.api.Test;

import tr.com.torvato.tms.util.Maybe;

class VtsMessageEncoderTest {

    private static VtsMessage position() {
        VtsMessage message = new VtsMessage(StompCommand.MESSAGE);
        message.setHeaderProperty(StompHeaders.DESTINATION, "/vts-destination/message");
        message.setPoint(new VtsPoint(41.01, 28.97));
        message.setVehicle(new VtsVehicle("fiat-siena", "2000TDI", "42 BT 810"));
        message.setDriver(new VtsDriverUser.Builder().setUsername("demo-user").setRole(new VtsRole(3, "USER_ROLE")).build());
        message.setStringProperty("to", "/vts-broker/room/message");
        message.setBoolProperty("is_start", true);
        return message;
    }

    @Test
    void decoderReadsBackWhatTheEncoderWrites() {
        VtsMessage subscribe = new VtsMessage(StompCommand.SUBSCRIBE);
        subscribe.setHeaderProperty(StompHeaders.ID, "room");
        subscribe.setHeaderProperty(StompHeaders.DESTINATION, "/vts-broker/room/message");
        VtsMessage message = position();
        message.setHeaderProperty(StompHeaders.MESSAGE_ID, "7");

        for (VtsMessage sent : new VtsMessage[] {subscribe, message}) {
            String frame = new VtsMessageEncoder(sent).encode();
            VtsMessage decoded = new VtsMessageDecoder().decode(frame);
            assertEquals(sent.getCommand(), decoded.getCommand());
            assertEquals(sent.getHeaders(), decoded.getHeaders());
            assertEquals(frame.substring(frame.indexOf("\n\n") + 2, frame.length() - 1), decoded.getContent());
        }
    }

    @Test
    void onlyMessageFramesCarryTheJsonBody() throws Exception {
        for (StompCommand command : new StompCommand[] {StompCommand.CONNECT, StompCommand.SUBSCRIBE, StompCommand.UNSUBSCRIBE}) {
            VtsMessage message = new VtsMessage(command);
            message.setContent("ignored");
            assertTrue(new VtsMessageEncoder(message).encode().endsWith("\n\n\u0000"), command.name());
        }

        String frame = new VtsMessageEncoder(position()).encode();
        JsonNode body = new ObjectMapper().readTree(frame.substring(frame.indexOf("\n\n") + 2, frame.length() - 1));
        assertEquals(41.01, body.at("/point/latitude").asDouble());
        assertEquals("42 BT 810", body.at("/vehicle/plate").asText());
        assertEquals("USER_ROLE", body.at("/driver/role/name").asText());
        assertEquals(3, body.at("/driver/role/id").asInt());
        assertEquals("/vts-broker/room/message", body.get("to").asText());
        assertTrue(body.get("is_start").asBoolean());
    }

    @Test
    void headersKeepStompNamesAndUnwrapMaybe() {
        VtsMessage message = new VtsMessage(StompCommand.SEND);
        message.setStringProperty("to", "/vts-broker/room/message");
        message.setHeaderProperty(StompHeaders.DESTINATION, "/vts-destination/message");
        message.setObjectProperty("receipt", new Maybe<>(null));
        message.setObjectProperty("Content-Type", new Maybe<>("application/json"));

        assertEquals(Map.of("destination", "/vts-destination/message", "Content-Type", "application/json"),
                message.getHeaders());
    }
}
