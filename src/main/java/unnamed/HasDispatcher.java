/*
 * Exposes the coroutine context that belongs to the implementing object.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface HasDispatcher {
    CoroutineContext getCoroutineContext();
}
