/*
 * Holds the driver details attached to a position message: name, login name, passcode, email,
 * phone number and role. A Builder collects values through chained setters and build passes itself
 * to the constructor, which copies them into final fields. With JsonInclude NON_NULL, Jackson
 * omits null fields when it serializes the object, so details left unset on the builder do not
 * appear in the output.
 */
package tr.com.torvato.vts.client;

import com.fasterxml.jackson.annotation.JsonInclude;

import tr.com.torvato.tms.impl.AbstractTMSObject;
import tr.com.torvato.tms.session.Member;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class VtsDriverUser extends AbstractTMSObject implements Member {
    private final String fullname;
    private final String username;
    private final String passcode;
    private final String email;
    private final String gsm;
    private final VtsRole role;

    /**
     * Sets every field to null and can only be called from within this class or by reflection.
     */
    private VtsDriverUser() {
        this(null, null, null, null, null, null);
    }

    /**
     * Copies the builder's current values; later changes to the builder do not affect this object.
     */
    public VtsDriverUser(final Builder b) {
        this(b.fullname, b.username, b.passcode, b.email, b.gsm, b.role);
    }

    public VtsDriverUser(final String fullname,
                       final String username,
                       final String passcode,
                       final String email,
                       final String gsm,
                       final VtsRole role) {
        this.fullname = fullname;
        this.username = username;
        this.passcode = passcode;
        this.email = email;
        this.gsm = gsm;
        this.role = role;
    }

    @Override
    public VtsRole getRole() {
        return this.role;
    }

    public String getFullname() {
        return fullname;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPasscode() {
        return passcode;
    }

    public String getGsm() {
        return gsm;
    }

    /**
     * Fields not set stay null; a builder can call build more than once, each time yielding a new
     * object.
     */
    public static class Builder {
        private String fullname;
        private String username;
        private String passcode;
        private String email;
        private String gsm;
        private VtsRole role;

        public VtsDriverUser build() {
            return new VtsDriverUser(this);
        }

        public Builder setFullname(final String fullname) {
            this.fullname = fullname;
            return this;
        }

        public Builder setUsername(final String username) {
            this.username = username;
            return this;
        }

        public Builder setPasscode(final String passcode) {
            this.passcode = passcode;
            return this;
        }

        public Builder setEmail(final String email) {
            this.email = email;
            return this;
        }

        public Builder setRole(final VtsRole role) {
            this.role = role;
            return this;
        }

        public Builder setGsm(final String gsm) {
            this.gsm = gsm;
            return this;
        }
    }
}
