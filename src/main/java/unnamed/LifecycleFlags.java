/*
 * Three mutable flags kept as a PreCompInfo; each is set by its own method and none is cleared
 * here.
 */
package unnamed;

import org.bouncycastle.math.ec.PreCompInfo;

public class LifecycleFlags implements PreCompInfo {
    boolean started = false;
    boolean finished = false;
    boolean paused = false;

    public boolean isPaused() {
        return paused;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    public void pause() {
        this.paused = true;
    }

    /**
     * stop() sets the started flag, so isStarted() reports true after it.
     */
    public void stop() {
        this.started = true;
    }

    public void finish() {
        this.finished = true;
    }
}
