/*
 * Saves and restores thread state for every ThreadContextElement in a coroutine context.
 * updateThreadContext returns a token that restoreState needs back with the same context. The
 * token is ZERO when the context holds no such element, the single element's own old state when it
 * holds one, or a ThreadState with one old state per element otherwise.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.internal.Symbol

/**
 * The identity check in restoreState turns this token into a no-op.
 */
val ZERO: Any = Symbol("ZERO")

// Counts thread context elements; a single element is returned as itself instead of a count
val countAll = { oldState: Any, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) {
        // Example with two elements: the fold goes 0, then the first element, then 2, because a
        // non-Int state counts as 1.
        val count = oldState as? Int ?: 1
        if (count == 0) element else count + 1
    } else oldState
}

fun countThreadContextElements(context: CoroutineContext): Any {
    return context.fold(0, countAll)
}

@Suppress("UNCHECKED_CAST")
fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    val state = oldState ?: countThreadContextElements(context) // compute context size
    return when {
        state == 0 -> ZERO
        // Each element's old state is appended in fold order.
        state is Int -> context.fold(ThreadState(context, state), updateState)
        else -> (state as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}

@Suppress("UNCHECKED_CAST")
fun restoreState(context: CoroutineContext, oldState: Any?) {
    if (oldState === ZERO) return
    if (oldState is ThreadState) {
        oldState.release()
        context.fold(oldState, restore)
    } else {
        (context.fold(null, findOne) as ThreadContextElement<Any?>).restoreThreadContext(context, oldState)
    }
}

/**
 * Keeps the first ThreadContextElement met in fold order. This matches the single element whose
 * old state was returned by updateThreadContext.
 */
val findOne = { found: ThreadContextElement<*>?, element: CoroutineContext.Element ->
    found ?: element as? ThreadContextElement<*>
}

val updateState = { state: ThreadState, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) {
        val oldState = element.updateThreadContext(state.context)
        state.append(oldState)
    }
    state
}

/**
 * Called for each ThreadContextElement in the same fold order that updateState used.
 */
@Suppress("UNCHECKED_CAST")
val restore = { state: ThreadState, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) (element as ThreadContextElement<Any?>).restoreThreadContext(state.context, state.value)
    state
}
