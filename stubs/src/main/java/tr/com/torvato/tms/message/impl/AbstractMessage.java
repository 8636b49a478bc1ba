/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.message.impl;

import com.fasterxml.jackson.annotation.JsonAnyGetter;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import tr.com.torvato.tms.message.Message;

/**
 * Properties keep their insertion order and are written into the JSON body as top-level fields.
 */
public abstract class AbstractMessage implements Message {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public void setObjectProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getObjectProperty(String name) {
        return properties.get(name);
    }

    public void setStringProperty(String name, String value) {
        properties.put(name, value);
    }

    public void setBoolProperty(String name, boolean value) {
        properties.put(name, value);
    }

    public Enumeration propertyKeys() {
        return Collections.enumeration(properties.keySet());
    }

    @JsonAnyGetter
    Map<String, Object> properties() {
        return properties;
    }
}
