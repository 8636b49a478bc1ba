/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.message.impl;

import tr.com.torvato.tms.message.MapMessage;

public class MapMessageImpl extends AbstractMessage implements MapMessage {
}
