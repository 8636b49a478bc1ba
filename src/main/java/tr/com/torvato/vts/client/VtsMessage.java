/*
 * Text message model for STOMP-style frames, carrying a command name, a text body and optional
 * vehicle, driver and point payloads. STOMP headers are not fields: setHeaderProperty stores them
 * as object properties of the AbstractMessage base. getHeaders reads them back, keeping only names
 * found in the fixed STOMP header list and unwrapping Maybe values. Jackson's NON_NULL setting
 * leaves unset payload fields out of the JSON.
 */
package tr.com.torvato.vts.client;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.message.TextMessage;
import tr.com.torvato.tms.message.impl.AbstractMessage;
import tr.com.torvato.tms.session.Destination;
import tr.com.torvato.tms.util.Maybe;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class VtsMessage extends AbstractMessage implements TextMessage {
    
    /**
     * Set only through constructors, and null when built from just a content string or just a
     * command.
     */
    private final Destination destination;
    // body
    private String content;
    /**
     * Stored as the enum name string, so the UNKNOWN default and any command text can be held;
     * constructors given no command leave it null.
     */
    private String command;    
    private VtsVehicle vehicle;
    private VtsDriverUser driver;
    private VtsPoint point;
    
    /**
     * Sets command to the UNKNOWN name and every other field to null.
     */
    private VtsMessage() {
        this(null, null, StompCommand.UNKNOWN.name(), null, null, null);                
    }
        
    public VtsMessage(Destination destination) {
        this(destination, null, null);
    }

    public VtsMessage(String content) {
        this(null, content);
    }

    public VtsMessage(StompCommand cmd){        
        this(null, null, cmd);        
    }
    
    public VtsMessage(Destination destination, String content) {
        this(destination, content, null);
    }    
    
    /**
     * Converts the enum to its name; vehicle, driver and point stay null under this constructor.
     */
    public VtsMessage(Destination destination, String content, StompCommand cmd){
        this.destination = destination;
        this.content = content;
        this.command = cmd != null ? cmd.name() : null;
    }
    
    public VtsMessage(Destination destination, String content, String command, VtsVehicle vehicle, VtsDriverUser driver, VtsPoint point) {
        this.destination = destination;
        this.content = content;
        this.command = command;
        this.vehicle = vehicle;
        this.driver = driver;
        this.point = point;        
    }
    
    /**
     * Builds a new ordered set on every call, with the 19 STOMP header names in the order listed
     * here; callers may modify it freely.
     */
    public static LinkedHashSet<String> headers(){
        LinkedHashSet<String> headers = new LinkedHashSet<>();
        headers.add(StompHeaders.ACCEPT_VERSION.toString());
        headers.add(StompHeaders.ACK.toString());
        headers.add(StompHeaders.CONTENT_LENGTH.toString());
        headers.add(StompHeaders.CONTENT_TYPE.toString());
        headers.add(StompHeaders.DESTINATION.toString());
        headers.add(StompHeaders.HEART_BEAT.toString());
        headers.add(StompHeaders.HOST.toString());
        headers.add(StompHeaders.ID.toString());
        headers.add(StompHeaders.LOGIN.toString());
        headers.add(StompHeaders.MESSAGE.toString());
        headers.add(StompHeaders.MESSAGE_ID.toString());
        headers.add(StompHeaders.PASSCODE.toString());
        headers.add(StompHeaders.RECEIPT.toString());
        headers.add(StompHeaders.RECEIPT_ID.toString());
        headers.add(StompHeaders.SERVER.toString());
        headers.add(StompHeaders.SESSION.toString());
        headers.add(StompHeaders.SUBSCRIPTION.toString());
        headers.add(StompHeaders.TRANSACTION.toString());
        headers.add(StompHeaders.VERSION.toString());
        return headers;
    }
    
    /**
     * Walks the property keys and keeps only those matching a known header name, ignoring case but
     * keeping the key's own spelling. Null values and empty Maybe values are skipped, while
     * present Maybes are unwrapped. Example: properties destination="/topic/a", foo="x" and
     * id=Maybe.empty yield {destination=/topic/a}.
     */
    public LinkedHashMap<String, Object> getHeaders(){
        // Only the initial capacity; the map grows if more headers match.
        int len = 15;
        LinkedHashMap<String, Object> headers = new LinkedHashMap<>(len);
        LinkedHashSet<String> headerNames = VtsMessage.headers();                
        Enumeration en = propertyKeys();
        while(en.hasMoreElements()){
            String key = (String) en.nextElement();
            Object value = null;
            for(String headerName : headerNames){
                // Comparison ignores case, so a property stored as "Destination" still matches the
                // lower-case STOMP name and is emitted under its stored spelling.
                if(key.equalsIgnoreCase(headerName)){
                    value =  getObjectProperty(key);
                    break;                    
                }
            }
            if(value != null){
                if(value instanceof Maybe){
                    Maybe element = (Maybe)value;
                    if(element.isPresent()){
                        headers.put(key, element.get());
                    }                    
                } else {                    
                    headers.put(key, value);
                }                                
            }
        }
        
        return headers;
    }
    
    public void setDriver(VtsDriverUser driver) {
        this.driver = driver;
    }
    
    public void setVehicle(VtsVehicle vehicle) {
        this.vehicle = vehicle;
    }
    
    public void setPoint(VtsPoint point) {
        this.point = point;
    }
    
    public VtsDriverUser getDriver() {
        return driver;
    }

    public VtsVehicle getVehicle() {
        return vehicle;
    }

    public VtsPoint getPoint() {
        return point;
    }
    
    /**
     * Stores a STOMP header as an object property.
     * @param name header name
     * @param value header value
     */
    public void setHeaderProperty(CharSequence name, Object value){
        // Calling toString turns StompHeaders constants, which are CharSequences, into plain
        // String keys that getHeaders can read back from the property enumeration.
        this.setObjectProperty(name.toString(), value);
    }
    
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
    
    public String getCommand() {
        return command;
    }
    
    /**
     * The command is stored as the enum name; a null argument throws NullPointerException.
     */
    public void setCommand(StompCommand cmd){
        this.command = cmd.name();        
    }
    
    @Override
    public void setText(String utf8Text) {
        // Shares the field used by setContent, so the text body and content are one value.
        this.content = utf8Text;
    }

    @Override
    public String getText() {
        return this.content;
    }

    @Override
    public <T> T getBody(Class<T> type) throws TMSException {
        return null;
    }

    @Override
    public Destination getDestination() {
        return this.destination;
    }
    
}
