/*
 * Holds a username, password and auth string, fixed at construction; start reads the first two for
 * the STOMP login and passcode headers.
 */
package tr.com.torvato.vts.client;

import tr.com.torvato.tms.connection.ConnectionCredential;

public class VtsCredential implements ConnectionCredential {
    private final String username;
    private final String password;
    private final String auth;

    /**
     * Leaves every field null and can only be called from within this class or by reflection.
     */
    private VtsCredential() {
        this(null, null, null);
    }

    public VtsCredential(final String username, final String password, final String auth) {
        this.username = username;
        this.password = password;
        this.auth = auth;
    }

    @Override
    public String username() {
        return this.username;
    }

    @Override
    public String password() {
        return this.password;
    }

    @Override
    public String auth() {
        return this.auth;
    }
}
