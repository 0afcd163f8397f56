/*
 * Declares a continuation that can register a handler to run on cancellation and can resume with a
 * value on a given dispatcher.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.Continuation;

public interface CancellableContinuation<T> extends Continuation<T> {
    void invokeOnCancellation(Function1<? super Throwable, Unit> handler);

    void resumeOnDispatcher(CoroutineDispatcher dispatcher, T value);
}
