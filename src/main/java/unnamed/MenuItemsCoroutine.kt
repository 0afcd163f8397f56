package unnamed

suspend fun BooksViewModel.menuItemsCoroutine(
    menuId: String?,
    currencyISO: String,
    collector: md<String>
) {
    // A null menuId skips the fetch, and collector.a is never called.
    if (menuId == null) {
        return
    }
    val cd = UiUtils.networkBoundResource {
        repository.fetchBookReviews(menuId, currencyISO)
    }

    cd?.let {
        val s = parseMenuItems(it.data)
        collector.a(s)
    }
}
