package unnamed

import kotlin.coroutines.CoroutineContext

internal class LiveDataScopeImpl<T>(var target: tc<T>, context: CoroutineContext) : md<T> {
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
