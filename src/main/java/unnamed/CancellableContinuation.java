package unnamed;

/**
 * A continuation that can run a handler when cancelled and resume through a given dispatcher.
 */
public interface CancellableContinuation<T> extends Continuation<T> {
    void invokeOnCancellation(Function1<? super Throwable, Unit> handler);

    void resumeOnDispatcher(CoroutineDispatcher dispatcher, T value);
}
