/*
 * Fetches data for a menu and emits the hint that findUrlHint extracts from it.
 */
package unnamed

import androidx.lifecycle.LiveDataScope

suspend fun BooksViewModel.menuItemsCoroutine(
    menuId: String?,
    currencyISO: String,
    collector: LiveDataScope<String?>
) {
    // A null menuId or a null result means nothing is emitted.
    if (menuId == null) {
        return
    }
    val cd = UiUtils.networkBoundResource {
        repository.fetchBookReviews(menuId, currencyISO)
    }

    cd?.let {
        val s = it.data.findUrlHint()
        collector.emit(s)
    }
}
