package unnamed;

/**
 * None of these methods resets a flag; each only turns one on.
 */
public class LifecycleFlags implements mv2 {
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

    public void stop() {
        this.started = true;
    }

    public void finish() {
        this.finished = true;
    }
}
