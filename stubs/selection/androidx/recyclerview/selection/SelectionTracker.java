package androidx.recyclerview.selection;

/**
 * Stand-in for recyclerview-selection's SelectionTracker (the library is not served): only its
 * observer, which the app's code subclasses.
 */
public abstract class SelectionTracker<K> {
    /** Told when the selection changes; each method does nothing unless overridden. */
    public abstract static class SelectionObserver<K> {
        public void onSelectionChanged() {
        }
    }
}
