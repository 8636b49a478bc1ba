/*
 * Topic factory that returns a new ConcurrentTopic on each call, so the same name yields distinct
 * topic objects.
 */
package tr.com.torvato.vts.client;

import tr.com.torvato.tms.topic.Topic;
import tr.com.torvato.tms.topic.TopicFactory;
import tr.com.torvato.tms.topic.impl.ConcurrentTopic;

public class VtsTopicFactory implements TopicFactory {

    @Override
    public Topic createTopic(String name) {
        return new ConcurrentTopic(name);
    }

}
