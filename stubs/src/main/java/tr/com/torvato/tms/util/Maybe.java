/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.util;

/**
 * A value that may be absent (null).
 */
public class Maybe<T> {
    private final T value;

    public Maybe(T value) {
        this.value = value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        return value;
    }
}
