package unnamed

/**
 * Sentinel compared by identity, never by content.
 */
internal val CONDITION_FALSE: Any = uw1("CONDITION_FALSE")

// Returns the node held by a wrapper, or the value itself as a node.
internal fun Any?.asNode(): kw1 = (this as? rw1)?.a ?: this as kw1
