package unnamed;

import java.io.Serializable;

/** A taxi-rank queue: its id, name and range. */
public final class QueueInfo implements Serializable {

    public String queueId;

    public String name;

    public Integer range;

    /** The queue's time rules; unavailable is the minutes off-duty before the driver leaves the queue. */
    public TimeRules timeRules;

    public static final class TimeRules implements Serializable {
        public Integer unavailable;

        public final Integer getUnavailable() {
            return this.unavailable;
        }
    }

    public final TimeRules getTimeRules() {
        return this.timeRules;
    }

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
