/*
 * No-argument action that asks the detail fragment to open package info for its book at its index.
 */
package unnamed

class BookIndexAction(
    private val index: Int,
    private val outer: BookDetailFragment,
    private val formatAddress: Int,
    private val size: Int,
    private val book: Book
) : () -> Unit {
    override fun invoke() {
        outer.openPackageInfo(book, index)
    }
}
