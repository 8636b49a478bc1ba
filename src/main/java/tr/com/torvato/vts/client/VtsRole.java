package tr.com.torvato.vts.client;

import tr.com.torvato.tms.session.Role;

/**
 * Immutable role of a driver; its id and name are written into the driver's JSON.
 */
public class VtsRole implements Role {
    private final int id;
    private final String name;

    public VtsRole(final int id, final String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
