/*
 * A single shared function that narrows a coroutine context element to a CloseableDispatcher and
 * returns null for any other element; the closeable dispatcher key relies on it for its lookups.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

public final class DispatcherKeyFilter extends Lambda<CloseableDispatcher> implements Function1<CoroutineContext.Element, CloseableDispatcher> {
    public static final DispatcherKeyFilter INSTANCE = new DispatcherKeyFilter();

    public DispatcherKeyFilter() {
        super(1);
    }

    @Override
    public final CloseableDispatcher invoke(CoroutineContext.Element element) {
        if (!(element instanceof CloseableDispatcher)) {
            element = null;
        }
        return (CloseableDispatcher) element;
    }
}
