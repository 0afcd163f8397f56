package unnamed;

/**
 * Implementers supply the CoroutineContext their coroutines run in.
 */
public interface HasDispatcher {
    CoroutineContext getCoroutineContext();
}
