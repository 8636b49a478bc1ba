/* Stand-in for the TMS messaging library, which no registry serves: only the members this client calls. */
package tr.com.torvato.tms.topic.impl;

import tr.com.torvato.tms.topic.Topic;

public class ConcurrentTopic implements Topic {
    private final String name;

    public ConcurrentTopic(String name) {
        this.name = name;
    }
}
