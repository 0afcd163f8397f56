/*
 * Defines a keyed, immutable context set in which each element is itself a one-entry context. plus
 * folds the right-hand context into the left one. Right-hand elements replace left-hand ones that
 * share their key, and any continuation interceptor is kept at the end of the chain.
 */
package unnamed

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.ContinuationInterceptor

interface CoroutineContext {

    operator fun <E : Element> get(key: Key2<E>): E?
    fun <R> fold(initial: R, operation: (R, Element) -> R): R
    fun plus(context: CoroutineContext): CoroutineContext =
        // Fast path to avoid constructing new collection in common case
        if (context === EmptyCoroutineContext) this else
            context.fold(this) { acc, element ->
                val removed = acc.minusKey(element.key)
                if (removed === EmptyCoroutineContext) element else {
                    // make sure interceptor is always last in the context (and thus is fast to get when present)
                    val interceptor = removed[ContinuationInterceptor]
                    if (interceptor == null)
                        CombinedContext(removed, element)
                    else {
                        val left = removed.minusKey(ContinuationInterceptor)
                        if (left === EmptyCoroutineContext) CombinedContext(element, interceptor) else
                            CombinedContext(CombinedContext(left, element), interceptor)
                    }
                }
            }
    fun minusKey(key: Key2<*>): CoroutineContext

    interface Key2<E : Element>

    interface Element : CoroutineContext {

        val key: Key2<*>

        /**
         * A lone element answers only for its own key, fold calls operation once, and minusKey
         * with that key leaves the empty context.
         */
        override operator fun <E : Element> get(key: Key2<E>): E? =
            @Suppress("UNCHECKED_CAST")
            if (this.key == key) this as E else null

        override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
            operation(initial, this)

        override fun minusKey(key: Key2<*>): CoroutineContext =
            if (this.key == key) EmptyCoroutineContext else this

    }

}
