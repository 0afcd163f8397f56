package unnamed

import kotlin.coroutines.CoroutineContext
import androidx.lifecycle.LiveDataScope

internal class LiveDataScopeImpl<T>(var target: tc<T>, context: CoroutineContext) : LiveDataScope<T> {
    /**
     * Combined once at construction, so every emit uses this context.
     */
    private val context = context + gu1.c().R()

    override suspend fun emit(value: T) {
        ls1.c(context) {
            target.o()
            target.m(value)
        }
    }
}
