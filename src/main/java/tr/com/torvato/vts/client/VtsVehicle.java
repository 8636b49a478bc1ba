/*
 * Immutable vehicle descriptor holding a name, type and plate, with getters only. The
 * package-private no-argument constructor leaves all three null, and NON_NULL keeps null fields
 * out of Jackson output.
 */
package tr.com.torvato.vts.client;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class VtsVehicle {

    private final String name;
    private final String type;
    private final String plate;

    VtsVehicle() {
        this(null, null, null);
    }

    public VtsVehicle(String name, String type, String plate) {
        this.name = name;
        this.type = type;
        this.plate = plate;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public String getPlate() {
        return this.plate;
    }

}
