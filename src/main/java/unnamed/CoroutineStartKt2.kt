package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs the block directly in the caller's thread under the completion's context
 * and resumes the completion with its result unless the block suspended.
 */
fun <T> (suspend () -> T).startInPlace(completion: Continuation<T>) {
    notifyCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // The context elements are installed only for the call and are restored in finally even
        // when the block throws.
        val oldState = enterThreadContext(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (this as Function1<Continuation<T>, Any?>).invoke(completion)
        } finally {
            leaveThreadContext(context, oldState)
        }
    } catch (e: Throwable) {
        // A synchronous throw goes to the completion instead of the caller.
        completion.resumeWithException(e)
        return
    }
    // A suspended block resumes the completion itself later, so resuming here would resume it
    // twice.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        completion.resume(value as T)
    }
}

/**
 * Same as [startInPlace] for a block that takes a receiver.
 */
fun <R, T> (suspend R.() -> T).startInPlace(receiver: R, completion: Continuation<T>) {
    notifyCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val oldState = enterThreadContext(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
        } finally {
            leaveThreadContext(context, oldState)
        }
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        completion.resume(value as T)
    }
}

/**
 * Runs the block on this coroutine and returns its final value, or
 * [COROUTINE_SUSPENDED] when the result is not available yet.
 */
fun <T, R> ScopedCoroutine<T>.startInPlaceOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    attachToParent()
    val result = try {
        @Suppress("UNCHECKED_CAST")
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        // A throw is wrapped as a state so it goes through tryComplete like a normal result.
        ExceptionalCompletion(e)
    }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val state = tryComplete(result)
    // Completion still waits on children, so the result arrives later and is reported as
    // suspended.
    if (state === COMPLETING_WAITING) {
        return COROUTINE_SUSPENDED
    }
    if (state is ExceptionalCompletion) {
        val cause = state.cause
        val continuation = this.continuation
        // The failure is rethrown to the caller, with its stack trace recovered when enabled and
        // the continuation is a stack frame.
        throw if (isStackTraceRecoveryEnabled && continuation is StackFrame) {
            recoverStackTrace(cause, continuation)
        } else {
            cause
        }
    }
    return unwrapState(state)
}
