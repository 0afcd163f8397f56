/*
 * Emits the fetched response only when returnCode is 200; a null result or other code emits null.
 */
package unnamed

import androidx.lifecycle.LiveDataScope

suspend fun BooksViewModel.contactsCoroutine(collector: LiveDataScope<List<EmergencyContact>?>) {
    val c = UiUtils.networkBoundResource {
        repository.fetchMarket()
    }
    if (c != null && c.returnCode == 200) {
        collector.emit(c.response)
    } else {
        collector.emit(null)
    }
}
