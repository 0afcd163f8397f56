/*
 * Hands out one DeferredLogger per tag, creating it on first request, and every one of them shares
 * the single events queue. getChannel, reset and getChannelList are synchronized on the registry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import kotlinx.coroutines.channels.Channel;

public class ChannelRegistry implements ChannelProvider {
    public final LinkedBlockingQueue<ChannelEvent> events = new LinkedBlockingQueue();
    public final Map<String, DeferredLogger> channels = new HashMap();
    public boolean closed = false;

    public ChannelRegistry() {
    }

    @Override
    public synchronized Channel getChannel(String tag) {
        Object channel = this.channels.get(tag);
        if (channel == null) {
            // The closed flag is copied by value at creation, so a later close() is not seen by
            // channels already created.
            channel = new DeferredLogger(tag, this.events, this.closed);
            this.channels.put(tag, (DeferredLogger) channel);
        }

        return (Channel) channel;
    }

    public synchronized void reset() {
        this.channels.clear();
        this.events.clear();
    }

    public LinkedBlockingQueue<ChannelEvent> getEvents() {
        return this.events;
    }

    public synchronized List<DeferredLogger> getChannelList() {
        // Returns a snapshot copy, so later additions or a reset do not change it.
        return new ArrayList(this.channels.values());
    }

    public void close() {
        this.closed = true;
    }
}
