package unnamed

import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.getPolymorphicElement
import kotlin.coroutines.minusPolymorphicKey

interface Interceptor : CoroutineContext.Element {

    /**
     * Key under which the interceptor is stored in a coroutine context.
     */
    companion object Key : CoroutineContext.Key<Interceptor>

    /**
     * Returns the continuation to resume in place of [continuation].
     */
    fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    /**
     * Releases a continuation obtained from [interceptContinuation].
     */
    fun releaseContinuation(continuation: Continuation<*>)

    // A sub-key matches only when it covers this element's key and accepts this element.
    @Suppress("UNCHECKED_CAST")
    @OptIn(ExperimentalStdlibApi::class)
    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        /**
         * An AbstractKey matches only when it is a sub-key of this element's key and tryCast
         * accepts this element. Otherwise the result is null.
         */
        return if (key is AbstractCoroutineContextKey<*, *>) {
            getPolymorphicElement(key as CoroutineContext.Key<E>)
        } else {
            // A plain key matches only by identity with the companion Key.
            if (Key === key) {
                @Suppress("UNCHECKED_CAST")
                this as E
            } else {
                null
            }
        }
    }

    /**
     * This mirrors get(). Removing a matching key leaves an empty context, because this element is
     * the whole context.
     */
    @OptIn(ExperimentalStdlibApi::class)
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        return if (key is AbstractCoroutineContextKey<*, *>) {
            minusPolymorphicKey(key)
        } else {
            if (Key === key) EmptyCoroutineContext else this
        }
    }
}
