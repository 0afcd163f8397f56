package unnamed

import kotlin.coroutines.CoroutineContext
import androidx.lifecycle.LiveDataScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope

/**
 * [od] whose value is produced by a coroutine [block].
 */
internal class BlockLiveData<T>(
    context: CoroutineContext,

    timeoutInMs: Long,

    /**
     * The block run by the emitter.
     */
    block: suspend LiveDataScope<T>.() -> Unit
) : od<T>() {
    private var emitter: qc<T>? = null
    private var pendingClear: wc? = null

    init {
        val handler = ov1.a(context[wu1.d0])
        val scope =
            CoroutineScope(Dispatchers.Main.immediate + context +
                    handler)
        // The last argument nulls the field once the emitter is done, so later i() and j() calls
        // skip it.
        emitter = qc(
            this,
            block,
            timeoutInMs,
            scope,
            { emitter = null }
        )
    }

    override fun i() {
        super.i()
        emitter?.h()
    }

    override fun j() {
        super.j()
        emitter?.g()
    }

    /**
     * Disposes the current source, if any, and clears it.
     */
    suspend fun clearSource() {
        // Does nothing when no source is pending; the field is reset either way.
        pendingClear?.a()
        pendingClear = null
    }
}
