package unnamed

/**
 * Compares two nullable values; null sorts before any non-null value.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Comparable<*>> compareNullsFirst(first: T?, second: T?): Int {
    // Same reference, including both null, is equal: compareNullsFirst(null, null) is 0.
    if (first === second) return 0
    if (first == null) return -1
    if (second == null) return 1
    return (first as Comparable<Any>).compareTo(second)
}

@Suppress("UNCHECKED_CAST")
fun <T : Comparable<T>> naturalOrder2() : Comparator<T> {
    return naturalOrder<T>()
}
