package unnamed

/** Told by the card fields when one is filled: 0 card number, 1 expiry, 2 security code. */
interface FullTextListener {
    fun focusNextField(index: Int)
}
