package unnamed;

import java.io.Serializable;

/** A taxi-rank queue: its id, name and range. */
public final class QueueInfo implements Serializable {

    public String queueId;

    public String name;

    public Integer range;

    public final String getQueueId() {
        return this.queueId;
    }

    public final String getName() {
        return this.name;
    }

    public final Integer getRange() {
        return this.range;
    }
}
