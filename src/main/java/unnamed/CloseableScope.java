/*
 * Treats a coroutine context as a scope that can be closed: close cancels the Job held in that
 * context, which stops every coroutine launched in this scope.
 */
package unnamed;

import java.io.Closeable;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;

public final class CloseableScope implements Closeable, CoroutineScope {
    public final CoroutineContext context;

    public CloseableScope(final CoroutineContext context) {
        this.context = context;
    }

    @Override
    public void close() {
        // Cancelling with a null cause; if the context holds no Job, this call has no effect.
        JobKt.cancel(getCoroutineContext(), null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return context;
    }
}
