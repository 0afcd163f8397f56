/*
 * Fetches a trip for tripId, hides loading only on a null result, and emits whatever came back.
 */
package unnamed

import androidx.lifecycle.LiveDataScope

suspend fun BooksViewModel.bookingFinishedCoroutine(tripId: String, collector: LiveDataScope<Trip?>) {
    var trip = UiUtils.networkBoundResource {
        repository.fetchCity(tripId)
    }
    if (trip == null) {
        hideLoading()
    }
    collector.emit(trip)
}
