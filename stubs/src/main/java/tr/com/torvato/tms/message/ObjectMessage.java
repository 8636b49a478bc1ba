/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.message;

public interface ObjectMessage extends Message {
}
