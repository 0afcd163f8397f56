package unnamed;

/**
 * Answer of a queue join, also pushed when the dispatcher puts the driver into a queue: the return
 * code (1 joined), the queue, and the driver's position in it.
 */
public final class ForceQueueEvent {

    public String _id;

    public int returnCode;

    public String queueId;

    public String position;

    public QueueInfo queueInfo;

    public boolean isShowToast;

    public final String get_id() {
        return this._id;
    }

    public final int getReturnCode() {
        return this.returnCode;
    }

    public final void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public final String getQueueId() {
        return this.queueId;
    }

    public final String getPosition() {
        return this.position;
    }

    public final QueueInfo getQueueInfo() {
        return this.queueInfo;
    }

    public final boolean isShowToast() {
        return this.isShowToast;
    }

    public final void setShowToast(boolean showToast) {
        this.isShowToast = showToast;
    }
}
