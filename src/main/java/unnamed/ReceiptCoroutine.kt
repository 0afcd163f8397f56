/*
 * Emits a receipt from getBookReceipt when one exists; otherwise fetches it with a bookId JSON
 * body, showing loading meanwhile.
 */
package unnamed

import org.json.JSONObject
import androidx.lifecycle.LiveDataScope

suspend fun BooksViewModel.receiptCoroutine(bookId: String, collector: LiveDataScope<Receipt?>) {
    var book = getBookReceipt(bookId)
    if (book != null) {
        collector.emit(book)
    } else {
        val params = JSONObject()
        params.put("bookId", bookId)
        showLoading()

        var dc = UiUtils.networkBoundResource {
            repository.fetchPayments(params)
        }
        // Both branches hide loading, since showLoading ran before the fetch.
        if (dc != null) {
            clearError()
            hideLoading()
            // A non-200 reply deletes bookId through the repository and passes null.
            if (dc.returnCode != 200) {
                repository.deleteBook(bookId)
                collector.emit(null)
            } else {
                // On a 200 reply the response is saved through the repository before it is
                // emitted.
                book = dc.response
                repository.saveReceipt(book!!)
                collector.emit(book)
            }
        } else {
            // A null result emits null without clearing errors.
            hideLoading()
            collector.emit(null)
        }
    }
}
