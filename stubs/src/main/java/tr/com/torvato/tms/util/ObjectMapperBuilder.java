/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.util;

import com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMapperBuilder {
    public ObjectMapper build() {
        return new ObjectMapper();
    }
}
