package unnamed;

import java.util.concurrent.atomic.AtomicReference;
import androidx.lifecycle.LifecycleObserver;

/** Defines an object that has an Android Lifecycle. */
public abstract class Lifecycle {

    /**
     * Holds an arbitrary object. The atomic reference lets it be set and read from several threads
     * without locking.
     */
    public AtomicReference<Object> tag = new AtomicReference<>();

    /** Lifecycle states, ordered from DESTROYED to RESUMED. */
    public enum State {

        DESTROYED,
        INITIALIZED,
        CREATED,
        STARTED,
        RESUMED;

        /**
         * Depends on declaration order. For example, STARTED.isAtLeast(CREATED) is true and
         * CREATED.isAtLeast(STARTED) is false, so reordering the constants changes results.
         */
        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }

    public enum Event {

        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY,
        ON_ANY;
    }

    /**
     * Adds an observer.
     *
     * @param observer The observer to notify.
     */
    public abstract void addObserver(LifecycleObserver observer);

    /**
     * Removes the given observer.
     *
     * @param observer The LifecycleObserver which should not receive events anymore.
     */
    public abstract void removeObserver(LifecycleObserver observer);

    /**
     * Returns the current state of the Lifecycle.
     *
     * @return The current state of the Lifecycle.
     */
    public abstract State getState();
}
