/*
 * The suppression lets this file call CoroutineLiveData's internal emitSource and clearSource.
 * LiveDataScope is implemented by forwarding to target, with every write run on the main thread.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.CoroutineContext
import androidx.lifecycle.CoroutineLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

internal class LiveDataScopeImpl<T>(var target: CoroutineLiveData<T>, context: CoroutineContext) : LiveDataScope<T> {
    /**
     * Main.immediate is added last, so it replaces any dispatcher in the given context.
     */
    private val context = context + Dispatchers.Main.immediate

    override val latestValue: T?
        get() = target.value

    override suspend fun emitSource(source: LiveData<T>): DisposableHandle = withContext(context) {
        target.emitSource(source)
    }

    override suspend fun emit(value: T) {
        withContext(context) {
            // Clearing first detaches a source added by emitSource, so the source cannot overwrite
            // this value.
            target.clearSource()
            target.setValue(value)
        }
    }
}
