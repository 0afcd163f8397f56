@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.internal.unwrap

/**
 * Sentinel compared by identity, never by content.
 */
internal val CONDITION_FALSE: Any = Symbol("CONDITION_FALSE")

// Returns the node held by a wrapper, or the value itself as a node.
// (kotlinx-coroutines keeps its wrapper class private, so its own unwrap reads it)
internal fun Any?.asNode(): LockFreeLinkedListNode = this!!.unwrap()
