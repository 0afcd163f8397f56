package unnamed;

/**
 * Common interface for things that want to be monitored with a {@link State}.
 */
public interface ChangeSource {
    /**
     * Returns the current state.
     */
    State getState();

    /**
     * Adds a listener to changes in the supplied {@link #getState() state}.
     */
    void addListener(ChangeListener listener);
}
