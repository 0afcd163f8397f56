package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * The old values of a context's thread context elements, kept in fold order between
 * updateThreadContext and restoreState (ThreadContextKt.kt); kotlinx-coroutines keeps its own private.
 */
class ThreadState(val context: CoroutineContext, n: Int) {
    private val values = arrayOfNulls<Any>(n)
    private var i = 0

    fun append(value: Any?) {
        values[i++] = value
    }

    /** Reading starts again from the first stored value. */
    fun release() {
        i = 0
    }

    /** The next stored value. */
    val value: Any?
        get() = values[i++]
}
