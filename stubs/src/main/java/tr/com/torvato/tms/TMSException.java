/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms;

/**
 * Unchecked, so callers need not declare it.
 */
public class TMSException extends RuntimeException {
    public TMSException(String message) {
        super(message);
    }
}
