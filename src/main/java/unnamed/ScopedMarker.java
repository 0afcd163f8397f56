package unnamed;

/**
 * A memoized value not yet set: ScopedProvider takes an instance of it as unset, not as a
 * reentrant result. Dagger 2.51 no longer has its own (MemoizedSentinel).
 */
public final class ScopedMarker {
}
