package unnamed

import kotlin.coroutines.CoroutineContext
import androidx.lifecycle.LiveDataScope
import kotlinx.coroutines.Dispatchers

internal class LiveDataScopeImpl<T>(var target: tc<T>, context: CoroutineContext) : LiveDataScope<T> {
    /**
     * Combined once at construction, so every emit uses this context.
     */
    private val context = context + Dispatchers.Main.immediate

    override suspend fun emit(value: T) {
        ls1.c(context) {
            target.o()
            target.m(value)
        }
    }
}
