package androidx.recyclerview.selection;

/**
 * Stand-in for recyclerview-selection's ItemKeyProvider (the library is not served): maps selection
 * keys to adapter positions and back. Only what the app's code uses.
 */
public abstract class ItemKeyProvider<K> {
    /** Keys for every item of the adapter. */
    public static final int SCOPE_MAPPED = 0;
    /** Keys only for the items laid out now. */
    public static final int SCOPE_CACHED = 1;

    public final int scope;

    protected ItemKeyProvider(int scope) {
        this.scope = scope;
    }

    /** The key of the item at position, null if there is none. */
    public abstract K getKey(int position);

    /** The position of the item with key, RecyclerView.NO_POSITION if there is none. */
    public abstract int getPosition(K key);
}
