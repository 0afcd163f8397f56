/*
 * Coroutine dispatcher base class that can also be closed. Its nested key builds on the plain
 * dispatcher key and uses DispatcherKeyFilter, so a context lookup through it yields an element
 * only when that element is a closeable dispatcher.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;

import java.io.Closeable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.coroutines.AbstractCoroutineContextKey;

public abstract class CloseableDispatcher extends CoroutineDispatcher implements Closeable {
    static {
        new DispatcherKey((DefaultConstructorMarker) null);
    }

    public static final class DispatcherKey extends AbstractCoroutineContextKey<CoroutineDispatcher, CloseableDispatcher> {
        public DispatcherKey() {
            super(CoroutineDispatcher.Key, DispatcherKeyFilter.INSTANCE);
        }

        public DispatcherKey(DefaultConstructorMarker marker) {
            this();
        }
    }
}
