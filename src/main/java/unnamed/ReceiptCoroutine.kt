package unnamed

import org.json.JSONObject

suspend fun BooksViewModel.receiptCoroutine(bookId: String, collector: md<Receipt?>) {
    var book = getBookReceipt(bookId)
    // A receipt returned by getBookReceipt skips loading and the network request.
    if (book != null) {
        collector.a(book)
    } else {
        val params = JSONObject()
        params.put("bookId", bookId)
        showLoading()

        var dc = UiUtils.networkBoundResource {
            repository.fetchPayments(params)
        }
        if (dc != null) {
            clearError()
            // A non-200 reply deletes bookId through the repository and passes null, without
            // hiding loading.
            if (dc.returnCode != 200) {
                repository.deleteBook(bookId)
                collector.a(null)
            } else {
                book = dc.response
                repository.saveReceipt(book!!)
                collector.a(book)
            }
        } else {
            hideLoading()
            collector.a(null)
        }
    }
}
