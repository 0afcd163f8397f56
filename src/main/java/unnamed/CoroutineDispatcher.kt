/*
 * Provides an abstract base that installs itself as the coroutine context's continuation
 * interceptor. Each intercepted continuation is wrapped in a DispatchedContinuation tied to this
 * dispatcher, and subclasses decide how dispatch runs a block.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Base class for coroutine dispatchers.
 */
public abstract class CoroutineDispatcher : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

    /**
     * Lets a lookup by this key find the interceptor only when it is a CoroutineDispatcher, and
     * yields null otherwise.
     */
    public companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, CoroutineDispatcher>(ContinuationInterceptor, { it as? CoroutineDispatcher })
    public abstract fun dispatch(context: CoroutineContext, block: Runnable)
    /**
     * Defaults to true, so every resume is dispatched unless a subclass overrides this.
     */
    public open fun isDispatchNeeded(context: CoroutineContext): Boolean = true
    final override public fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        DispatchedContinuation(this, continuation)

    override public fun releaseContinuation(continuation: Continuation<*>) {
        // Detaches the reusable cancellable continuation, if there is one
        (continuation as DispatchedContinuation<*>).reusableCancellableContinuation?.detachChild()
    }

    public override fun toString(): String = "$classSimpleName@$hexAddress"
}
