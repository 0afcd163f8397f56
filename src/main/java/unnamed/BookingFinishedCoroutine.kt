package unnamed

/**
 * Only a null result hides loading; a non-null trip leaves loading as is.
 */
suspend fun BooksViewModel.bookingFinishedCoroutine(tripId: String, collector: md<Trip?>) {
    var trip = UiUtils.networkBoundResource {
        repository.fetchCity(tripId)
    }
    if (trip == null) {
        hideLoading()
    }
    collector.a(trip)
}
